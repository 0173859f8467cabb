/*
 * Marks a continuation as cancelled, with the given cause and handled flag. When no cause is
 * passed, it uses a CancellationException that names the continuation.
 */
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation

class CancelledContinuation(
    continuation: Continuation<*>,
    cause: Throwable?,
    handled: Boolean
) : FailureState(cause ?: CancellationException("Continuation $continuation was cancelled normally"), handled) {
    // Only accessed through RESUMED_UPDATER
    @Volatile
    private var _resumed = 0

    /**
     * The field updater gives each instance an atomic int in the plain _resumed field, with no
     * separate atomic object per instance.
     */
    companion object {
        @JvmField
        val RESUMED_UPDATER: AtomicIntegerFieldUpdater<CancelledContinuation> =
            AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation::class.java, "_resumed")
    }
}
