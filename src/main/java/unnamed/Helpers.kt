/*
 * Top-level helpers used across the app, in three groups: coroutine plumbing that turns results
 * into state objects and back, Android conveniences for toasts, clipboard, connectivity,
 * permissions, editor hints and view tags, and a compact duration formatter. The functions keep no
 * state of their own; the only shared mutable value is the instance holder, declared next to two
 * marker objects. The coroutine helpers work as a set: wrapResult packs a Result into a
 * FailureState, a CompletedWithHandler or the bare value, recoverResult turns a state back into a
 * Result, and runUndispatched passes a block's output through a continuation's dispatchResume.
 */
package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.LayoutInflater
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.io.Closeable
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Job
import tech.sytaro.toaster.Toaster
import tech.sytaro.toaster.utils.Colors
import kotlin.coroutines.CoroutineContext
import com.welrovio.cloakme.R

/**
 * Volatile, so a value written on one thread is seen by reads on any other thread.
 */
@Volatile
@JvmField
var instance: SharedInstance? = null

@JvmField
val removedTaskMarker: Symbol = Symbol("REMOVED_TASK")

@JvmField
val closedEmptyMarker: Symbol = Symbol("CLOSED_EMPTY")

/**
 * If there is no pending error, a failure in close propagates to the caller; otherwise it is added
 * as suppressed to e, so the original error is the one that surfaces.
 */
fun closeSafely(closeable: Closeable, e: Throwable?) {
    if (e == null) {
        closeable.close()
    } else {
        try {
            closeable.close()
        } catch (e2: Throwable) {
            e.addSuppressed(e2)
        }
    }
}

/**
 * Copies the text with the clip label "data", then confirms with a system toast.
 */
fun copyToClipboard(context: Context, data: String) {
    val clipboardManager = context.getSystemService("clipboard") as ClipboardManager
    val clipData = ClipData.newPlainText("data", data)
    clipboardManager.setPrimaryClip(clipData)
    val message = context.getString(R.string.message_copied_to_clipboard)
    context.showToast(true, message)
}

/**
 * The Nothing return type lets callers use this where no value can follow; the throw is reached
 * only if exit returns, and it keeps that type valid.
 */
fun Activity.finishAndExit(): Nothing {
    finish()
    System.exit(0)
    throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
}

/**
 * A context with no Job never throws; a Job that is cancelled or already completed throws its
 * cancellation exception.
 */
fun CoroutineContext.ensureActive() {
    val job = get(Job)
    if (job != null && !job.isActive) {
        throw job.getCancellationException()
    }
}

/**
 * Checks only the transport types of the active network, not whether it reaches the internet; a
 * network whose only transport is none of the four listed counts as not connected.
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
        else -> false
    }
}

// Takes the hint text from the nearest ancestor that provides one.
fun applyHintFromParent(connection: InputConnection?, editorInfo: EditorInfo, view: View): InputConnection? {
    // The connection is returned unchanged, and the hint is filled in only when a connection
    // exists and the editor has no hint yet; the walk stops at the first ancestor that is not a
    // View, such as the view root.
    if (connection != null) {
        if (editorInfo.hintText == null) {
            var parent: ViewParent? = view.parent
            while (parent is View) {
                if (parent is HintProvider) {
                    editorInfo.hintText = parent.hint()
                    break
                } else {
                    parent = parent.parent
                }
            }
        }
    }
    return connection
}

/**
 * Only a FailureState becomes a failure; any other state, null included, is wrapped as a success.
 */
fun recoverResult(state: Any?): Result<Any?> =
    if (state is FailureState) Result.failure(state.exception) else Result.success(state)

/**
 * Runs block at once on the calling thread; a thrown exception becomes a FailureState, so it takes
 * the same route through dispatchResume as a normal result.
 */
fun <R> runUndispatched(
    cont: CancellableResume<R>, receiver: R, block: Function2<R, CancellableResume<R>, Any?>
): Any? {
    val result = try {
        block.invoke(receiver, cont)
    } catch (e: Throwable) {
        FailureState(e)
    }
    // If the block suspended, the continuation is left alone and the caller suspends too.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    // UNDISPATCHED from dispatchResume makes the caller suspend, a FailureState is rethrown here,
    // and a CompletedValue is unwrapped to its value.
    val state = cont.dispatchResume(result)
    return if (state === UNDISPATCHED) COROUTINE_SUSPENDED
    else if (state is FailureState) throw state.exception else (state as? CompletedValue)?.value ?: state
}

