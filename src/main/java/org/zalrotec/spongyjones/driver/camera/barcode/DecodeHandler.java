/*
 * Runs decoding requests on its looper's thread, starting one BarcodeDecodeTask per camera frame
 * with the reader set through setReader. A continuous_decode message carries the frame bytes, with
 * the width in arg1 and the height in arg2. A quit message deactivates the handler and quits its
 * looper, after which every message is ignored.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.utils.camera.CameraCallback;

public final class DecodeHandler extends Handler {
	private final CameraCallback callback;

	/**
	 * Static, so this busy flag is shared by all handlers; while it is true, new frames are
	 * dropped until resetDecoding clears it.
	 */
	private static boolean decoding;

	private boolean active = true;
	private com.google.zxing.Reader reader;

	DecodeHandler (CameraCallback callback) {
		this.callback = callback;
		decoding = false;
	}

	private void decodeFrame (byte[] data, int width, int height) {
		try {
			com.google.zxing.PlanarYUVLuminanceSource source = callback.getCameraManager().buildLuminanceSource(data, width, height);
			new BarcodeDecodeTask(callback, reader, source).execute(new String[0]);
		} catch (Exception ex) {
			callback.onDecodeError();
		}
	}

	void resetDecoding () {
		decoding = false;
	}

	public void setReader (com.google.zxing.Reader reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage (Message message) {
		if (active) {
			switch (message.what) {
			case R.id.continuous_decode:
				if (!decoding) {
					decoding = true;
					decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
				}
				break;

			case R.id.quit:
				active = false;
				Looper.myLooper().quit();
				break;

			default:
				break;
			}
		}
	}
}
