// Stand-in for ML Kit's BarcodeScanner: decodes the image with zxing core, on the caller's thread,
// and returns an already completed Play services task, as the app's listeners expect.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {
    BarcodeScanner() {
    }

    /** The codes found in the image: one at most, none when the image holds no readable code. */
    public Task<List<Barcode>> process(InputImage image) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(image.luminanceSource())), hints);
            // ML Kit lists every code in the image; zxing's decode stops at the first it finds.
            return Tasks.forResult(Collections.singletonList(new Barcode(result.getText())));
        } catch (ReaderException e) {
            return Tasks.forResult(Collections.<Barcode>emptyList());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
