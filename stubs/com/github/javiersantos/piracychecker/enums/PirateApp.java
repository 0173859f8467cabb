// Stand-in for PiracyChecker's PirateApp (com.github.javiersantos:piracychecker, not served): an installed
// app that makes the check refuse, a cracking tool or a third-party store.
package com.github.javiersantos.piracychecker.enums;

public class PirateApp {
    public final String name;
    public final String packageName;
    public final boolean isStore;

    public PirateApp(String name, String packageName, boolean isStore) {
        this.name = name;
        this.packageName = packageName;
        this.isStore = isStore;
    }
}
