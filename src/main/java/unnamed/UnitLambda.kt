package unnamed

/**
 * Shared no-op callback that returns Unit and ignores every call.
 */
object UnitLambda: LambdaBase<Unit>(0), ZeroArgFunction<Unit>
{
    public override fun invoke() = Unit

}
