/*
 * Sends every coroutine block to the default coroutine scheduler with the Nominal task context,
 * whatever the given context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

internal object SchedulerDispatcher : CoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        DefaultScheduler.coroutineScheduler.dispatch(block, TaskContexts.Nominal, false)
    }

}
