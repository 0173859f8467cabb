package unnamed


internal class CancellableContinuationNode(val continuation: CancellableContinuationBase<*>) : JobCancellingNode() {

    override fun invoke(cause: Throwable?) {
        // Uses the job's own cancellation exception, not the cause passed in.
        val cancellationCause = job.getCancellationException()
        // A reusable continuation first lets its dispatched delegate postpone the cancellation
        if (!continuation.isReusable() || !(continuation.delegate as DispatchedTaskContinuation<*>).postponeCancellation(cancellationCause)) {
            continuation.cancel(cancellationCause)
            // Reached only when the cancellation was not postponed.
            continuation.detachChildIfNonReusable()
        }
    }

}
