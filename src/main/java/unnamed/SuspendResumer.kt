/*
 * Coordinates a result that may arrive before or after the caller suspends, using one atomic
 * decision field. getResult and resumeValue race to move that field away from undecided. If the
 * result comes first, getResult returns it directly without suspending. If getResult comes first,
 * it returns COROUTINE_SUSPENDED, and the later resumeValue resumes the intercepted continuation
 * with the recovered result. A second call of either kind throws IllegalStateException.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class SuspendResumer<T>(context: CoroutineContext, cont: Continuation<in T>) : CancellableResume<T>(context, cont) {
    // 0: undecided, 1: suspended, 2: resumed
    @Volatile
    private var _decision = 0

    override fun dispatchResume(result: Any?) {
        resumeValue(result)
    }

    override fun resumeValue(value: Any?) {
        while (true) {
            when (_decision) {
                // The loop retries when compareAndSet fails because the other side changed the
                // decision concurrently.
                0 -> if (decisionUpdater.compareAndSet(this, 0, 2)) return
                1 -> {
                    ContinuationUtils.resumeCancellableWith(
                        ContinuationUtils.intercepted(continuation),
                        recoverResult(value),
                        null
                    )
                    return
                }
                else -> throw IllegalStateException("Already resumed")
            }
        }
    }

    fun getResult(): Any? {
        while (true) {
            when (_decision) {
                0 -> if (decisionUpdater.compareAndSet(this, 0, 1)) return COROUTINE_SUSPENDED
                2 -> {
                    val state = this.state()
                    // A CompletedValue is unwrapped to its node, and a FailureState rethrows its
                    // exception instead of being returned.
                    val casted = (state as? CompletedValue)?.node
                    val result = casted ?: state
                    if (result is FailureState) {
                        val ex = result.exception
                        throw ex
                    }
                    return result
                }
                else -> throw IllegalStateException("Already suspended")
            }
        }
    }

    companion object {
        @JvmField
        val decisionUpdater: AtomicIntegerFieldUpdater<SuspendResumer<*>> =
            AtomicIntegerFieldUpdater.newUpdater(SuspendResumer::class.java, "_decision")
    }
}
