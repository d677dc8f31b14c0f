/*
 * Implemented by controls that accept mouse-wheel events redirected to them by MouseWheelListener.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Event;

public interface MouseWheelHandler {
	void handleMouseWheel( Event event );
}
