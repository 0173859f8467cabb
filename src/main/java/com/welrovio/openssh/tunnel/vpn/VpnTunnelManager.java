package com.welrovio.openssh.tunnel.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovio.openssh.R;
import com.welrovio.vpn_status.VpnStatus2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DelayedRunnable;
import unnamed.PreferenceHolder;
import unnamed.SecretConfig;

/**
 * Owns one TunnelSingleton per manager; constructing a manager releases whatever instance was
 * current, so only the newest manager's callbacks stay registered.
 */
public final class VpnTunnelManager implements TunnelSingleton.TunnelCallback {
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final TunnelVpnService service;
    public final TunnelSingleton tunnelSingleton;
    public CountDownLatch stopLatch;
    public Thread worker;
    public SecretConfig secretConfig;

    public VpnTunnelManager(TunnelVpnService tunnelVpnService) {
        this.service = tunnelVpnService;
        TunnelSingleton newInstance;
        // Replace the shared instance, releasing the previous one first.
        synchronized (TunnelSingleton.class) {
            TunnelSingleton instance = TunnelSingleton.instance;
            if (instance != null) {
                instance.release();
            }
            // Assigned inside the class lock so no other thread sees the old, released instance
            // between release and replacement.
            newInstance = TunnelSingleton.instance = new TunnelSingleton(this);
        }
        this.tunnelSingleton = newInstance;
    }

    @Override
    public final String getAppName() {
        return service.getString(R.string.app_name);
    }

    @Override
    public final Object newBuilder() {
        return service.new Builder();
    }

    @Override
    public final Context getContext() {
        return service;
    }

    public final void logMasked(String message) {
        SharedPreferences prefs = new PreferenceHolder(service).preferences;
        // Masking is on unless the preference is explicitly false; every string in secrets is
        // replaced before the message reaches the status log.
        if (prefs.getBoolean("protegerConfig", true)) {
            for (String secret : secretConfig.secrets) {
                message = message.replace(secret, "********");
            }
        }
        VpnStatus2.logInfo(message);
    }

    public final void start() {
        VpnStatus2.logInfo("<strong><span style=color:#00b300>" + service.getString(R.string.starting_tunnel) + "</span></strong>");
        // A fresh latch per start, so a stop counts down only the current run's latch.
        stopLatch = new CountDownLatch(1);
        worker = new Thread(new DelayedRunnable(this, 28));
        worker.start();
    }

    public final void stop() {
        // Read into a local so a concurrent start swapping the field cannot slip in between the
        // null check and countDown; stop before any start does nothing.
        CountDownLatch latch = this.stopLatch;
        if (latch != null) {
            latch.countDown();
        }
    }
}
