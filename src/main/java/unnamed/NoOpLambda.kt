package unnamed

/**
 * Shared zero-argument function that does nothing and returns Unit.
 */
object NoOpLambda : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
    override fun invoke() {}
}
