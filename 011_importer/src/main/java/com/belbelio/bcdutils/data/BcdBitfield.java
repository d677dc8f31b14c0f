/*
 * Holds the optional attributes of one register bit field read from a BCD file. Each attribute is
 * a boxed field that stays null until its setter runs, and every setter marks the item non-empty.
 * A non-null name passed to the constructor already marks it non-empty.
 */
package com.belbelio.bcdutils.data;

/**
 * bit_fields item of a register.
 */
public class BcdBitfield extends BcdItem {
	/**
	 * Null means the attribute was absent. getPosition and the other number getters then return 0,
	 * so only isSetPosition tells a missing position from bit 0.
	 */
	private Long bitPosition;
	private Long size;
	private String enumName;
	private String guiName;
	private Boolean readOnly;
	private Boolean writeOnly;
	private Boolean signed;
	private Integer volatileBits;

	public BcdBitfield(BcdPosition position, String name) {
		super(position, name);
	}

	public boolean isSetPosition() { return bitPosition != null; }
	public long getPosition() { return bitPosition == null ? 0 : bitPosition; }
	public void setPosition(long v) { bitPosition = v; set(); }

	public boolean isSetSize() { return size != null; }
	public long getSize() { return size == null ? 0 : size; }
	public void setSize(long v) { size = v; set(); }

	public boolean isSetEnum() { return enumName != null; }
	public String getEnum() { return enumName; }
	public void setEnum(String v) { enumName = v; set(); }

	public boolean isSetGuiName() { return guiName != null; }
	public String getGuiName() { return guiName; }
	public void setGuiName(String v) { guiName = v; set(); }

	public boolean isSetReadOnly() { return readOnly != null; }
	/**
	 * An unset flag reads as false without unboxing a null Boolean.
	 */
	public boolean getReadOnly() { return readOnly != null && readOnly; }
	public void setReadOnly(boolean v) { readOnly = v; set(); }

	public boolean isSetWriteOnly() { return writeOnly != null; }
	public boolean getWriteOnly() { return writeOnly != null && writeOnly; }
	public void setWriteOnly(boolean v) { writeOnly = v; set(); }

	public boolean isSetSigned() { return signed != null; }
	public boolean getSigned() { return signed != null && signed; }
	public void setSigned(boolean v) { signed = v; set(); }

	public boolean isSetVolatile() { return volatileBits != null; }
	public int getVolatile() { return volatileBits == null ? 0 : volatileBits; }
	public void setVolatile(int v) { volatileBits = v; set(); }
}
