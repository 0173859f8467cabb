package unnamed

import android.app.Activity
import java.io.File
import java.io.FilenameFilter

// Small helpers that several parts of the app call under these names.

object AppTerminator {
    /** Closes the screen and ends the process. */
    @JvmStatic
    fun terminate(activity: Activity): Nothing = activity.finishAndExit()
}

/** Whether [text] contains [other]; letter case is ignored unless [ignoreCase] is false. */
object StringMatcher {
    /**
     * Null text gives false; an empty other gives true for any non-null text, as String.contains
     * does.
     */
    @JvmStatic
    fun matches(text: String?, other: String, ignoreCase: Boolean = true): Boolean =
        text?.contains(other, ignoreCase) ?: false
}

typealias StringOps = StringMatcher

object StringHelper {
    @JvmStatic
    fun contains(text: String?, other: String): Boolean = StringMatcher.matches(text, other)
}

object TextUtils2 {
    /**
     * Nulls count as empty: concat(null, "b") is "b".
     */
    @JvmStatic
    fun concat(first: String?, second: String?): String = first.orEmpty() + second.orEmpty()
}

/** Accepts the native libraries (.so files) in a folder listing. */
class LibraryFileFilter : FilenameFilter {
    /**
     * Only the name's suffix is checked, and case matters: "lib.SO" is rejected. dir is not read.
     */
    override fun accept(dir: File?, name: String): Boolean = name.endsWith(".so")

    companion object {
        @JvmField
        val INSTANCE = LibraryFileFilter()
    }
}
