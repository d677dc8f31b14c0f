package com.belbelio.eclipse.targetregistereditor.tabs;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;

import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Widget;

/**
 * A base class that provides functionality somewhat similar to the SWT Dialog
 * class. The FloatingDialog class use the SWT Shell as dialog window.
 *
 */
public abstract class FloatingDialog {
	protected Shell shell;

	protected Color colorWhite;
	private Widget compParent;
	
	/**
	 * Constructor for FloatingDialog
	 * @param parent
	 * @param style Dialog style
	 */
	protected FloatingDialog(Composite parent, int style) {
		compParent = parent;
		shell = new Shell(parent.getShell(), style);

		colorWhite = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// Called from the constructor before the subclass's field initializers have run.
		// createContent must not depend on subclass fields.
		createContent(shell);
		setDialogSize(400, 200);
	}
	
	/**
	 * Set dialog size
	 * @param width Dialog width
	 * @param height Dialog height
	 */
	protected void setDialogSize(int width, int height) {
		// Centers on the whole display's bounds. For a 1920x1080 display and a 400x200 dialog, the
		// location is (760, 440).
		Rectangle monitorBounds= compParent.getDisplay().getBounds();
		Point centerPoint= Geometry.centerPoint(monitorBounds);
		shell.setSize(width, height);
		shell.setLocation(centerPoint.x - width/2, centerPoint.y - height/2);
	}

	/**
	 * Create the GUI of the Dialog.
	 * @param parent Parent window
	 */
	protected abstract void createContent(Composite parent);

	/**
	 * Get all controls by its parent
	 * @param comp The parent composite
	 * @param list The list that contains controls
	 */
	protected void getAllControls(Composite comp, ArrayList<Control> list) {
		// Adds the composite before its children. The contains checks keep repeated calls free of
		// duplicates, at linear cost per check.
		if (!list.contains(comp)) {
			list.add(comp);
		}
		Control[] cs = comp.getChildren();
		for (Control c: cs) {
			if (c instanceof Composite) {
				getAllControls((Composite) c, list);
			}
			
			if (!list.contains(c)) {
				list.add(c);
			}
		}
	}
	
	/**
	 * Returns the width of string.
	 * @param string The string
	 * @param font The font type
	 * @return The width of string
	 */
	protected int getStringWidth(String string, Font font) {
		int width = 0;
		// A throwaway shell provides a GC with the font set, and it is disposed before return. The
		// width is the sum of per-character advances.
		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
		GC gc = new GC(label);
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			width += gc.getAdvanceWidth(c);
		}
		
		gc.dispose();
		shell.dispose();
		
		return width;
	}
	
	/**
	 * Create control's tool tip.
	 * @param c The work widget
	 * @param tip The tool tip text
	 */
	protected void createToolTip(Control c, String tip) {
		DefaultToolTip toolTip = new DefaultToolTip(c);
		toolTip.setText(tip);
		toolTip.setHideOnMouseDown(true);
	}
	
	protected void addListener(ArrayList<Control> list, MouseMoveListener listener) {
        if (listener == null) {
            // A null listener means the shell can be dragged by any of the listed controls.
            listener = new MouseDragListener();
        }
        
        for (Control c: list) {
        	c.addMouseMoveListener(listener);
        }
	}
	
	private class MouseDragListener implements MouseMoveListener {
		private Tracker tracker;
		private Rectangle currentRect;
		
		@Override
		public void mouseMove(MouseEvent e) {
			// tracker.open() runs its own event loop. Mouse moves during a drag must not start a
			// second tracker.
			if (tracker != null) return;
			if ((e.stateMask & SWT.BUTTON1) == 0) return;
			
			Display display = compParent.getDisplay();
			Rectangle rect = shell.getBounds();
			
			// Clamps the dragged rectangle to the display bounds, which span all monitors. With bounds
			// starting at 0 and 1920 wide and a dialog 400 wide, x=1700 becomes 1520.
			Rectangle d = display.getBounds();
			tracker = new Tracker(display, SWT.NONE);
			tracker.setRectangles(new Rectangle[] { rect });
			tracker.setStippled(true);
			
			tracker.addControlListener(new ControlAdapter() {
				
				@Override
				public void controlMoved(ControlEvent e) {
					currentRect = tracker.getRectangles()[0];
					if (currentRect.x < d.x) currentRect.x = d.x;
					if (currentRect.y < d.y) currentRect.y = d.y;
					if (currentRect.x + currentRect.width > d.x + d.width) 
						currentRect.x = d.x + d.width - currentRect.width;
					if (currentRect.y + currentRect.height > d.y + d.height) 
						currentRect.y = d.y + d.height - currentRect.height;
					
					tracker.setRectangles(new Rectangle[] { currentRect });
				}
				
			});

			// currentRect stays null when the tracker never moved, and then the shell is left
			// where it was.
			if (tracker.open() && currentRect != null) {
				shell.setBounds(currentRect);
			}

			tracker.close();
			tracker.dispose();
			tracker = null;
		}
		
	}
}
