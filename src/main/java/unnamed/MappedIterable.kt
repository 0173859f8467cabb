package unnamed

class MappedIterable<T, R>(source: ItemSequence<out T>, transform: UnaryFunction<in T, out R>) : ItemSequence<R> {
  @Suppress("UNCHECKED_CAST")
  val source: ItemSequence<T> = source as ItemSequence<T>

  @Suppress("UNCHECKED_CAST")
  val transform: UnaryFunction<T, R> = transform as UnaryFunction<T, R>

  /**
   * Each iterator walks the source afresh and applies transform lazily, once per next().
   */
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
