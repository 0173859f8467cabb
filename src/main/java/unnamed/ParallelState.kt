/*
 * Holds a coroutine context, a pending counter, and two same-size slot arrays initialised to null.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ParallelState(val context: CoroutineContext, size: Int) {
    var pending: Int = 0
    val values = Array<Any?>(size) { null }
    val waiters = Array<kotlinx.coroutines.ThreadContextElement<Any?>?>(size) { null }
}
