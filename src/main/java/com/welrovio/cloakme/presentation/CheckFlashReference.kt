/*
 * A callable wrapping ScanQRActivity.checkFlash: true shows the flash icon, and false makes it
 * invisible while it keeps its layout space.
 */
package com.welrovio.cloakme.presentation

import android.view.View
import kotlin.jvm.internal.FunctionReference

class CheckFlashReference(receiver: Any) :
    FunctionReference(1, receiver, ScanQRActivity::class.java, "checkFlash", "checkFlash(Z)V", 0), Function1<Boolean, Any?> {

    override fun invoke(p1: Boolean) {
        (receiver as ScanQRActivity).apply {
            viewBinding.ivEnableFlash.visibility =
                if (p1) View.VISIBLE else View.INVISIBLE
        }
    }
}
