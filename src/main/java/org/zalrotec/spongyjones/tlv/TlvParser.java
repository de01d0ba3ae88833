package org.zalrotec.spongyjones.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a document's data: the hex text of its BER-TLV data groups, named by
 * their ICAO 9303 tags.
 */
public class TlvParser {

	private static final String[] TAGS = { "61", "75", "63", "76", "65", "66", "67", "68",
			"69", "6A", "6B", "6C", "6D", "6E", "6F", "70" };

	public List<DataElement> elements = new ArrayList<DataElement>();

	public static TlvParser parse(byte[] data) {
		TlvParser parser = new TlvParser();
		String hex = new String(data).trim().toUpperCase();

		int pos = 0;
		while (pos < hex.length()) {
			int tagEnd = pos + 2;
			if ((Integer.parseInt(hex.substring(pos, pos + 2), 16) & 0x1F) == 0x1F) {
				while ((Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0)
					tagEnd += 2;
				tagEnd += 2;
			}
			String tag = hex.substring(pos, tagEnd);
			int[] length = readLength(hex, tagEnd);

			DataElement element = new DataElement();
			element.tag = tag;
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equals(tag))
					element.tag = "DG" + (i + 1);
			}
			element.value = hex.substring(length[1], length[1] + 2 * length[0]);
			parser.elements.add(element);

			pos = length[1] + 2 * length[0];
		}
		return parser;
	}

	/**
	 * Reads the length at pos, in short or long (81, 82) form: returns the
	 * length in bytes and the position of the value.
	 */
	static int[] readLength(String hex, int pos) {
		int first = Integer.parseInt(hex.substring(pos, pos + 2), 16);
		if (first < 0x80)
			return new int[] { first, pos + 2 };

		int count = first & 0x7F;
		int length = Integer.parseInt(hex.substring(pos + 2, pos + 2 + 2 * count), 16);
		return new int[] { length, pos + 2 + 2 * count };
	}
}
