package unnamed

/**
 * Lets an ElementSequence be used in for loops; iteration is delegated unchanged.
 */
class IterableAdapter(@JvmField val source: ElementSequence) : Iterable<Any> {

    override fun iterator(): Iterator<Any> {
        return source.iterator()
    }

}
