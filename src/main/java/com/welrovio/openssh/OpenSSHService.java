/*
 * Runs an Android service that drives a tunnel process and reports its state in an ongoing
 * foreground notification. Each start command registers the default network callback once, plus
 * the stop/restart receiver and the VpnStatus2 listeners. Unless the intent carries the
 * start-tunnel action, it then posts a start notification and launches TunnelRunnable 0 on a new
 * thread. VpnStatus2 calls onStateChanged and updateByteCount, which set connected and
 * connectedSince and refresh the notification. The synchronized stopTunnel stops the tunnel,
 * releases the wake lock and stops auxiliary services; onDestroy calls it before removing what the
 * start commands registered.
 */
package com.welrovio.openssh;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.welrovio.common.ProfileManager;
import com.welrovio.common.service.PingService;
import com.welrovio.common.service.TetherService;
import com.welrovio.common.tunnel.DnsttService;
import com.welrovio.openssh.aidl.IOpenSSHServiceInternal;
import com.welrovio.openssh.services.TimerService;
import com.welrovio.openssh.tunnel.TunnelManagerHelper;
import com.welrovio.vpn_status.VpnStatus2;
import com.welrovio.vpn_status.LogEntry;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import unnamed.LocalBroadcasts;
import unnamed.LogLevels;
import unnamed.TunnelRunnable;
import unnamed.ConnectionLevel;
import unnamed.TunnelProcess;
import unnamed.TaskRunner;
import unnamed.DelayedRunnable;

public class OpenSSHService extends Service implements VpnStatus2.StateListener, VpnStatus2.ByteCountListener {

    /**
     * Both action strings are built from the class name, and StopReceiver matches incoming
     * broadcasts against them.
     */
    public static final String restartBroadcastAction = OpenSSHService.class.getName() + "::restartservicebroadcast";
    public static final String stopBroadcastAction = OpenSSHService.class.getName() + "::stopservicebroadcast";
    /**
     * Static, so it is shared by every instance; updateNetworkStatus writes it each time it logs a
     * status.
     */
    public static String lastNetworkStatus;
    /**
     * stopTunnel acts only while this is non-null and sets it to null afterwards.
     */
    public TunnelProcess tunnel;
    /**
     * onStateChanged ignores every state change while this is null; stopTunnel interrupts it but
     * does not clear it.
     */
    public Thread tunnelThread;
    public Handler mainHandler;
    /** The system vibrator. */
    public Vibrator vibrator;
    /** The preference of whether to vibrate. */
    public boolean vibrateEnabled;
    public MMKV mmkvStore;
    public ConnectivityManager connectivityManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Guards registerDefaultNetworkCallback so that repeated start commands register the callback
     * only once.
     */
    private boolean networkCallbackRegistered;

    /**
     * Set by onStateChanged; updateByteCount posts traffic only while this is true.
     */
    public boolean connected = false;
    /**
     * Wall-clock milliseconds of the last connected state, passed to the notification as its
     * timestamp.
     */
    public long connectedSince = 0;

    /**
     * onAvailable and onLost only write to logcat; only onUnavailable adds an entry to the
     * VpnStatus2 log.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            Log.d("OpenSSHService", "Network available");
        }

        @Override
        public void onLost(Network network) {
            Log.d("OpenSSHService", "Lost network");
        }

        @Override
        public void onUnavailable() {
            VpnStatus2.logInfo(getString(R.string.msg_network_unavailable));
        }
    };
    public final BroadcastReceiver stopReceiver = new StopReceiver();

    /** The stop and restart broadcasts' receiver; TaskRunner 23 reaches the service through {@link #service}. */
    public final class StopReceiver extends BroadcastReceiver {
        public final OpenSSHService service = OpenSSHService.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null)
                return;

