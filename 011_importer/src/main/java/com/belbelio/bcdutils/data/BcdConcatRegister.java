/*
 * Holds the optional fields of one Concat_Register item: a display name, a length, and a name,
 * mask and shift for each of its high and low parts. Every field stays null until it is set, and
 * each setter marks the item non-empty.
 */
package com.belbelio.bcdutils.data;

/**
 * Concat_Register item: a register made of a high and a low register.
 */
public class BcdConcatRegister extends BcdItem {
	private String guiName;
	/**
	 * Only the names of the high and low registers are stored, not the register objects, so
	 * nothing here checks that those registers exist.
	 */
	private String highName;
	/**
	 * Unset masks and shifts read as 0 through their getters; isSetHighMask and its peers tell
	 * that apart from an explicit 0.
	 */
	private Long highMask;
	private Long highShift;
	private Long length;
	private String lowName;
	private Long lowMask;
	private Long lowShift;

	public BcdConcatRegister(BcdPosition position, String name) {
		super(position, name);
	}

	public boolean isSetGuiName() { return guiName != null; }
	public String getGuiName() { return guiName; }
	public void setGuiName(String v) { guiName = v; set(); }

	public boolean isSetHighName() { return highName != null; }
	public String getHighName() { return highName; }
	public void setHighName(String v) { highName = v; set(); }

	public boolean isSetHighMask() { return highMask != null; }
	public long getHighMask() { return highMask == null ? 0 : highMask; }
	public void setHighMask(long v) { highMask = v; set(); }

	public boolean isSetHighShift() { return highShift != null; }
	public long getHighShift() { return highShift == null ? 0 : highShift; }
	public void setHighShift(long v) { highShift = v; set(); }

	public boolean isSetLength() { return length != null; }
	public long getLength() { return length == null ? 0 : length; }
	public void setLength(long v) { length = v; set(); }

	public boolean isSetLowName() { return lowName != null; }
	public String getLowName() { return lowName; }
	public void setLowName(String v) { lowName = v; set(); }

	public boolean isSetLowMask() { return lowMask != null; }
	public long getLowMask() { return lowMask == null ? 0 : lowMask; }
	public void setLowMask(long v) { lowMask = v; set(); }

	public boolean isSetLowShift() { return lowShift != null; }
	public long getLowShift() { return lowShift == null ? 0 : lowShift; }
	public void setLowShift(long v) { lowShift = v; set(); }
}
