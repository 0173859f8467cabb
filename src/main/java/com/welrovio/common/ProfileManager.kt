package com.welrovio.common

import android.os.Bundle

/** Holds the connection bundle that Home built (ConfigUtil.createProfile) for the tunnel service to read. */
object ProfileManager {
    /**
     * There is one bundle per process. Each new profile replaces the last one, and it is null
     * until Home builds one. It is not saved, so it is lost with the process.
     */
    @JvmField
    var profileBundle: Bundle? = null
}
