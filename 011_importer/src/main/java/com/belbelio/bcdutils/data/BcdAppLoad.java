/*
 * Holds one Application_Load setting from a BCD file as four optional fields, two integers and two
 * strings. Each field stays null until its setter runs, and the setter also marks the item
 * non-empty. isSetLoadSetPC and isSetLoadUsing tell an absent integer from a stored 0.
 */
package com.belbelio.bcdutils.data;

/**
 * One Application_Load setting.
 */
public class BcdAppLoad extends BcdItem {
	private Integer loadSetPC;
	private Integer loadUsing;
	private String loadCommand;
	private String includeOnLoad;

	public BcdAppLoad(BcdPosition position) {
		super(position, null);
	}

	public boolean isSetLoadSetPC() { return loadSetPC != null; }
	public int getLoadSetPC() { return loadSetPC == null ? 0 : loadSetPC; }
	public void setLoadSetPC(int v) { loadSetPC = v; set(); }

	public boolean isSetLoadUsing() { return loadUsing != null; }
	public int getLoadUsing() { return loadUsing == null ? 0 : loadUsing; }
	public void setLoadUsing(int v) { loadUsing = v; set(); }

	public boolean isSetLoadCommand() { return loadCommand != null; }
	public String getLoadCommand() { return loadCommand; }
	public void setLoadCommand(String v) { loadCommand = v; set(); }

	public boolean isSetIncludeOnLoad() { return includeOnLoad != null; }
	public String getIncludeOnLoad() { return includeOnLoad; }
	public void setIncludeOnLoad(String v) { includeOnLoad = v; set(); }
}
