package unnamed

internal object EqualityFunction : BinaryFunction<Any?, Any?, Boolean>, LambdaBase<Boolean>(2) {

    /**
     * Structural equality via equals; two nulls compare equal.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Boolean = arg1 == arg2

}
