package unnamed

open class UnitCompletion(context:ContextHolder, active:Boolean) : CoroutineJobScope<Unit>(context, active) {
    /**
     * Failures are reported through AdUtils and always counted as handled.
     */
    final override fun handleFailure(cause: Throwable): Boolean {
        AdUtils.reportFailure(context, cause)
        return true
    }
}
