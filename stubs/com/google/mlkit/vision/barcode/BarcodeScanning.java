// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning), which runs only on a
// device: the scanner the app asks for, decoding with zxing core.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
