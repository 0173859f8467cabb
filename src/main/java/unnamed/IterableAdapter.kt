package unnamed

/**
 * Lets a Sequence be used in for loops; iteration is delegated unchanged.
 */
class IterableAdapter(@JvmField val source: Sequence<Any>) : Iterable<Any> {

    override fun iterator(): Iterator<Any> {
        return source.iterator()
    }

}
