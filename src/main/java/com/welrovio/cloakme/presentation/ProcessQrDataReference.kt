package com.welrovio.cloakme.presentation

import kotlin.jvm.internal.FunctionReference

class ProcessQrDataReference(receiver: Any) :
    FunctionReference(1, receiver, ScanQRActivity::class.java, "processQrData", "processQrData(Ljava/lang/String;)V", 0), Function1<String, Any?> {

    override fun invoke(p1: String) {
        (receiver as ScanQRActivity).apply {
            if (p1.startsWith("cme://"))
                finishWithResult(p1)
            else
                invalidQrDialog.value.show()
        }
    }
}
