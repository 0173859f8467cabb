package unnamed

/**
 * An action that takes no arguments and returns nothing.
 */
fun interface VoidAction {
    /**
     * Executes this action.
     */
    fun execute()
}
