/*
 * Wraps a NodeList as a NodeState that always reports itself inactive.
 */
package unnamed


class NodeListWrapper(
    @JvmField val nodes: NodeList
) : NodeState {
    override fun isActive(): Boolean = false

    override fun getList(): NodeList = nodes

    override fun toString(): String = super.toString()
}
