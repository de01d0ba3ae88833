package org.zalrotec.spongyjones.tlv;

import org.zalrotec.spongyjones.util.CodecUtils;

public class HexUtils {

	public static byte[] hexToBytes(String hex) {
		return CodecUtils.fromHex(hex);
	}

	/**
	 * Returns the value that follows the tag and its length when hex starts
	 * with tagHex, else hex unchanged.
	 */
	public static String stripTag(String hex, String tagHex) {
		if (!hex.toUpperCase().startsWith(tagHex.toUpperCase()))
			return hex;

		int[] length = TlvParser.readLength(hex, tagHex.length());
		return hex.substring(length[1], length[1] + 2 * length[0]);
	}
}
