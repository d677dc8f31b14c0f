/*
 * Queues a redraw of a control, whole or within given bounds, through ConsolidatedUIExec with this
 * class as the key, and performs it later in run. Without bounds, run redraws from (0,0) across
 * the control's size at that moment. The all flag is passed on to Control.redraw to include child
 * controls.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class SafeRedraw implements Runnable {
	
	public static void exec( Control control ) {
		ConsolidatedUIExec.exec(control, SafeRedraw.class, new SafeRedraw(control, null, true), false);
	}

	public static void exec( Control control, boolean all ) {
		ConsolidatedUIExec.exec(control, SafeRedraw.class, new SafeRedraw(control, null, all), false);
	}

	public static void exec( Control control, Rectangle bounds ) {
		ConsolidatedUIExec.exec(control, SafeRedraw.class, new SafeRedraw(control, bounds, true), false);
	}

	public static void exec( Control control, Rectangle bounds, boolean all ) {
		ConsolidatedUIExec.exec(control, SafeRedraw.class, new SafeRedraw(control, bounds, all), false);
	}
	
	private SafeRedraw( Control control, Rectangle bounds, boolean all ) {
		mControl = control;
		mBounds = bounds;
		mAll = all;
	}

	public void run() {
		// Checked at run time because the control can be disposed between scheduling and
		// execution.
		if (!mControl.isDisposed()) {
			if (mBounds != null)
				mControl.redraw(mBounds.x, mBounds.y, mBounds.width, 
								mBounds.height, mAll);
			else {
				Point size = mControl.getSize();
				mControl.redraw(0, 0, size.x, size.y, mAll);
			}
		}
	}

	private Control mControl;
	private Rectangle mBounds;
	private boolean mAll;
}
