package org.zalrotec.spongyjones.util;

import java.security.MessageDigest;

public class ContentHashes {

	/**
	 * The hex SHA-256 of the content.
	 */
	public static String hash(byte[] content) {
		try {
			return CodecUtils.toHex(MessageDigest.getInstance("SHA-256").digest(content));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
