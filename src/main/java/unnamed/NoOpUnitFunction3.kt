package unnamed

/**
 * Zero-arity lambda object that does nothing when invoked.
 */
internal object NoOpUnitFunction3 : Function0<Unit>, LambdaBase<Unit>(0) {
    override fun invoke() {
    }
}
