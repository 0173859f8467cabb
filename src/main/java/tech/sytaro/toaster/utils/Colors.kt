package tech.sytaro.toaster.utils

import tech.sytaro.toaster.R

/** The toast colours by kind (colour resource ids). */
object Colors {
    @JvmField
    val success = R.color.toaster_success

    @JvmField
    val warning = R.color.toaster_warning

    @JvmField
    val error = R.color.toaster_error
}
