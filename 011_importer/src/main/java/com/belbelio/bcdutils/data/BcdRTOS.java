/*
 * Holds one RTOS setting from a BCD file: string, flag and integer options plus eight event flags.
 * Every option is null until its setter runs, and every setter marks the item non-empty. The
 * getters return 0, false or null for an absent option.
 */
package com.belbelio.bcdutils.data;

/**
 * One RTOS setting; events are the eight slots event0 .. event7.
 */
public class BcdRTOS extends BcdItem {
	private String baseAddress;
	private String cpuId;
	private Boolean eventCapture;
	private Integer exitOptions;
	private Integer loadWhen;
	private Integer rsd;
	private Integer systemStop;
	private String vendor;
	/**
	 * Each of the eight slots starts null, so an event the file never named reads as unset rather
	 * than false.
	 */
	private Boolean[] events = new Boolean[8];

	public BcdRTOS(BcdPosition position) {
		super(position, null);
	}

	public boolean isSetBaseAddress() { return baseAddress != null; }
	public String getBaseAddress() { return baseAddress; }
	public void setBaseAddress(String v) { baseAddress = v; set(); }

	public boolean isSetCpuId() { return cpuId != null; }
	public String getCpuId() { return cpuId; }
	public void setCpuId(String v) { cpuId = v; set(); }

	public boolean isSetEventCapture() { return eventCapture != null; }
	public boolean getEventCapture() { return eventCapture != null && eventCapture; }
	public void setEventCapture(boolean v) { eventCapture = v; set(); }

	public boolean isSetExitOptions() { return exitOptions != null; }
	public int getExitOptions() { return exitOptions == null ? 0 : exitOptions; }
	public void setExitOptions(int v) { exitOptions = v; set(); }

	public boolean isSetLoadWhen() { return loadWhen != null; }
	public int getLoadWhen() { return loadWhen == null ? 0 : loadWhen; }
	public void setLoadWhen(int v) { loadWhen = v; set(); }

	public boolean isSetRsd() { return rsd != null; }
	public int getRsd() { return rsd == null ? 0 : rsd; }
	public void setRsd(int v) { rsd = v; set(); }

	public boolean isSetSystemStop() { return systemStop != null; }
	public int getSystemStop() { return systemStop == null ? 0 : systemStop; }
	public void setSystemStop(int v) { systemStop = v; set(); }

	public boolean isSetVendor() { return vendor != null; }
	public String getVendor() { return vendor; }
	public void setVendor(String v) { vendor = v; set(); }

	/**
	 * Out-of-range indexes count as unset instead of throwing, so isSetEvent(9) and getEvent(9)
	 * both return false.
	 */
	public boolean isSetEvent(int i) { return i >= 0 && i < events.length && events[i] != null; }
	public boolean getEvent(int i) { return isSetEvent(i) && events[i]; }
	/**
	 * setEvent has no bounds check, so an index outside 0..7 throws ArrayIndexOutOfBoundsException
	 * before set() is reached and the item is left unchanged.
	 */
	public void setEvent(int i, boolean v) { events[i] = v; set(); }
}
