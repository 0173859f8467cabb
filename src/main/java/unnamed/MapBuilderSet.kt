package unnamed

import kotlin.collections.AbstractMutableSet
import kotlin.collections.builders.MapBuilder

class MapBuilderSet<E>(@JvmField val backing: MapBuilder<E, *>) : AbstractMutableSet<E>() {

    override val size: Int
        get() = backing.h

    override fun iterator(): MutableIterator<E> =
        MapBuilder.d(backing)

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.c()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.c()
        return super.retainAll(elements)
    }

    override fun add(element: E): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<E>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear(): Unit = backing.clear()

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun remove(element: E): Boolean = backing.k(element) >= 0

}
