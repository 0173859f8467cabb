package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

// View, text and permission helpers as the app's files call them; shown means VISIBLE, hidden
// means GONE, so a hidden view takes no room.

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * showIf(false) uses GONE, so the layout closes the gap the view leaves.
 */
fun View.showIf(condition: Boolean) = if (condition) show() else hide()

/** The field's text as typed, untrimmed; an empty field gives "". */
fun EditText.textString(): String = text?.toString().orEmpty()

/** The time as formatDuration writes it, e.g. "1h:02m:05s". */
fun Long.formatTime(): String = formatDuration(this)

/** Replaces [prefix] with [replacement] when the text starts with it; otherwise the text is kept. */
fun String.replacePrefix(prefix: String, replacement: String): String =
    if (startsWith(prefix)) replacement + substring(prefix.length) else this

object ViewUtil {
    @JvmStatic
    fun show(view: View) = view.show()

    @JvmStatic
    fun hide(view: View) = view.hide()

    @JvmStatic
    fun textOf(editText: EditText): String = editText.textString()

    /** Draws the drawable into a new bitmap of the given size, scaled to fill it. */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable, width: Int, height: Int): Bitmap {
        // width and height must be above zero, or createBitmap throws IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds are the whole canvas, so the drawable is stretched to it; this also changes
        // the bounds of the drawable passed in.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}

/** The helpers the ad and server-list code calls. */
object AdUtils {
    /** Takes the button away while the ad it asked for loads, so it cannot be pressed twice. */
    @JvmStatic
    fun ignoreClick(view: View) = view.hide()

    /** A scope whose coroutines run on [dispatcher]. */
    @JvmStatic
    fun createScope(dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(dispatcher)
}
