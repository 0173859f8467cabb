package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Dialog action that does nothing.
 */
class ExitAction : Lambda<Any>(0), Callback {
    /**
     * This lets the dialog button dismiss without any further action.
     */
    override fun invoke(): Any {
        return Unit
    }

    companion object {
        /**
         * Shared instance of [ExitAction].
         */
        @JvmField
        val instance: ExitAction = ExitAction()
    }
}
