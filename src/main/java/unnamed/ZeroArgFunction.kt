package unnamed

/**
 * A function with no parameters that returns R.
 */
fun interface ZeroArgFunction<out R> : ResultFunction<R> {
    fun invoke(): R
}
