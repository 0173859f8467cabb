package com.welrovio.cloakme.testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowToast

/** The text of the latest toast, a plain one or one of the app's toasts with an icon. */
fun latestToastText(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    ?: ShadowToast.getLatestToast()?.view?.let(::firstText)

private fun firstText(view: View): String? = when (view) {
    is TextView -> view.text.toString()
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstText(view.getChildAt(it)) }
    else -> null
}
