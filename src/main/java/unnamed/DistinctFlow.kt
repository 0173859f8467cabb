package unnamed

/**
 * Passes on only values whose key differs from the key of the previously passed value.
 */
class DistinctFlow<T>(
    @JvmField val upstream: SuspendProducer<T>,
) : SuspendProducer<T> {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val keySelector: UnaryFunction<T, Any?> = DefaultKeySelector.INSTANCE as UnaryFunction<T, Any?>

    @JvmField
    val comparator: BinaryFunction<Any?, Any?, Boolean> = DefaultEquivalence.INSTANCE

    override suspend fun produce(collector: SuspendConsumer<in T>) {
        var lastEmittedKey = AdUtils.UNSET
        upstream.produce(object : SuspendConsumer<T> {
            override suspend fun accept(value: T) {
                val key = keySelector.invoke(value)
                if (lastEmittedKey === AdUtils.UNSET || !comparator.invoke(lastEmittedKey, key)) {
                    lastEmittedKey = key
                    collector.accept(value)
                }
            }
        })
    }
}
