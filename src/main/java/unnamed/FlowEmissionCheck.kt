/*
 * Fold step that checks an emitting coroutine context against the collector's context, counting
 * the elements that match. For the Job, it walks up from the emitting job through scoped coroutine
 * parents, and throws IllegalStateException unless it reaches the collector's job. Any other
 * element that is not the same instance as the collector's yields Int.MIN_VALUE, which drives the
 * running total far below any valid count.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Lambda

class FlowEmissionCheck(val owner: CheckedFlowCollector<*>) : Lambda<Int>(2),
    Function2<Int, CoroutineContext, Int> {
    override fun invoke(count: Int, context: CoroutineContext): Int {
        // The fold hands over one element at a time, so the cast holds. Its key selects the
        // matching entry in collectContext.
        context as Element
        val contextKey = context.key
        val collectContext = owner.collectContext[contextKey]

        /*
         * An emission is only valid from the collector's own job, reached from the
         * emitting job by walking up through the parents of scoped coroutines.
         */
        if (contextKey === Job) {
            val collectJob = collectContext as Job?
            var emissionParentJob: Job? = context as Job
            // Only ScopedCoroutine jobs are stepped over. The walk stops at the collector's job,
            // at a null parent, or at the first job that is not scoped.
            while (emissionParentJob != null && emissionParentJob !== collectJob && emissionParentJob is ScopedCoroutine<*>) {
                emissionParentJob = emissionParentJob.parentHandle?.parent
            }
            // A walk that ends at null still passes when the collector has no Job, since null ===
            // null.
            if (emissionParentJob !== collectJob) {
                error(
                    "Flow invariant is violated:\n" +
                            "\t\tEmission from another coroutine is detected.\n" +
                            "\t\tChild of $emissionParentJob, expected child of $collectJob.\n" +
                            "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                            "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                )
            }

            // A Job is counted only when the collector's context also has one, so the tally counts
            // only elements both contexts hold.
            return if (collectJob != null) count + 1 else count
        } else {
            // Identity is required, not equality: an equal but separate instance yields
            // Int.MIN_VALUE.
            return if (context !== collectContext) Int.MIN_VALUE else count + 1
        }
    }
}
