package org.zalrotec.spongyjones.tlv;

/**
 * One data group of a document: its name (DG1 to DG16) and the hex of its value.
 */
public class DataElement {

	public String tag;
	public String value;
}
