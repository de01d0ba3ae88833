/*
 * Holds the outcome of one decode attempt and is built only through failure or success.
 */
package org.zalrotec.spongyjones.driver.camera.barcode;

import android.graphics.Bitmap;

public final class DecodeResult {
	private String text = null;
	/**
	 * The frame as a grayscale bitmap, set for both outcomes.
	 */
	private Bitmap bitmap = null;
	/**
	 * Stays -1 for a failed decode; success stores the elapsed milliseconds.
	 */
	private long time = -1;
	private boolean successful = false;

	private DecodeResult (boolean successful) {
		this.successful = successful;
	}

	public static DecodeResult failure (Bitmap bitmap) {
		DecodeResult result = new DecodeResult(false);

		result.bitmap = bitmap;

		return (result);
	}

	public static DecodeResult success (String text, Bitmap bitmap, long time) {
		DecodeResult result = new DecodeResult(true);

		result.text = text;
		result.bitmap = bitmap;
		result.time = time;

		return (result);
	}

	public boolean getSuccess () {
		return (successful);
	}

	public String getText () {
		return (text);
	}

	@Override
	public String toString () {
		// Text and time separated by a space; a failure prints as 'null -1'.
		return (new StringBuilder(String.valueOf(text)).append(" ").append(time).toString());
	}
}
