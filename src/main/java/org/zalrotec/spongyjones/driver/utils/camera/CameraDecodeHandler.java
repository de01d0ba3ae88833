package org.zalrotec.spongyjones.driver.utils.camera;

import android.os.Handler;

import com.google.zxing.Reader;

/**
 * The screen's handler of camera events, which decodes frames with a reader.
 */
public abstract class CameraDecodeHandler extends Handler {

	/**
	 * Starts decoding with the reader.
	 */
	public abstract void resetHandler(Reader reader);

	public abstract void scheduleAutoFocus(long delay);

	public boolean canFocusOnArea() {
		return true;
	}

	/**
	 * Starts decoding with the reader and focuses the camera.
	 */
	public void focusOnArea(Reader reader) {
		resetHandler(reader);
		scheduleAutoFocus(0);
	}
}