/**
 * A failure becomes a FailureState and the handler is dropped; a success with a handler becomes
 * CompletedWithHandler; a success with no handler is returned as the bare value.
 */
fun <T> wrapResult(result: Result<T>, onCancellation: Function1<Throwable?, Unit>?): Any? =
    result.exceptionOrNull()?.let { FailureState(it) }
        ?: onCancellation?.let { CompletedWithHandler(result.getOrNull(), it) } ?: result.getOrNull()

fun Context.showToast(
    useSystem: Boolean = true,
    message: String,
    length: Int = Toast.LENGTH_SHORT,
    // 1: plain text toast, 2-4: toasts with an icon
    type: Int = 1
) {
    // When useSystem is true, type is ignored; otherwise types 2, 3 and 4 give success, warning
    // and error styles, and any type outside 1 to 4 shows nothing.
    if (useSystem) Toast.makeText(this, message, length).show()
    else when (type) {
        2 -> {
            Toaster.Builder(this).apply {
                setMessage(message)
                setIcon(R.drawable.toaster_ic_check)
                setIconTint(Colors.success)
                setBackgroundColor(Colors.success)
                duration = length
            }.build().let(Toaster.Companion::makeToast).show()
        }
        4 -> {
            Toaster.Builder(this).apply {
                setMessage(message)
                setIcon(R.drawable.toaster_ic_error)
                setIconTint(Colors.error)
                setBackgroundColor(Colors.error)
                duration = length
            }.build().let(Toaster.Companion::makeToast).show()
        }
        3 -> {
            Toaster.Builder(this).apply {
                setMessage(message)
                setIcon(R.drawable.toaster_ic_warning)
                setIconTint(Colors.warning)
                setBackgroundColor(Colors.warning)
                duration = length
            }.build().let(Toaster.Companion::makeToast).show()
        }
        1 -> {
            val layoutInflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The throwaway ConstraintLayout is passed only so the layout params of the inflated
            // root are resolved; since attachToRoot is false, the view is not added to it.
            val layout = layoutInflater.inflate(R.layout.toast_view, ConstraintLayout(this), false)
            val textView = layout.findViewById<TextView>(R.id.message)
            val icon = layout.findViewById<ImageView>(R.id.icon)
            val primaryBackground = layout.findViewById<View>(R.id.background)
            // Background and icon are hidden, so the plain toast shows only the message text.
            primaryBackground?.visibility = View.GONE
            icon?.visibility = View.GONE
            textView?.apply {
                visibility = View.GONE
                text = message
                visibility = View.VISIBLE
            }
            Toaster(this, message, length).apply {
                view = layout
            }.let {
                Toaster.Companion.makeToast(it).show()
            }
        }
    }
}

/**
 * Larger units appear only when non-zero, and every unit after the first one shown is zero-padded;
 * for example, 90061000 ms gives "1d:01h:01m:01s", 65000 ms gives "1m:05s" and 0 gives "0s".
 */
fun formatDuration(millis: Long): String {
    val days = TimeUnit.MILLISECONDS.toDays(millis)
    val hours = TimeUnit.MILLISECONDS.toHours(millis) % 24
    val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
    val d = if (days > 0) String.format(Locale.ENGLISH, "%dd:", days) else ""
    val h =
        if (days > 0 || hours >= 10) String.format(Locale.ENGLISH, "%02dh:", hours)
        else if (hours in 1..9) String.format(Locale.ENGLISH, "%dh:", hours) else ""
    val min =
        if (days > 0 || hours > 0 || minutes >= 10) String.format(
            Locale.ENGLISH,
            "%02dm:",
            minutes
        )
        else if (minutes in 1..9) String.format(Locale.ENGLISH, "%dm:", minutes) else ""
    val s =
        if (days > 0 || hours > 0 || minutes > 0 || seconds >= 10) String.format(
            Locale.ENGLISH,
            "%02ds",
            seconds
        )
        else String.format(Locale.ENGLISH, "%ds", seconds)
    return String.format("%s%s%s%s", d, h, min, s)
}

/**
 * Does nothing when the context has no Job; a null cause cancels with the default exception.
 */
fun CoroutineContext.cancelJob(cause: CancellationException?) {
    get(Job)?.cancel(cause)
}

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Stores the value as a keyed tag, so the view's plain tag is left untouched; passing null clears
 * the entry.
 */
fun View.setBoundTag(value: SavedStateRegistryOwner?) {
    setTag(2131362656, value)
}
