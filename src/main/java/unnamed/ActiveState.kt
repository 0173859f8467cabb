/*
 * Singleton StateMarker for the active state, printed as "Active".
 */
package unnamed

object ActiveState : StateMarker {
    override fun toString(): String = "Active"
}
