package unnamed

object ChannelInvoker : FunctionRefBase(), TriFunction<Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(instance: Any?, arguments: Any?, continuation: Any?): Any? =
        (instance as SuspendConsumer<Any?>).accept(arguments, continuation as ContinuationRef<in Unit>)
}
