/*
 * Interface for a zero-argument function that is also a Kotlin property, read through get.
 */
package unnamed

import kotlin.reflect.KProperty

interface Supplier<V> : Function0<V>, KProperty<V> {
    fun get(): V
}
