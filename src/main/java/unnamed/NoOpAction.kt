package unnamed

/**
 * A Unit action taking no arguments that does nothing.
 */
object NoOpAction : LambdaBase(0), ZeroArgFunction<Unit> {
    override fun invoke() {}
}
