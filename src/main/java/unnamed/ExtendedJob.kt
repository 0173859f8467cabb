/*
 * Coroutine job that can also report its current cancellation exception.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

interface ExtendedJob : Job {
    fun currentCancellation(): CancellationException
}
