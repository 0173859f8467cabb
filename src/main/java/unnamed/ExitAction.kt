package unnamed

import kotlin.Unit

/**
 * Dialog action that does nothing.
 */
class ExitAction : BaseLambda(0), NoArgFunction {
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