            if (action.equals(restartBroadcastAction)) {

                VpnStatus2.clearLog();

                // The restart work runs on a fresh thread, so the receiver returns at once after
                // the log is cleared.
                new Thread(new TaskRunner(this, 23)).start();

            } else if (action.equals(stopBroadcastAction))
                stopServiceAsync();

        }
    }
    public final IOpenSSHServiceInternal.Stub binder = new IOpenSSHServiceInternal.Stub() {};

    /**
     * Builds an explicit intent for the home activity in this app's package, with CLEAR_TOP and
     * request code 0. Repeated calls therefore resolve to the same immutable PendingIntent.
     */
    public static PendingIntent createHomePendingIntent(Context context) {
        final Intent dashboardIntent = new Intent();
        dashboardIntent.setPackage(context.getPackageName());
        dashboardIntent.setComponent(new ComponentName(context, context.getPackageName() + ".presentation.home.HomeActivity"));
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, dashboardIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Formats a byte amount, or a per-second bit rate when {@code bitRate} is set.
     */
    public static String formatTraffic(long amount, boolean bitRate, Resources res) {
        // With bitRate set, bytes become bits in steps of 1000: 125000 bytes gives 1000000 bits, tier
        // 2, value 1.0. Without it, steps are 1024: 1536 gives tier 1, value 1.5.
        int unit = bitRate ? 1000 : 1024;
        final int exp;
        // A zero amount gives log(0), which is negative infinity; the int cast turns that into a
        // very negative number, so the clamp below yields exp 0 and the output reads "0 bytes".
        double value =  bitRate ? (amount * 8) : amount;
        // Clamping to 3 keeps larger amounts in the top unit: 5 × 1024^4 bytes gives exp 3 and a
        // value of 5120. It also keeps 1000 bytes at exp 0, since log(1000)/log(1024) is about
        // 0.997.
        exp = Math.max(0, Math.min((int) (Math.log(value) / Math.log(unit)), 3));
        final double div = Math.pow(unit, exp);

        float unitValue = (float) (value / (div));
        if (bitRate) {
            switch (exp) {
                default:
                // default shares case 0. The clamp keeps exp in 0..3, so it only guards the switch.
                case 0:
                    return res.getString(R.string.bits_per_second, unitValue);
                case 1:
                    return res.getString(R.string.kbits_per_second, unitValue);
                case 2:
                    return res.getString(R.string.mbits_per_second, unitValue);
                case 3:
                    return res.getString(R.string.gbits_per_second, unitValue);
            }
        } else {

            switch (exp) {
                default:
                case 0:
                    return res.getString(R.string.volume_byte, unitValue);
                case 1:
                    return res.getString(R.string.volume_kbyte, unitValue);
                case 2:
                    return res.getString(R.string.volume_mbyte, unitValue);
                case 3:
                    return res.getString(R.string.volume_gbyte, unitValue);
            }
        }
    }

    /**
     * Returns the host address of the first non-loopback IPv4 address found across all interfaces,
     * in enumeration order. The fixed strings are returned as-is in place of an address.
     */
    public final String getLocalIpAddress() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // Without an active network that is connected or connecting, no interface is scanned at
        // all.
        if (ni == null || !ni.isConnectedOrConnecting())
            return "Indisponivel";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
            return "No IP Available";
        } catch (SocketException e) {
            return "ERROR Obtaining IP";
        }
    }

    public final boolean isServiceRunning(Class<?> serviceClass) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Integer.MAX_VALUE means the list is not cut short. The match compares class names
            // only.
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                    .getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    @SuppressWarnings("deprecation")
    public final void updateNetworkStatus() {
        String status;
        try {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network == null)
                status = "not connected";
            else {
                String subtype = network.getSubtypeName();
                String extra = network.getExtraInfo();
                // Null subtype or extra become empty strings so the text never shows "null".
                if (subtype == null)
                    subtype = "";
                if (extra == null)
                    extra = "";

                status = String.format("%2$s %4$s to %1$s %3$s", network.getTypeName(), network.getDetailedState(),
                        extra, subtype);
            }
        } catch (Exception e) {
            // Any exception's message becomes the status, so the status can itself be null.
            status = e.getMessage();
        }

        VpnStatus2.logInfo(status);
        lastNetworkStatus = status;
    }

    /**
     * Lock or release a wake lock to ensure that the app stays running in the background.
     */
    public final void acquireWakeLock(boolean acquire) {
        // The lock is created once and is not reference counted, so a single release undoes any
        // number of acquires.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            String tag = getPackageName() + "::WakelockTag";
            @SuppressLint("WakelockTimeout")
            PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            lock.setReferenceCounted(false);
            wakeLock = lock;
        }

        if (acquire) {
            // The timeout is 2 × 60 × 60 × 1000 = 7,200,000 ms, so the system drops the lock after
            // two hours even without a release.
            wakeLock.acquire((2 * 60) * 60 * 1000L);
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Posts the notification, then makes the service foreground with the same id. Because the id
     * is the channel's hash code, each channel keeps one notification that later calls replace.
     */
    public final void showStatusNotification(String message, String title, String channel, long when,
            ConnectionLevel level, Intent additionalIntent) {

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
        Notification.Builder builder = new Notification.Builder(this);

        int priority = 0;
        // Only these two channels get a priority; any other channel leaves 0, which skips the
        // reflection block below.
        if (channel.equals("openvpn_bg"))
            priority = Notification.PRIORITY_MIN;
        else if (channel.equals("openvpn_userreq"))
            priority = Notification.PRIORITY_MAX;
        String appName = getString(R.string.app_name);
        // Uses the profile's "titleMain" when a profile bundle is loaded, falling back to the app
        // name.
        BaseBundle profileBundle = ProfileManager.profileBundle;
        if (profileBundle != null)
            appName = profileBundle.getString("titleMain", getString(R.string.app_name));

        builder.setContentTitle(appName);
        builder.setContentText(message);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);

        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Only when user input is awaited does tapping open the caller's intent; every other level
        // opens the home activity.
        if (level == ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT) {

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, additionalIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pIntent);
        } else {
            builder.setContentIntent(createHomePendingIntent(this));
        }

        // A zero `when` keeps the builder's default timestamp; updateByteCount passes
        // connectedSince here.
        if (when != 0)
            builder.setWhen(when);

        // Priority and the chronometer are set through reflection and only for the prioritised
        // channels. A failure is logged and the notification is still posted.
        if (priority != 0) {
            try {
                Method setPriority = builder.getClass().getMethod("setPriority", int.class);
                setPriority.invoke(builder, priority);

                Method setUsesChronometer = builder.getClass().getMethod("setUsesChronometer", boolean.class);
                setUsesChronometer.invoke(builder, true);
            } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException
                    | IllegalAccessException e) {
                VpnStatus2.logException(e);
            }
        }

        // Both actions broadcast to MainReceiver with request code 0. Their intents differ in
        // action, so they stay two distinct PendingIntents.
        Intent restartIntent = new Intent(this, MainReceiver.class);
        restartIntent.setAction("sshTunnelServiceRestsrt");
        PendingIntent restartPendingIntent = PendingIntent.getBroadcast(this, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(android.R.drawable.stat_notify_sync, getString(R.string.restart_tunnel), restartPendingIntent);

        Intent stopIntent = new Intent(this, MainReceiver.class);
        stopIntent.setAction("sshtunnelservicestop");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.label_stop), stopPendingIntent);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setLocalOnly(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId(channel);

        // onStateChanged passes an empty title and updateByteCount passes null, so neither sets a
        // ticker.
        if (!(title == null || title.equals("")))
            builder.setTicker(title);

        int id = channel.hashCode();
        nm.notify(id, builder.build());

        startForeground(id, builder.build());
    }

    @Override
    public final void updateByteCount(long in, long out, long diffIn, long diffOut) {
        // The deltas are halved before being formatted as bit rates. For example, diffIn 250000
        // becomes 125000 bytes, which formatTraffic shows as 1.0 Mbit/s.
        if (connected) {
            String netstat = String.format(getString(R.string.statusline_bytecount),
                    formatTraffic(in, false, getResources()),
                    formatTraffic(diffIn / 2, true, getResources()),
                    formatTraffic(out, false, getResources()),
                    formatTraffic(diffOut / 2, true, getResources())
            );

            // Uses the low-priority channel with a chronometer counting from connectedSince.
            showStatusNotification(netstat, null, "openvpn_bg", connectedSince, ConnectionLevel.LEVEL_CONNECTED, null);
        }
    }

    /**
     * Each service is stopped only if found running. Stopping DnsttService is not logged; the
     * other three are logged by name.
     */
    public final void stopAuxiliaryServices() {
        if (isServiceRunning(DnsttService.class)) {
            stopService(new Intent(this, DnsttService.class));
        }
        if (isServiceRunning(TimerService.class)) {
            stopService(new Intent(this, TimerService.class));
            VpnStatus2.logInfo(String.format(getString(R.string.service_stopped), "Timer"));
        }
        if (isServiceRunning(PingService.class)) {
            stopService(new Intent(this, PingService.class));
            VpnStatus2.logInfo(String.format(getString(R.string.service_stopped), "Pinger"));
        }
        if (isServiceRunning(TetherService.class)) {
            stopService(new Intent(this, TetherService.class));
            VpnStatus2.logInfo(String.format(getString(R.string.service_stopped), "Tether"));
        }
    }

    /**
     * Synchronized, so concurrent stop calls run one after another. Stopping auxiliary services
     * and the vibration happen even when no tunnel is set.
     */
    public final synchronized void stopTunnel() {
        if (tunnel != null) {
            tunnel.stop();
            updateNetworkStatus();
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                Log.d("OpenSSHService", "stopped Tunnel Thread");
            }

            tunnel = null;
            acquireWakeLock(false);
        }
        stopAuxiliaryServices();
        if (vibrateEnabled)
            vibrator.vibrate(100);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        mainHandler = new Handler(getMainLooper());
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        mmkvStore = MMKV.defaultMMKV();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once at creation, so later changes to "vibrate" apply only after the service is
        // created again.
        vibrateEnabled = sharedPreferences.getBoolean("vibrate", true);

    }

    @Override
    public final void onDestroy() {
        // The tunnel is stopped before the receiver and listeners are removed, so status updates
        // from the stop can still arrive.
        stopTunnel();

        LocalBroadcasts.getInstance(this).unregisterReceiver(stopReceiver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        VpnStatus2.removeListeners(this);
        Handler statusHandler = VpnStatus2.statusHandler;
        if (statusHandler != null)
            statusHandler.sendEmptyMessage(101);

        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Low memory is only recorded as a verbose log entry; nothing is freed here.
        VpnStatus2.newLogItem(new LogEntry(LogLevels.VERBOSE, getString(R.string.msg_low_memory)), false);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !networkCallbackRegistered) {
            // Registration happens on the first start command, before the early return below; the
            // system refuses a callback that is registered already.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
            networkCallbackRegistered = true;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(stopBroadcastAction);
        filter.addAction(restartBroadcastAction);
        // The receiver and listeners are registered before the early return, so start-tunnel
        // intents get them too.
        LocalBroadcasts.getInstance(this).registerReceiver(stopReceiver, filter);

        VpnStatus2.addStateListener(this);
        VpnStatus2.addByteCountListener(this);

        // An intent with the start-tunnel action returns here without a notification or a tunnel
        // thread. Any other intent, including a null one, goes on to start a tunnel.
        if (intent != null && "com.welrovio.openssh:startTunnel".equals(intent.getAction()))
            return START_NOT_STICKY;

        // "autoClearLogs" defaults to true, so logs are cleared unless the user turned it off.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("autoClearLogs", true)) {
            VpnStatus2.clearLog();
        }

        String subText = VpnStatus2.getLastStatusMessage(this);
        // Posting this notification calls startForeground, so the service is foreground before the
        // tunnel thread starts.
        showStatusNotification(subText, null, "openvpn_newstat", 0,
                ConnectionLevel.LEVEL_START, null);

        Thread startThread = new Thread(new TunnelRunnable(this, 0));
        startThread.start();

        // START_STICKY lets the system restart the service with a null intent, which takes the
        // tunnel-starting path again.
        return START_STICKY;
    }

    @Override
    public final void onStateChanged(String state, String message, ConnectionLevel level,
                               Intent additionalIntent) {

        // State changes that arrive before a tunnel thread exists produce no notification.
        if (tunnelThread == null)
            return;

        String channel;

        if (level.equals(ConnectionLevel.LEVEL_CONNECTED)) {
            connected = true;
            connectedSince = System.currentTimeMillis();
            // DelayedRunnable 26 is posted to the main looper one second after the connected
            // state.
            new Handler(getMainLooper()).postDelayed(new DelayedRunnable(this, 26), 1000L);
            if (vibrateEnabled)
                vibrator.vibrate(100);
            channel = "openvpn_bg";
        } else {
            connected = false;
            channel = "openvpn_newstat";
        }

        // Runs before the checks below, so they see the localized text whenever "established"
        // appears.
        if (message.contains("established")) {
            message = getString(R.string.ssh_established);
        }

        showStatusNotification(message, "", channel, 0, level, additionalIntent);

        // An auth-failed level or the exact messages "AUTH_FAILED" or "server invalid" stop the
        // tunnel through TunnelManagerHelper.
        if (level == ConnectionLevel.LEVEL_AUTH_FAILED || message.equals("AUTH_FAILED") || message.equals("server invalid"))
            TunnelManagerHelper.stopTunnel(this);
    }

    public final void stopServiceAsync() {
        // Posts TunnelRunnable 1 to the main thread and returns at once, so it can be called from
        // the receiver.
        mainHandler.post(new TunnelRunnable(this, 1));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the task only writes a log entry; the service keeps running.
        VpnStatus2.logInfo(getString(R.string.msg_task_removed));
    }

}
