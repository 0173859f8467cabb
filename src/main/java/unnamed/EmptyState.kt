/*
 * A node state with no list, fixed as Active or New.
 */
package unnamed


class EmptyState(val active: Boolean) : NodeState {

    override fun isActive() = active
    override fun getList(): NodeList? = null
    override fun toString() = "Empty{${if (active) "Active" else "New"}}"
}
