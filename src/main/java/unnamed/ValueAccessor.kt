/*
 * A KProperty that is also a one-argument function, with delegateValue() added.
 */
package unnamed

import kotlin.reflect.KProperty

public interface ValueAccessor<T, V> : KProperty<V>, Function1<T, V> {

    public fun delegateValue(): Any?
}
