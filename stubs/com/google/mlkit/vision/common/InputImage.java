// Stand-in for ML Kit's InputImage: an image the barcode scanner reads, from a picked file (decoded
// with BitmapFactory) or from a camera frame (its luminance plane), handed to zxing as luminance.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class InputImage {
    private final LuminanceSource luminance;

    private InputImage(LuminanceSource luminance) {
        this.luminance = luminance;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            // EXIF orientation is ignored here, unlike ML Kit, which rotates the picture by it.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Not an image: " + uri);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new InputImage(new RGBLuminanceSource(width, height, pixels));
        }
    }

    /** A YUV camera frame: its first plane is the luminance zxing reads, which finds codes at any rotation. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        // rotationDegrees goes unused here; ML Kit turns the frame by it before scanning.
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        byte[] data = new byte[rowStride * image.getHeight()];
        buffer.get(data, 0, Math.min(buffer.remaining(), data.length));
        return new InputImage(new PlanarYUVLuminanceSource(data, rowStride, image.getHeight(), 0, 0,
                image.getWidth(), image.getHeight(), false));
    }

    public LuminanceSource luminanceSource() {
        return luminance;
    }
}
