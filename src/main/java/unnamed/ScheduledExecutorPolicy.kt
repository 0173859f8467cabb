package unnamed

import java.lang.reflect.Method
import java.util.concurrent.ScheduledThreadPoolExecutor

// Looks up setRemoveOnCancelPolicy reflectively; null when it is not available.
object ScheduledExecutorPolicy {
    @JvmField
    val removeOnCancelPolicyMethod: Method? = try {
        // Resolved once when the object is created; a missing method or any other failure leaves
        // it null.
        ScheduledThreadPoolExecutor::class.java.getMethod(
            "setRemoveOnCancelPolicy",
            Boolean::class.java
        )
    } catch (e: Throwable) {
        null
    }
}
