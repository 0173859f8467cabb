package com.welrovio.openssh.tunnel.vpn;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the native tun2socks (badvpn-tun2socks with udpgw, or hev-socks5-tunnel), which
 * can't be had here. It takes the interface and the settings the app gives it and keeps them,
 * and reads the interface until it is stopped or the interface closes; it can't turn packets into
 * SOCKS connections, so it relays nothing and counts what it read.
 */
public final class Tun2Socks {
    public static volatile ParcelFileDescriptor tun;
    public static volatile int mtu;
    public static volatile String routerAddress;
    public static volatile String netmask;
    public static volatile String socksServer;
    public static volatile String udpgwServer;
    public static volatile String dnsgwServer;
    public static volatile boolean socksUdp;
    public static volatile long packetBytesRead;
    private static Thread reader;

    private Tun2Socks() {
    }

    public static synchronized void start(ParcelFileDescriptor tunFd, int tunMtu, String router, String mask,
            String socks, String udpgw, String dnsgw, boolean udpOverSocks) {
        stop();
        tun = tunFd;
        mtu = tunMtu;
        routerAddress = router;
        netmask = mask;
        socksServer = socks;
        udpgwServer = udpgw;
        dnsgwServer = dnsgw;
        socksUdp = udpOverSocks;
        packetBytesRead = 0;
        final FileInputStream in = new FileInputStream(tunFd.getFileDescriptor());
        reader = new Thread(() -> {
            byte[] packet = new byte[Math.max(tunMtu, 1500)];
            try {
                int n;
                while (!Thread.currentThread().isInterrupted() && (n = in.read(packet)) > 0) {
                    packetBytesRead += n;
                }
            } catch (IOException e) {
                // The interface was closed: the loop's end.
            }
        }, "tun2socks");
        reader.setDaemon(true);
        reader.start();
    }

    public static synchronized boolean isRunning() {
        return reader != null && reader.isAlive();
    }

    public static synchronized void stop() {
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }
        socksServer = null;
    }
}
