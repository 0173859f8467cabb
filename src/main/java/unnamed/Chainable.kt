/*
 * Contract for values that give a coroutine context and a further Chainable of the same type.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface Chainable<S> : ChainableBase<S> {
    fun holder() : CoroutineContext
    fun chain(): Chainable<S>
}
