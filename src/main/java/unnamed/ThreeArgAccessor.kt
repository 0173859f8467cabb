/*
 * A KProperty that is also a two-argument function, with delegateValue() added.
 */
package unnamed

import kotlin.reflect.KProperty

public interface ThreeArgAccessor<D, E, V> : KProperty<V>, Function2<D, E, V> {

    public fun delegateValue(): Any?
}
