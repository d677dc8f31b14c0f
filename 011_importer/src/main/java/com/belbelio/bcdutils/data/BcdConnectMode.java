/*
 * Holds one optional connect mode index. It starts unnamed and empty, reads as 0 until set, and
 * setting it marks the item non-empty.
 */
package com.belbelio.bcdutils.data;

/**
 * Attributes.connect_mode setting: index into the connect modes.
 */
public class BcdConnectMode extends BcdItem {
	private Integer connectMode;

	public BcdConnectMode(BcdPosition position) {
		super(position, null);
	}

	public boolean isSetConnectMode() { return connectMode != null; }
	public int getConnectMode() { return connectMode == null ? 0 : connectMode; }
	public void setConnectMode(int v) { connectMode = v; set(); }
}
