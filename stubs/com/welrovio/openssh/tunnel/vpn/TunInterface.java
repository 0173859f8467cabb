package com.welrovio.openssh.tunnel.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Stand-in for the kernel's tun interface, which VpnService.Builder.establish() opens on a
 * device. This machine has neither the VPN system service nor a tun device, so the builder as
 * the app configured it is kept for inspection and one end of a local socket pair is handed out
 * as the interface's descriptor; the other end is the device side, where no packets arrive.
 */
public final class TunInterface {
    /** The last builder given to {@link #establish}, with its addresses, routes, DNS, MTU and apps. */
    public static volatile VpnService.Builder lastBuilder;
    /** The device side of the last interface. */
    public static volatile ParcelFileDescriptor deviceSide;

    private TunInterface() {
    }

    public static ParcelFileDescriptor establish(VpnService.Builder builder) {
        lastBuilder = builder;
        try {
            ParcelFileDescriptor[] pair = ParcelFileDescriptor.createSocketPair();
            deviceSide = pair[1];
            return pair[0];
        } catch (IOException e) {
            return null;
        }
    }
}
