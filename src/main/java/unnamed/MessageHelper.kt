package unnamed

import android.content.Context
import android.widget.Toast

/** The app's toast calls as the decompiled code makes them; each one shows through Context.showToast. */
object MessageHelper {
    /**
     * showToast in its compiled default-arguments form: bit 4 of [defaults] means duration was left
     * out (LENGTH_SHORT), bit 8 that type was (plain toast).
     */
    @JvmStatic
    fun showMessage(context: Context, useSystem: Boolean, message: String, duration: Int, type: Int, defaults: Int) {
        context.showToast(
            useSystem,
            message,
            if (defaults and 4 != 0) Toast.LENGTH_SHORT else duration,
            if (defaults and 8 != 0) 1 else type
        )
    }
}
