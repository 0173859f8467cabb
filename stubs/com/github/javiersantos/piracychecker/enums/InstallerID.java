// Stand-in for PiracyChecker's InstallerID (com.github.javiersantos:piracychecker, not served): the app
// stores the app may be installed from, each with the installer package names it reports.
package com.github.javiersantos.piracychecker.enums;

import java.util.Arrays;
import java.util.List;

public enum InstallerID {
    GOOGLE_PLAY("com.android.vending", "com.google.android.feedback"),
    HUAWEI_APP_GALLERY("com.huawei.appmarket");

    private final List<String> packageNames;

    InstallerID(String... packageNames) {
        this.packageNames = Arrays.asList(packageNames);
    }

    public List<String> toIDs() {
        return packageNames;
    }
}
