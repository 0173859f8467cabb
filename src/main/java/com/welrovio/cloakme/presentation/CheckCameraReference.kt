/*
 * A callable wrapping ScanQRActivity.checkCamera: true shows the switch-camera icon, and false
 * makes it invisible while it keeps its layout space.
 */
package com.welrovio.cloakme.presentation

import android.view.View
import kotlin.jvm.internal.FunctionReference

class CheckCameraReference(receiver: Any) :
    FunctionReference(1, receiver, ScanQRActivity::class.java, "checkCamera", "checkCamera(Z)V", 0), Function1<Boolean, Any?> {

    override fun invoke(p1: Boolean) {
        (receiver as ScanQRActivity).apply {
            viewBinding.ivSwitchCamera.visibility =
                if (p1) View.VISIBLE else View.INVISIBLE
        }
    }
}
