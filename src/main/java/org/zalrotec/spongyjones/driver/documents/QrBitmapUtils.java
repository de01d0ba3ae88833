/*
 * Bitmap helpers for showing a QR code. createQrCode renders a string as a square QR bitmap sized
 * from the window's display. fitGrayscaleSquare turns an image grey, scales it to a reference
 * bitmap's width and crops a centred square from it.
 */
package org.zalrotec.spongyjones.driver.documents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Random;

public class QrBitmapUtils {

    private static Random random = new Random();

    protected static Bitmap fitGrayscaleSquare(Bitmap imgSquareReference, Bitmap imgToFit) {

        imgToFit = applyColorFilter(imgToFit, grayscaleFilter());

        // Scales both axes by the same factor so the width matches the reference. For example, a
        // 300-wide reference and a 600x900 image give a scale of 0.5 and a 300x450 result.
        float scale = 1f * imgSquareReference.getWidth() / imgToFit.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);
        imgToFit = Bitmap.createBitmap(imgToFit, 0, 0, imgToFit.getWidth(), imgToFit.getHeight(), scaleMatrix, true);

        // Crops a centred square: for 300x450 the top offset is (450-300)/2 = 75 and the side is
        // 300. This needs the scaled image to be at least as tall as it is wide.
        return Bitmap.createBitmap(imgToFit, 0, (imgToFit.getHeight() - imgToFit.getWidth()) / 2, imgToFit.getWidth(), imgToFit.getWidth());
    }


    /**
     * Draws src into a new ARGB_8888 bitmap of the same size with the filter on the paint, so the
     * filtered copy is returned and src is not drawn into.
     */
    private static Bitmap applyColorFilter(Bitmap src, ColorFilter filter) {

        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        // create a mutable mapping of the image
        Canvas canvas = new Canvas(result);
        // set the paint filter and draw the bitmap into the mapping
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(src, 0, 0, paint);

        return result;
    }


    protected static Bitmap createQrCode(String data, Window window) throws WriterException {

        Display display = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Takes 70% of each display side, keeps the smaller one, then takes 97% of that. On a
        // 1080x1920 display, 756 and 1344 give 756, and 756*97/100 = 733.
        int width = size.x * 70 / 100;
        int height = size.y * 70 / 100;
        int qrSize = width < height ? width : height;

        qrSize = qrSize * 97 / 100;

        MultiFormatWriter qrWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = qrWriter.encode(data, BarcodeFormat.QR_CODE, qrSize, qrSize);

        // The bitmap is sized from the matrix the writer returns rather than from qrSize, so each
        // module maps to exactly one matrix cell.
        int bitmapWidth = bitMatrix.getWidth();
        int bitmapHeight = bitMatrix.getHeight();

        // translucent black for set modules, near-opaque white for the rest
        int[] bitmapPixels = new int[bitmapWidth * bitmapHeight];
        for (int y = 0; y < bitmapHeight; y++) {
            // Row-major layout: pixel (x, y) is at y * bitmapWidth + x, which matches the stride
            // of bitmapWidth passed to setPixels.
            int offset = y * bitmapWidth;
            for (int x = 0; x < bitmapWidth; x++) {
                bitmapPixels[offset + x] = bitMatrix.get(x, y) ? 0x99000000 : 0xEEFFFFFF;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(bitmapPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return bitmap;
    }

    private static ColorFilter grayscaleFilter() {

        ColorMatrix grayscale = new ColorMatrix();
        // Saturation 0 reduces every colour to grey and leaves alpha unchanged.
        grayscale.setSaturation(0);
        return new ColorMatrixColorFilter(grayscale);
    }
}
