package unnamed

import kotlin.collections.builders.AbstractMapBuilderEntrySet
import kotlin.collections.builders.MapBuilder

/**
 * A live view of the builder's entries. Adding is unsupported, and removal changes the builder.
 */
class MapBuilderEntries<K, V>(val builder: MapBuilder<K, V>) : AbstractMapBuilderEntrySet<Map.Entry<K, V>, K, V>() {
    override val size: Int
            get() = this.builder.h

    override fun add(element: Map.Entry<K, V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        this.builder.clear()
    }

    override fun containsAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        return this.builder.d(elements)
    }

    override fun isEmpty(): Boolean {
        return this.builder.isEmpty()
    }

    override fun iterator(): MutableIterator<Map.Entry<K, V>> {
        return MapBuilder.a(this.builder)
    }

    override fun removeEntry(element: Map.Entry<K, V>): Boolean {
        // c() is called before every change to the builder.
        this.builder.c()
        val index = this.builder.g(element.key)
        if (index >= 0) {
            val values = this.builder.b
            // An entry is removed only if both its key and its value match. A key mapped to a
            // different value is left in place.
            if (values!![index] == element.value) {
                this.builder.l(index)
                return true
            }
        }
        return false
    }

    override fun addAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun containsEntry(element: Map.Entry<K, V>): Boolean {
        return this.builder.e(element)
    }

    override fun removeAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        this.builder.c()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<Map.Entry<K, V>>): Boolean {
        this.builder.c()
        return super.retainAll(elements)
    }
}
