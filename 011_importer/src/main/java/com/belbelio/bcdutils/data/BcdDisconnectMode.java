/*
 * Holds one optional disconnect mode index. It starts unnamed and empty, reads as 0 until set, and
 * setting it marks the item non-empty.
 */
package com.belbelio.bcdutils.data;

/**
 * Attributes.disconnect_mode setting: index into the disconnect modes.
 */
public class BcdDisconnectMode extends BcdItem {
	private Integer disconnectMode;

	public BcdDisconnectMode(BcdPosition position) {
		super(position, null);
	}

	public boolean isSetDisconnectMode() { return disconnectMode != null; }
	public int getDisconnectMode() { return disconnectMode == null ? 0 : disconnectMode; }
	public void setDisconnectMode(int v) { disconnectMode = v; set(); }
}
