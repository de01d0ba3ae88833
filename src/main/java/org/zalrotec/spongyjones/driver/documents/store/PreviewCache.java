/*
 * Process-wide in-memory cache of preview images and titles, keyed by a hash string. init must run
 * with a Context before getInstance returns anything but null. put decodes the image bytes, rounds
 * the corners, adds a one-pixel black border and rounds again, then stores the bitmap and the
 * title under the same key. Lookups return null for unknown keys, and clear empties both maps.
 */
package org.zalrotec.spongyjones.driver.documents.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.util.HashMap;

public class PreviewCache {

    private static PreviewCache instance = null;

    private File filesDir;
    private HashMap bitmaps;
    private HashMap titles;


    private PreviewCache(Context context) {

        this.filesDir = context.getFilesDir();
        this.bitmaps = new HashMap();
        this.titles = new HashMap();
    }


    private static Bitmap roundCorners(Bitmap image, int pixels) {

        Bitmap bitmapResult = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapResult.getWidth(), bitmapResult.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Draws an opaque rounded rectangle first. SRC_IN then keeps image pixels only inside that
        // shape, so the corners become transparent.
        canvasResult.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvasResult.drawBitmap(image, rect, rect, paint);

        return bitmapResult;
    }


    public static synchronized PreviewCache getInstance() {

        return instance;
    }


    public static synchronized void init(Context context) {

        if (instance == null) instance = new PreviewCache(context);
    }


    private static Bitmap addBorder(Bitmap image, int border) {

        // Adds border pixels on each side: a 200x100 image with border 1 becomes 202x102, and the
        // uncovered edge stays black.
        Bitmap bmpWithBorder = Bitmap.createBitmap(image.getWidth() + border * 2, image.getHeight() + border * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(image, border, border, new Paint());

        return bmpWithBorder;
    }


    public void put(String previewHash, String title, byte[] pic) {

        try {
            // decodeByteArray gives null for bytes it cannot decode. The next step then throws,
            // and the catch leaves the cache unchanged; null pic fails the same way.
            Bitmap bmp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
            bmp = roundCorners(bmp, 20);
            bmp = addBorder(bmp, 1);
            // A second rounding clips the new border's corners to the same radius of 20.
            bmp = roundCorners(bmp, 20);

            bitmaps.put(previewHash, bmp);
            titles.put(previewHash, title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean contains(String hash) {

        // Checks titles only; put stores the bitmap and the title together, so both maps hold the
        // same keys.
        return titles != null && titles.containsKey(hash);
    }


    public Bitmap get(String hash) {

        try {
            if (bitmaps.containsKey(hash)) return (Bitmap) bitmaps.get(hash);

        } catch (Exception e) {
        }

        return null;
    }


    public void clear() {

        bitmaps = new HashMap();
        titles = new HashMap();
    }


    public String getTitle(String hash) {

        try {
            if (titles.containsKey(hash)) return (String) titles.get(hash);

        } catch (Exception e) {
        }

        return null;
    }


    public boolean isNotEmpty() {

        return bitmaps != null && bitmaps.size() > 0;
    }
}
