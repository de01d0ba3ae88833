/*
 * Decodes one camera frame off the UI thread with a ZXing reader and hands the outcome back.
 * doInBackground binarizes the luminance source, decodes it and stores a DecodeResult with the
 * text, a grayscale bitmap of the frame and the decode time in milliseconds. onPostExecute then
 * sends that result as a continuous_decode message to the callback's handler. A failed decode
 * still yields a result, marked as a failure and carrying the bitmap.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.utils.camera.CameraCallback;

final class BarcodeDecodeTask extends AsyncTask {
	private CameraCallback callback;
	private com.google.zxing.LuminanceSource source;
	private com.google.zxing.Reader reader;
	private DecodeResult result;
	private long startTime;
	private long endTime;

	BarcodeDecodeTask (CameraCallback callback, com.google.zxing.Reader reader, com.google.zxing.LuminanceSource source) {
		this.callback = callback;
		this.source = source;
		this.reader = reader;
	}

	public Bitmap toBitmap (com.google.zxing.LuminanceSource source) {
		int width = source.getWidth(), height = source.getHeight();
		byte[] pixels = source.getMatrix();

		int pixelsRGB[] = new int[pixels.length];
		for (int i = 0 ; i < pixels.length ; ++i) {
			// Spreads each gray byte into R, G and B at full opacity; for example byte 0x80 masks
			// to 128, times 0x00010101 gives 0x00808080, and ORed with the alpha gives 0xff808080.
			pixelsRGB[i] = 0xff000000 | (0x00010101 * (((int) pixels[i]) & 0xff));
		}
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.setPixels(pixelsRGB, 0, width, 0, 0, width, height);

		return (bm);
	}

	protected Boolean decode (String... message) {
		startTime = System.currentTimeMillis();

		try {
			com.google.zxing.BinaryBitmap binaryBitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
			com.google.zxing.Result rawResult = reader.decode(binaryBitmap);
			endTime = System.currentTimeMillis();

			result = DecodeResult.success(rawResult.getText(), toBitmap(source), (endTime - startTime));
		} catch (Throwable ex) {
			System.err.println("Error decoding barcode " + reader.getClass().getName());
			result = DecodeResult.failure(toBitmap(source));
		} finally {
			// Resets the reader after every attempt, success or failure, because DecodeHandler
			// passes the same reader to each new task.
			reader.reset();
		}

		return (true);
	}

	protected void postResult (Boolean result) {
		super.onPostExecute(result);

		if ((callback.getHandler() != null) && (this.result != null)) {
			try {
				Message.obtain(callback.getHandler(), R.id.continuous_decode, this.result).sendToTarget();
			} catch (Throwable ex) {
				callback.onDecodeError();
			}
		}
	}

	@Override
    protected Object doInBackground (Object... message) {
    	return (decode((String[])message));
    }

	@Override
	protected void onPostExecute (Object result) {
		postResult((Boolean)result);
	}
}
