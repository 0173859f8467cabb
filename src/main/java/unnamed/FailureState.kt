/*
 * Holds a failure's exception together with a handled flag stored as a volatile int, so the shared
 * updater can flip it atomically across threads.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public open class FailureState(
    @JvmField public val exception: Throwable,
    handled: Boolean
) {
    /**
     * "handled" flag:
     * 0: not handled
     * 1: handled
     */
    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    public constructor(exception: Throwable) : this(exception, false)

    public val handled: Boolean get() = _handled != 0

    final override fun toString(): String = "${this::class.java.simpleName}[$exception]"

    public companion object {
        /**
         * The updater finds the field by its name "_handled", so that field must stay a volatile
         * Int under that name; compareAndSet(state, 0, 1) marks a failure handled exactly once.
         */
        @JvmField
        public val handledUpdater: AtomicIntegerFieldUpdater<FailureState> =
            AtomicIntegerFieldUpdater.newUpdater(FailureState::class.java, "_handled")
    }
}
