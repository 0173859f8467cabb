package unnamed

import kotlin.collections.AbstractMap
import kotlin.collections.AbstractSet

/** A view of the keys in a map. */
class KeySetView<K, V>(
    val map: AbstractMap<K, V>
) : AbstractSet<K>() {

    override fun iterator(): Iterator<K> {
        val entryIterator = map.entries.iterator()
        return KeyIterator(entryIterator)
    }
    /**
     * Size and lookup go straight to the map, so the view reflects later changes to it.
     */
    override val size: Int get() = map.size

    override fun contains(element: K): Boolean {
        return map.containsKey(element)
    }
}

/** An iterator that maps key-value pair entries to their keys. */
class KeyIterator<K, V>(
    private val entries: Iterator<Map.Entry<K, V>>
) : Iterator<K> {

    override fun hasNext(): Boolean = entries.hasNext()
    /**
     * Each key comes from the next entry, so iteration follows the map's entry order.
     */
    override fun next(): K = entries.next().key
}
