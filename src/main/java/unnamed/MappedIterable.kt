/*
 * Lazily applies transform to each element of source as it is read. Each iterator call starts a
 * fresh pass over source, and hasNext and next delegate to that pass.
 */
package unnamed

class MappedIterable<T, R>(source: Sequence<out T>, transform: Function1<in T, out R>) : Sequence<R> {
  @Suppress("UNCHECKED_CAST")
  val source: Sequence<T> = source as Sequence<T>

  @Suppress("UNCHECKED_CAST")
  val transform: Function1<T, R> = transform as Function1<T, R>

  override fun iterator(): Iterator<R> {
    return object : Iterator<R> {
      private val sourceIterator: Iterator<T> = source.iterator()

      override fun next(): R {
        return transform.invoke(sourceIterator.next())
      }

      override fun hasNext(): Boolean {
        return sourceIterator.hasNext()
      }
    }
  }
}
