package unnamed

/**
 * Reads a value from a receiver of type T, with access to the delegate behind it.
 */
public interface ValueAccessor<T, V> : Getter<V>, UnaryFunction<T, V> {

    public fun delegateValue(): Any?
}
