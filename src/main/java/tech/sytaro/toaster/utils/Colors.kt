package tech.sytaro.toaster.utils

import tech.sytaro.toaster.R

/** The toast colours by kind: b success, c warning, d error (colour resource ids). */
object Colors {
    @JvmField
    val b = R.color.toaster_success

    @JvmField
    val c = R.color.toaster_warning

    @JvmField
    val d = R.color.toaster_error
}
