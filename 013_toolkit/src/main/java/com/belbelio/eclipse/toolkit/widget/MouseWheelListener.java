package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Sends wheel events to the handler under the cursor rather than the control that received them.
 * They are dropped while disabled.
 */
public class MouseWheelListener implements Listener {

	public MouseWheelListener( Control control ) {
		control.addListener(SWT.MouseWheel, this);
	}
	
	public void enable()
	{
		mEnabled = true;
	}
	
	public void disable()
	{
		mEnabled = false;
	}

	public void handleEvent( Event event ) {
		if (mEnabled && event.doit && (event.type == SWT.MouseWheel)) {
			
			// The scrolled control is the receiver, but the control that
			// will be scrolled is one of its descendents. The event must be
			// translated into the coordinate system of the descendent, and
			// re-dispatched in order to be recognized. For that purpose we
			// will determine the control under the cursor...
			
			Control control = (Control) event.widget;

			Point location = control.toDisplay(event.x, event.y);
			// The search starts at the shell, so the target need not lie inside the receiver. It
			// then climbs to the first ancestor that is a MouseWheelHandler.
			for (control = getControlAt(location, control.getShell());
				 (control != null) && !(control instanceof MouseWheelHandler);
				 control = control.getParent() ) ;
			
			if (control instanceof MouseWheelHandler) {
				location = control.toControl(location);
				event.x = location.x;
				event.y = location.y;
				event.widget = control;
				((MouseWheelHandler) control).handleMouseWheel(event);
			}
			// The event is cancelled even when no handler was found, so the native scroll never
			// also runs.
			event.doit = false;
		}
	}

	private Control getControlAt( Point displayPt, Control root ) {
		
		// Find the deepest visible control containing the point, or null
		// if no visible control contains it.
		
		if ((root == null) || !root.isVisible())
			return null;

		Point pt = root.toControl(displayPt);
		if ((pt.x < 0) || (pt.y < 0))
			return null;

		Point size = root.getSize();
		if ((pt.x >= size.x) || (pt.y >= size.y))
			return null;

		if (root instanceof Composite) {
			// Children are tried in getChildren order, and the first hit wins where siblings
			// overlap.
			for (Control child : ((Composite) root).getChildren()) {
				Control result = getControlAt(displayPt, child);
				if (result != null)
					return result;
			}
		}

		return root;
	}
	
	private boolean mEnabled = true;
}
