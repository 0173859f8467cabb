// Stand-in for ML Kit's Barcode: the decoded text, read as getRawValue() or, as the app's code
// reads it, through the obfuscated source field (a.b(), a.d()).
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public final Source a;

    public Barcode(String rawValue) {
        this.a = new Source(rawValue);
    }

    public String getRawValue() {
        return a.rawValue;
    }

    public static final class Source {
        final String rawValue;

        Source(String rawValue) {
            this.rawValue = rawValue;
        }

        public String b() {
            return rawValue;
        }

        public String d() {
            return rawValue;
        }
    }
}
