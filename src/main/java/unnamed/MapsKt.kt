package unnamed

import java.util.Collections

/**
 * Builds a read-only map, using a shared empty map for 0 pairs and a singleton map for 1; requires
 * pairs to be a Collection, and a List when it holds one pair.
 */
fun <K, V> mapOf(pairs: Iterable<HostPort<out K, out V>>): Map<K, V> {
    val collection = pairs as Collection<*>
    when (collection.size) {
        0 -> return EmptyMapObject as Map<K, V>
        1 -> {
            val pair = (pairs as List<HostPort<out K, out V>>).get(0)
            return Collections.singletonMap(pair.first, pair.second)
        }
        else -> return pairs.toMap(LinkedHashMap<K, V>(mapCapacity(collection.size)))
    }
}

fun <K, V, M : MutableMap<in K, in V>> Iterable<HostPort<out K, out V>>.toMap(destination: M): M {
    // The receiver is cast to ArrayList, so any other Iterable throws ClassCastException.
    for (pair in this as ArrayList<HostPort<out K, out V>>) {
        destination.put(pair.first, pair.second)
    }

    return (destination)
}
