package com.welrovio.cloakme.presentation.home

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.welrovio.vpn_status.VpnStatus2
import unnamed.ConnectionLevel

/**
 * The home screen's state, shared by HomeFragment and LogFragment. It hears the tunnel's state
 * from VpnStatus2 for as long as it lives; HomeActivity posts the byte counts.
 */
class HomeActivityViewModel(application: Application) : AndroidViewModel(application), VpnStatus2.StateListener {
    /** The status line. */
    val status = MutableLiveData<String>()

    /** True while no tunnel is up or on its way, when the server and option may be changed. */
    val connected = MutableLiveData<Boolean>()

    /** True once the tunnel is connected: the moment for tethering, the daily refresh or an ad. */
    val vpnActive = MutableLiveData<Boolean>()

    /** True while connected, when the time credit counts down. */
    val wakeLock = MutableLiveData<Boolean>()

    /** A config text offered for import. */
    val message = MutableLiveData<String>()

    /** The traffic received and sent so far, as texts. */
    val cacheSizeData = MutableLiveData<Pair<String, String>>()
    /**
     * A read-only view of cacheSizeData.
     */
    val cacheSize: LiveData<Pair<String, String>> get() = cacheSizeData

    /** Posted (true, false) when connect finds no server list: the resources are fetched again. */
    val speedData = MutableLiveData<Pair<Boolean, Boolean>>()

    /** The traffic line of the Logs tab (HTML). */
    val traffic = MutableLiveData<CharSequence>()

    init {
        // The listener is registered for the view model's whole life, so state still arrives while
        // the activity is paused or recreated. onCleared removes it.
        VpnStatus2.addStateListener(this)
    }

    override fun onStateChanged(state: String, message: String, level: ConnectionLevel, intent: Intent?) {
        // postValue, because VpnStatus2 may call from any thread. Several posts before the main
        // thread runs keep only the last one.
        status.postValue(VpnStatus2.getLastStatusMessage(getApplication()))
        // This is the inverse: true means no tunnel is active.
        connected.postValue(!VpnStatus2.isVpnActive())
        // Only LEVEL_CONNECTED gives true. Any level still on the way gives false.
        vpnActive.postValue(level == ConnectionLevel.LEVEL_CONNECTED)
        wakeLock.postValue(VpnStatus2.isConnected())
    }

    override fun onCleared() {
        // Without this, VpnStatus2 would keep this view model after its screen is gone.
        VpnStatus2.removeStateListener(this)
    }
}
