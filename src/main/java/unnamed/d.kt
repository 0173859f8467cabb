package unnamed

import kotlinx.coroutines.Job

public abstract class CoroutineJobScope<T>(
    parentContext: ContextHolder,
    active: Boolean
) : JobSupport(active),
    Continuation<T>, ScopeHolder {

    init
    {
        // The parent job comes from the parent context before this scope is used.
        initParentJob(parentContext[Job.Key])
    }

    /**
     * The scope's own context is the parent context with this job added.
     */
    final override val context: ContextHolder = parentContext + this

    final override val scopeContext: ContextHolder
        get() = context


    public final override fun nameString(): String = "${this.javaClass.simpleName} was cancelled"

    public final override fun handleException(exception: Throwable)
    {
        AdUtils.handleCoroutineException(this.context, exception)
    }

    public final override fun onCancelComplete(value: Any)
    {
        // Only exceptional completions get extra completion handling.
        if (value is CompletedExceptionally) {
            val cause: Throwable? = value.cause
            value.invokeCompletion()
        }
    }

    public final override fun stateToString(): String = super.stateToString()

    public final override fun isActive(): Boolean = super.isActive()

    final override fun resumeWith(result: Result<T>)
    {
        // A result is applied only once; later resumes see ALREADY_COMPLETING and return.
        val state = makeCompletingOnce(MessageHelper.wrapResult(result, null))

        if (state === CoroutineUtils.ALREADY_COMPLETING) return

        resumeValue(state)
    }

    public open fun resumeValue(state: Any)
    {
        completeWith(state)
    }

}
