// Stand-in for PiracyChecker (com.github.javiersantos:piracychecker), which is not served. It keeps the
// obfuscated names the app sets (flags e, f, g, h, installer list i, callback a) and does the checks
// they enable on this device: installer against the allowed stores, debug build, emulator, cracking
// tools and third-party stores installed. The first failing check refuses; only a clean run allows.
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PiracyChecker {
    /** Emulator check. */
    public boolean e;
    /** Third-party store check. */
    public boolean f;
    /** Debug build check. */
    public boolean g;
    /** Cracking-tool check. */
    public boolean h;
    /** Stores the app may be installed from; empty means any installer. */
    public final ArrayList<InstallerID> i = new ArrayList<>();

    private final Context context;
    private PiracyCheckerCallback callback;

    private static final PirateApp[] PIRATE_APPS = {
        new PirateApp("Lucky Patcher", "com.chelpus.lackypatch", false),
        new PirateApp("Lucky Patcher", "com.dimonvideo.luckypatcher", false),
        new PirateApp("Lucky Patcher", "com.forpda.lp", false),
        new PirateApp("Lucky Patcher", "com.android.vending.billing.InAppBillingService.LUCK", false),
        new PirateApp("Lucky Patcher", "com.android.vending.billing.InAppBillingService.CLON", false),
        new PirateApp("Uret Patcher", "uret.jasi2169.patcher", false),
        new PirateApp("Uret Patcher", "zone.jasi2169.uretpatcher", false),
        new PirateApp("Freedom", "cc.madkite.freedom", false),
        new PirateApp("Freedom", "cc.cz.madkite.freedom", false),
        new PirateApp("CreeHack", "org.creeplays.hack", false),
        new PirateApp("Aptoide", "cm.aptoide.pt", true),
        new PirateApp("BlackMart", "org.blackmart.market", true),
        new PirateApp("BlackMart", "com.blackmart.market", true),
        new PirateApp("Mobogenie", "com.mobogenie", true),
        new PirateApp("1Mobile", "me.onemobile.android", true),
        new PirateApp("GetApk", "com.repodroid.app", true),
        new PirateApp("GetJar", "com.getjar.rewards", true),
        new PirateApp("SlideMe", "com.slideme.sam.manager", true),
        new PirateApp("ACMarket", "net.appcake", true),
    };

    private static final String[] EMULATOR_FILES = {
        "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
        "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd",
    };

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker a(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        String installer;
        try {
            installer = installerOf(context.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException ex) {
            callback.onError(PiracyCheckerError.INVALID_INSTALLER_ID);
            return;
        }
        if (!i.isEmpty() && !isAllowedInstaller(installer)) {
            callback.doNotAllow(PiracyCheckerError.INVALID_INSTALLER_ID, null);
        } else if (g && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            callback.doNotAllow(PiracyCheckerError.USING_DEBUG_APP, null);
        } else if (e && isEmulator()) {
            callback.doNotAllow(PiracyCheckerError.USING_APP_IN_EMULATOR, null);
        } else {
            PirateApp app = installedPirateApp();
            if (app == null) {
                callback.allow();
            } else {
                callback.doNotAllow(app.isStore ? PiracyCheckerError.THIRD_PARTY_STORE_INSTALLED
                        : PiracyCheckerError.PIRATE_APP_INSTALLED, app);
            }
        }
    }

    private String installerOf(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 30) {
            return pm.getInstallSourceInfo(packageName).getInstallingPackageName();
        }
        return pm.getInstallerPackageName(packageName);
    }

    private boolean isAllowedInstaller(String installer) {
        for (InstallerID id : i) {
            if (installer != null && id.toIDs().contains(installer)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.ROOT);
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        String product = Build.PRODUCT.toLowerCase(Locale.ROOT);
        String hardware = Build.HARDWARE.toLowerCase(Locale.ROOT);
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || model.contains("google_sdk")
                || model.contains("emulator") || model.contains("android sdk built for")
                || Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.equals("vbox86")) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private PirateApp installedPirateApp() {
        PackageManager pm = context.getPackageManager();
        for (PirateApp app : PIRATE_APPS) {
            if ((app.isStore ? f : h) && isInstalled(pm, app.packageName)) {
                return app;
            }
        }
        return null;
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
