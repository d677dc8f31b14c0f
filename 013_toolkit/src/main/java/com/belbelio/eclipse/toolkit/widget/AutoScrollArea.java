package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Interface to define the area in a Scrollable to enable
 * that scrolling should occur
 */
public interface AutoScrollArea {
	/**
	 * Get the scroll area for this panel
	 * @return the scroll area
	 */
	Rectangle getAutoScrollArea();
	
	/**
	 * Determine if auto scrolling should be enabled
	 * based on the position of the mouse as a result
	 * of a mouse event
	 * @param x the mouse x
	 * @param y the mouse y
	 * @return true if MOUSE DOWN auto scroll is enabled
	 */
	boolean isAutoScrollMouseDown(int x, int y);
}
