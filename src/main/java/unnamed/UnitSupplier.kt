package unnamed

/**
 * Returns Unit.
 */
object UnitSupplier : LambdaBase<Unit>(0), ZeroArgFunction<Unit> {
  /**
   * Holds no state, so the single object can be shared wherever a Unit-returning no-op is needed.
   */
  override fun invoke() = Unit
}
