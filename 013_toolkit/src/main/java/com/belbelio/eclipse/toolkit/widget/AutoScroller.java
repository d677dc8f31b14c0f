package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Slider;

/**
 * Class to implement auto scroll.  The default is to scroll for any mouse down
 * when the mouse is outside of the scrollable client area.  If
 * you only want auto scrolling when the mouse is down in certain areas,
 * implement AutoScrollArea on the scrollable that returns the exact bounds
 * of the region to in which scrolling should be enabled.  If you
 * want to limit the speed of scrolling per interval,
 * you can implement AutoScrollSpeed
 */
public class AutoScroller implements MouseListener, MouseMoveListener,
		FocusListener, Runnable {
	/**
	 * Delay between auto scroll operations in milliseconds
	 */
	private static final int INTERVAL = 150;

	/**
	 * The scrollable
	 */
	private Scrollable mScrollable;
	
	/**
	 * Flag on when in mouse down and disabled flag
	 */
	private boolean mInMouseDown;
	/**
	 * True while a timer run is queued, so repeated mouse moves start only one timer chain. Only
	 * run() clears it, and only when it stops rescheduling.
	 */
	private boolean mPending;
	private boolean mEnabled;
	
	/**
	 * Constructor
	 * @param scrollable the scrollable to scroll
	 */
	public AutoScroller(Scrollable scrollable) {
		mScrollable = scrollable;
		mEnabled = true;
		mScrollable.addMouseListener(this);
		mScrollable.addMouseMoveListener(this);
		mScrollable.addFocusListener(this);
	}
	
	/**
	 * Enable auto scrolling
	 */
	public void enable() {
		mEnabled = true;
	}
	
	/**
	 * Disable auto scrolling
	 */
	public void disable() {
		mEnabled = false;
		// Clearing mInMouseDown makes the next queued run() end its timer chain.
		mInMouseDown = false;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Ignored
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (mEnabled && (e.button == 1)) {
			// Only the left button arms scrolling, and only if the press lands inside the scroll
			// area. Dragging out of that area afterwards is what scrolls.
			mInMouseDown =
					(mScrollable instanceof AutoScrollArea) ?
						((AutoScrollArea)mScrollable).isAutoScrollMouseDown(e.x, e.y) :
						getScrollArea().contains(e.x, e.y);	
		}
	}
	
	/**
	 * Set the mouse position
	 * @param x the x
	 * @param y the y
	 */
	public void setMousePosition(int x, int y) {
		// Same test as mouseDown but with no button check, so callers can arm or disarm scrolling
		// directly.
		if (mEnabled) {			
			mInMouseDown =
					(mScrollable instanceof AutoScrollArea) ?
							((AutoScrollArea)mScrollable).isAutoScrollMouseDown(x, y) :
							getScrollArea().contains(x, y);	
		}
	}
	
	/**
	 * Get the area in the scrollable to scroll
	 * @return the scroll area
	 */
	private Rectangle getScrollArea() {
		return (mScrollable instanceof AutoScrollArea) ?
				((AutoScrollArea)mScrollable).getAutoScrollArea() :
				mScrollable.getClientArea();
		
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (mEnabled) {
			mInMouseDown = false;
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		if (mEnabled && !mPending) {
			mPending = true;
			mScrollable.getDisplay().timerExec(INTERVAL, this);
		}
	}
	
	@Override
	public void run() {
		if (mEnabled && mInMouseDown && !mScrollable.isDisposed()) {
			Rectangle bounds = getScrollArea();
			// The area is in control coordinates, but getCursorLocation is in display coordinates,
			// so the area's origin is converted first.
			Point pt = mScrollable.toDisplay(bounds.x, bounds.y);
			bounds.x = pt.x;
			bounds.y = pt.y;
			Display display = mScrollable.getDisplay();
			pt = display.getCursorLocation();
			if (!bounds.contains(pt)) {
				// Example: area x 100 and width 200. Cursor at 50 gives -50 and cursor at 320
				// gives +20. Cursor at exactly 300 is outside the area but gives 0, hence the
				// check below.
				int xd = delta(pt.x, bounds.x, bounds.x + bounds.width);
				int yd = delta(pt.y, bounds.y, bounds.y + bounds.height);
				if (xd != 0 || yd != 0) {
					boolean need_redraw;
					if (mScrollable instanceof DirectScrollCanvas) {
						DirectScrollCanvas canvas = (DirectScrollCanvas)mScrollable;
						need_redraw =
								adjustSlider(canvas.getVerticalSlider(), yd);
						need_redraw |=
								adjustSlider(canvas.getHorizontalSlider(), xd);
					} else {
						need_redraw = adjustBar(mScrollable.getVerticalBar(), yd);
						need_redraw |= adjustBar(mScrollable.getHorizontalBar(), xd);
					}
					if (need_redraw) {
						mScrollable.redraw();
						// A synthetic move, clipped into the area, lets move listeners react to
						// the newly scrolled content although the mouse did not move.
						postMouseMove(bounds, pt);
					}
				}
			}
			// Keeps ticking every 150 ms while armed, even with the cursor back inside, so
			// mPending stays true.
			display.timerExec(INTERVAL, this);
		} else {
			// Ends the chain; the next mouseMove starts a new one.
			mPending = false;
		}
	}
	
	/** Post a mouse move at the mouse cursor location clipped
	 * to the bounds of the auto scroll area
	 * @param bounds the bounds to clip to
	 * @param pt the current mouse cursor location
	 */
	private void postMouseMove(Rectangle bounds, Point pt) {
		pt = new Point(pt.x, pt.y);
		if (pt.x < bounds.x) {
			pt.x = bounds.x;
		} else if (pt.x >= bounds.x + bounds.width) {
			pt.x = bounds.x + bounds.width - 1;
		}
		if (pt.y < bounds.y) {
			pt.y = bounds.y;
		} else if (pt.y >= bounds.y + bounds.height) {
			pt.y = bounds.y + bounds.height - 1;
		}
		pt = mScrollable.toControl(pt);
		Event event = new Event();
		event.type = SWT.MouseMove;
		event.x = pt.x;
		event.y = pt.y;
		mScrollable.notifyListeners(SWT.MouseMove, event);
	}
	
	/** Calculate the scroll delta for a mouse position given
	 * the minimum and maximum of the widget being scrolled
	 * @param current the current mouse position (x or y only per call)
	 * @param min the minimum position (x or y only per call)
	 * @param max the maximum position (x or y only per call)
	 * @return the delta
	 */
	private int delta(int current, int min, int max) {
		int value = 0;
		if (current < min) {
			value = current - min;
		} else if (current >= max) {
			value = current - max;
		}
		// Example: speed limit 10 and raw delta -50 gives -10 per interval.
		if (mScrollable instanceof AutoScrollSpeed) {
			max = ((AutoScrollSpeed)mScrollable).getMaximumAutoScrollSpeed();
			if (value > max) {
				value = max;
			} else if (value < -max) {
				value = -max;
			}
		}
		return value;
	}
	
	/** Adjust the slider position for the current delta
	 * @param slider the slider or null
	 * @param delta the delta - may be negative
	 * @return true if the slider was adjusted
	 */
	private boolean adjustSlider(Slider slider, int delta) {
		if (slider != null) {
			slider.setSelection(slider.getSelection() + delta);
			slider.setMaximum(slider.getMaximum()); // Trigger event to scroll
			// Reports true whenever the slider exists, even if the delta was 0 or the selection
			// was clamped at an end.
			return true;
		} else {
			return false;
		}
	}
	
	/** Adjust the scroll bar position for the current delta
	 * @param bar the scroll bar or null
	 * @param delta the delta - may be negative
	 * @return true if the bar was adjusted
	 */
	private boolean adjustBar(ScrollBar bar, int delta) {
		if (bar != null) {
			bar.setSelection(bar.getSelection() + delta);
			bar.setMaximum(bar.getMaximum());	// Trigger event to scroll
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Ignored
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (mEnabled) {

			// Always turn off in mouse down when focus is lost
			mInMouseDown = false;
		}
	}
}
