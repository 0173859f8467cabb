package unnamed

object SuspendLambdas {
    /**
     * Exposes ChannelInvoker under a narrower type; the cast is unchecked, so argument types are
     * not verified.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val invoker: TriFunction<SuspendConsumer<Any?>, Any?, ContinuationRef<in Unit>, Any?> =
        ChannelInvoker as TriFunction<SuspendConsumer<Any?>, Any?, ContinuationRef<in Unit>, Any?>
}
