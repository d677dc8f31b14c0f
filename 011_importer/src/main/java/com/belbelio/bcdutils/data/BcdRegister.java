/*
 * Holds one Register item from a BCD file, whether it belongs to a peripheral or to the board
 * itself. It carries optional placement, access, type, enum and base fields, and keeps its bit
 * fields by name in first-seen order. Scalar fields are null until their setter runs, every setter
 * marks the item non-empty, and the getters turn null into 0, false or null.
 */
package com.belbelio.bcdutils.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Register item, of a peripheral or of the board, with its bit fields in the order they were
 * first named.
 */
public class BcdRegister extends BcdItem {
	/**
	 * start and length read as 0 when absent, so check isSetStart before taking 0 as an address.
	 */
	private Long start;
	private Long length;
	private String guiName;
	private Boolean readOnly;
	private Boolean writeOnly;
	private Integer memoryType;
	/**
	 * Unlike readOnly and writeOnly, this attribute is an Integer, so getVolatile returns a
	 * number, and 0 when it is unset.
	 */
	private Integer volatileRegister;
	private Integer type;
	/**
	 * enumName and base hold names as text only; nothing here looks them up among the board's
	 * items.
	 */
	private String enumName;
	private String base;
	private LinkedHashMap<String, BcdBitfield> bitfields = new LinkedHashMap<String, BcdBitfield>();

	public BcdRegister(BcdPosition position, String name) {
		super(position, name);
	}

	/**
	 * Returns a copy, so bit fields enter the map only through getBitfield.
	 */
	public Set<BcdBitfield> getBitfields() {
		return new LinkedHashSet<BcdBitfield>(bitfields.values());
	}

	/**
	 * @return the bit field of that name, made on first use
	 */
	public BcdBitfield getBitfield(String name, BcdPosition pos) {
		// A repeated name returns the first bit field and keeps its first position. Adding a bit
		// field does not mark this register non-empty.
		BcdBitfield b = bitfields.get(name);
		if (b == null) {
			b = new BcdBitfield(pos, name);
			bitfields.put(name, b);
		}
		return b;
	}

	public boolean isSetStart() { return start != null; }
	public long getStart() { return start == null ? 0 : start; }
	public void setStart(long v) { start = v; set(); }

	public boolean isSetLength() { return length != null; }
	public long getLength() { return length == null ? 0 : length; }
	public void setLength(long v) { length = v; set(); }

	public boolean isSetGuiName() { return guiName != null; }
	public String getGuiName() { return guiName; }
	public void setGuiName(String v) { guiName = v; set(); }

	public boolean isSetReadOnly() { return readOnly != null; }
	public boolean getReadOnly() { return readOnly != null && readOnly; }
	public void setReadOnly(boolean v) { readOnly = v; set(); }

	public boolean isSetWriteOnly() { return writeOnly != null; }
	public boolean getWriteOnly() { return writeOnly != null && writeOnly; }
	public void setWriteOnly(boolean v) { writeOnly = v; set(); }

	public boolean isSetMemoryType() { return memoryType != null; }
	public int getMemoryType() { return memoryType == null ? 0 : memoryType; }
	public void setMemoryType(int v) { memoryType = v; set(); }

	public boolean isSetVolatile() { return volatileRegister != null; }
	public int getVolatile() { return volatileRegister == null ? 0 : volatileRegister; }
	public void setVolatile(int v) { volatileRegister = v; set(); }

	public boolean isSetType() { return type != null; }
	public int getType() { return type == null ? 0 : type; }
	public void setType(int v) { type = v; set(); }

	public boolean isSetEnum() { return enumName != null; }
	public String getEnum() { return enumName; }
	public void setEnum(String v) { enumName = v; set(); }

	public boolean isSetBase() { return base != null; }
	public String getBase() { return base; }
	public void setBase(String v) { base = v; set(); }
}
