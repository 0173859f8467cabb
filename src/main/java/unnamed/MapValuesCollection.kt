package unnamed

import kotlin.collections.AbstractMutableCollection
import kotlin.collections.builders.MapBuilder

/**
 * Live view of a MapBuilder's values. Removals write through to the backing map, and adds are
 * rejected because a value has no key.
 */
class MapValuesCollection<V>(
    val backing: MapBuilder<*, V>
) : AbstractMutableCollection<V>() {

    override val size: Int get() = backing.size

    override fun iterator(): MutableIterator<V> = MapBuilder.ValuesItr(backing)

    override fun remove(element: V): Boolean {
        backing.checkIsMutable()
        // Removes one entry holding the value; other keys mapped to an equal value stay.
        val index: Int = backing.findValue(element)
        if (index < 0) return false
        backing.removeKeyAt(index)
        return true
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        // Checked first, so a read-only map throws even when nothing would be removed.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override fun isEmpty(): Boolean = backing.isEmpty()
}
