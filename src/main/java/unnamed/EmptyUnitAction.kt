package unnamed

/**
 * A Unit action taking no arguments that does nothing.
 */
object EmptyUnitAction : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
    override fun invoke() {}
}
