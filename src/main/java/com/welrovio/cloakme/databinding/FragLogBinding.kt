package com.welrovio.cloakme.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.textview.MaterialTextView
import com.welrovio.cloakme.R

/** The views of the Logs tab (layout frag_log); its ListView is android.R.id.list. */
class FragLogBinding private constructor(
    private val rootView: View,
    /** The traffic line above the log. */
    @JvmField val tvLog: MaterialTextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragLogBinding {
            // The root is inflated without attaching, so it keeps the parent's layout params. It
            // is added by hand only when the caller asks.
            val root = inflater.inflate(R.layout.frag_log, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragLogBinding = FragLogBinding(root, root.findViewById(R.id.tv_log))
    }
}
