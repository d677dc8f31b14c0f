/*
 * Holds one optional endianness code that reads as 0 until set. With no name given, the item stays
 * empty until then.
 */
package com.belbelio.bcdutils.data;

/**
 * Attributes.endianess setting: 0 big, 1 little.
 */
public class BcdEndianess extends BcdItem {
	private Integer endianess;

	public BcdEndianess(BcdPosition position) {
		super(position, null);
	}

	public boolean isSetEndianess() { return endianess != null; }
	public int getEndianess() { return endianess == null ? 0 : endianess; }
	public void setEndianess(int v) { endianess = v; set(); }
}
