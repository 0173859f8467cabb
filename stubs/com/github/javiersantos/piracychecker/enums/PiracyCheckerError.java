// Stand-in for PiracyChecker's PiracyCheckerError (com.github.javiersantos:piracychecker, not served).
// The app picks its message by ordinal: 2 installer, 3 debug build, 4 emulator, any other a generic one.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    /** Licence server refusal and signing-certificate mismatch: checks the app does not enable. */
    NOT_LICENSED,
    SIGNATURE_NOT_VALID,
    INVALID_INSTALLER_ID,
    USING_DEBUG_APP,
    USING_APP_IN_EMULATOR,
    PIRATE_APP_INSTALLED,
    THIRD_PARTY_STORE_INSTALLED
}
