package org.zalrotec.spongyjones.tlv;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TlvParserTest {

	private static String repeat(String hex, int times) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < times; i++)
			text.append(hex);
		return text.toString();
	}

	@Test
	public void parsesDataGroupsWithShortAndLongLengths() {
		String dg1 = "61" + "03" + "414243";
		String dg8 = "68" + "81" + "90" + repeat("AB", 0x90);
		String dg11 = "6b" + "82" + "0123" + repeat("cd", 0x123);
		String other = "5F1F" + "01" + "07";

		List<DataElement> elements = TlvParser.parse((dg1 + dg8 + dg11 + other).getBytes()).elements;

		assertEquals(4, elements.size());
		assertEquals("DG1", elements.get(0).tag);
		assertEquals("414243", elements.get(0).value);
		assertEquals("DG8", elements.get(1).tag);
		assertEquals(repeat("AB", 0x90), elements.get(1).value);
		assertEquals("DG11", elements.get(2).tag);
		assertEquals(repeat("CD", 0x123), elements.get(2).value);
		assertEquals("5F1F", elements.get(3).tag);
		assertEquals("07", elements.get(3).value);
	}

	@Test
	public void stripTagUnwrapsNestedValuesAndLeavesOthers() {
		String record = repeat("46", 0x100);
		String nested = "7F61" + "82" + "010A" + "7F60" + "82" + "0105" + "5F2E" + "82" + "0100" + record;

		String inner = HexUtils.stripTag(HexUtils.stripTag(nested, "7F61"), "7F60");
		assertEquals("5F2E" + "82" + "0100" + record, inner);
		assertEquals(record, HexUtils.stripTag(inner, "5F2E"));
		assertEquals("0A0B", HexUtils.stripTag("75" + "02" + "0A0B" + "FF", "75"));
		assertEquals(inner, HexUtils.stripTag(inner, "75"));
	}
}
