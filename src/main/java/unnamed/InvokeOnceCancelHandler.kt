/*
 * Wraps a cancellation callback so that it runs at most once: the compare-and-set on _invoked lets
 * only the first invoke, from any thread, call onCancel.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class InvokeOnceCancelHandler(
        public val onCancel: (Throwable?) -> Unit
) : JobCancellingNode() {
    @Volatile
    private var _invoked = 0

    override fun invoke(cause: Throwable?) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) onCancel(cause)
    }

    companion object {
        private val invokedUpdater =
                AtomicIntegerFieldUpdater.newUpdater(InvokeOnceCancelHandler::class.java, "_invoked")
    }
}
