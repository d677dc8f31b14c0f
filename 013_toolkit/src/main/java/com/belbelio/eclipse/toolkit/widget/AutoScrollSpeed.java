package com.belbelio.eclipse.toolkit.widget;

/**
 * Interface used by AutoScroller to get
 * the maximum auto scroll speed, measured in
 * pixels per interval
 */
public interface AutoScrollSpeed {
	/**
	 * Get the maximum scroll speed
	 * @return maximum scroll speed
	 */
	int getMaximumAutoScrollSpeed();
}
