package unnamed

/**
 * A holder takes values in, produces a decoration and can be reset.
 */
public interface Holder<in E : Any?> {

    public fun accept(value: E?)

    public fun decorate(value: Any?): Symbol?

    public fun reset(): Any?

}
