package unnamed

/**
 * A Unit action taking no arguments that does nothing.
 */
object NoOpAction : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
    override fun invoke() {}
}
