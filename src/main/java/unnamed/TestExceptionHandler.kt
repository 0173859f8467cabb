/*
 * Serves as the coroutine exception handler for a test context. Each exception passed to
 * handleException is added to testContext.b, and nothing is rethrown.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.test.TestCoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class TestExceptionHandler(key: CoroutineExceptionHandler.Key, val testContext: TestCoroutineContext) :
  AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    testContext.b.add(exception)
  }
}
