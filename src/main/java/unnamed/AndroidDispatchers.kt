package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

@Volatile
private var choreographer: Choreographer? = null

// Dispatcher for the main looper, or null if it could not be created
private val mainDispatcher: HandlerDispatcher? = runCatching {
    Looper.getMainLooper().asAsyncHandler().asCoroutineDispatcher()
}.getOrNull()

/**
 * Creates an asynchronous [Handler] for this looper, falling back to a plain one
 * when the hidden constructor is missing.
 */
fun Looper.asAsyncHandler(): Handler {
    // API 28 and later expose Handler.createAsync, which is called reflectively here.
    if (Build.VERSION.SDK_INT >= 28) {
        val handler = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this)
        return handler as Handler
    }
    val constructor = try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        )
    } catch (ignored: NoSuchMethodException) {
        // Without the hidden constructor, a plain synchronous handler is returned.
        return Handler(this)
    }
    // Passing true makes the handler asynchronous, so its messages are not held back by sync
    // barriers.
    return constructor.newInstance(this, null, true)
}
