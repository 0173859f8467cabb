/*
 * Declares an activity flag and an optional NodeList for a node state.
 */
package unnamed


interface NodeState {
    fun isActive(): Boolean

    fun getList(): NodeList?
}
