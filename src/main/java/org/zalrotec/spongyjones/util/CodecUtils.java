/*
 * Static helpers that format the current time and convert bytes to and from hex and Base64 with
 * the Spongy Castle encoders. Encoders turn null input into an empty string; decoders turn null or
 * empty input into null.
 */
package org.zalrotec.spongyjones.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

public class CodecUtils {

	public static String getFormattedDate(String format) {
		Date date = new Date();
		// A new formatter is built on every call with the default locale and time zone, so no
		// formatter is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	public static String toHex(byte[] b) {
		if (b == null)
			return "";
		// Output is upper-case hex, e.g. bytes 0x0A, 0xFF give "0AFF".
		return new String(Hex.encode(b)).toUpperCase();
	}

	public static String toBase64(byte[] b) {
		if (b == null)
			return "";
		return new String(Base64.encode(b));
	}

	public static byte[] fromHex(String s) {
		if (s == null || s.length() == 0)
			return null;
		return Hex.decode(s);
	}

	public static byte[] fromBase64(String s) {
		if (s == null || s.length() == 0)
			return null;
		return Base64.decode(s);
	}
}
