package unnamed

import kotlin.coroutines.EmptyCoroutineContext

interface ContextHolder {

    operator fun <E : ContextElement> get(key: ContextKey<E>): E?

    fun <R> fold(initial: R, operation: BinaryFunction<R, ContextElement, R>): R

    operator fun plus(context: ContextHolder): ContextHolder = CoroutineContextHelpers.plus(this, context)

    fun minusKey(key: ContextKey<*>): ContextHolder

    interface ContextKey<E : ContextElement>

    interface ContextElement : ContextHolder {

        val key: ContextKey<*>

        /**
         * An element is a context holding only itself, so only its own key matches.
         */
        override operator fun <E : ContextElement> get(key: ContextKey<E>): E? = ContextElementHelpers.get(this, key)

        override fun minusKey(key: ContextKey<*>): ContextHolder = ContextElementHelpers.minusKey(this, key)

        internal object ContextElementHelpers {
            @Suppress("UNCHECKED_CAST")
            fun <E : ContextElement> get(
                cce: ContextElement,
                key: ContextKey<E>
            ): E? =
                if (cce.key == key) cce as E else null


            // Removing an element's own key leaves the empty context.
            fun minusKey(cce: ContextElement, key: ContextKey<*>): ContextHolder =
                if (cce.key == key) EmptyCoroutineContext else cce
        }
    }

    private object CoroutineContextHelpers {
        fun plus(cch:ContextHolder, context: ContextHolder): ContextHolder {
            // Adding the empty context returns this unchanged; otherwise each element of context
            // is folded in, and the right side wins on equal keys.
            return if (context === EmptyCoroutineContext) cch else context.fold(cch, AccumulateElements)
        }
    }
}
