package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**  BusyPainter - Mix-in to give an arbitrary composite the ability to display
 * a busy icon.<br><br>
 * 
 * Busy has the very definite connotation of a transient state to
 * the user.  Therefore, even the act of displaying a busy icon
 * is a transient operation.
 */
public class BusyPainter implements PaintListener, Runnable {
	/**  INITIAL_DELAY - Initial milliseconds before we display
	 * a busy animation.  This intentional delay is meant to avoid
	 * showing the animation for regularly timed events.  However, this
	 * is low enough to show if something is hung
	 */
	public static final int INITIAL_DELAY = 750;
	
	/**  RECURRING_DELAY - Milliseconds between display of the next busy icon
	 */
	private static final int RECURRING_DELAY = 200;
	
	/**  CIRCLE_SIZE - Size of each of the 8 subsets of the busy circle
	 */
	private static final int CIRCLE_SIZE = 20;
	
	
	/**  mRedrawKey - Unique key identifying this task
	 */
	private String mRedrawKey;
	
	/**  mControl - Control we're painting
	 */
	private Control mControl;
	
	/**  mFillBackground - When false, only the animation is
	 * drawn
	 */
	private boolean mFillBackground;
	
	
	/**
	 * TRANSITION_* states record a requested change that has not been painted yet. paintControl
	 * promotes them once mDisplayAfter has passed.
	 */
	private static final int INTERACTIVE = 0;
	private static final int TRANSITION_TO_DISABLED = 1;
	private static final int DISABLED = 2;
	private static final int TRANSITION_TO_BUSY = 3;
	private static final int BUSY = 4;
	
	/**  mState - State of the painter
	 */
	private int mState = DISABLED;
	
	/**  mDisplayAfter - Time after which task should be displayed
	 */
	private long mDisplayAfter;
	
	/**  mWasLastBusy - Time at which we were last busy.  This is used to
	 * skip the initial delay when busy again shortly after.
	 */
	private long mWasLastBusy;
	
	
	/**  Constructor
	 * @param control the control to paint
	 */
	public BusyPainter(Control control) {
		mControl = control;
		mFillBackground = true;
		mRedrawKey = Task.getNextUniqueKey();
		mControl.addPaintListener(this);
	}
	
	/**  Constructor
	 * @param control the control to paint
	 * @param fill_background set true to block the background
	 */	
	public BusyPainter(Control control, boolean fill_background) {
		mControl = control;
		mFillBackground = fill_background;
		mRedrawKey = Task.getNextUniqueKey();
		mControl.addPaintListener(this);
	}
	
	/**  isInteractive - Query interactive state
	 * @return true if and only if we're interactive
	 */
	public boolean isInteractive() {
		if (mState == INTERACTIVE)
			return true;
		else
			return false;
	}
	
	
	/**  isDisabled - Query the disabled state
	 * @return true if and only if we're disabled
	 */
	public boolean isDisabled() {
		if (mState == DISABLED || mState == TRANSITION_TO_DISABLED)
			return true;
		else
			return false;
	}
	
	
	/**  isBusy - Query the busy state
	 * @return true if and only if we're busy
	 */
	public boolean isBusy() {
		if (mState == BUSY || mState == TRANSITION_TO_BUSY)
			return true;
		else
			return false;
	}
	
	
	/**  dispose - Called when no longer interested in receiving
	 * paint events
	 */
	public void dispose() {
		if (mControl != null && !mControl.isDisposed())
			mControl.removePaintListener(this);
	}
	
	/**  setBusy - Set or clear the busy state
	 * @param busy true if busy
	 */
	public void setBusy(boolean busy) {
		long now = System.currentTimeMillis();
		if (busy) {
			switch (mState) {
			case INTERACTIVE:
				
				mState = TRANSITION_TO_BUSY;
				mDisplayAfter = now;
				// Example: busy again 300 ms after the last busy period ended shows at once; after
				// more than 750 ms it waits 750 ms. mWasLastBusy starts at 0, so the first busy
				// always waits.
				if (now - mWasLastBusy > INITIAL_DELAY) {
				    mDisplayAfter += INITIAL_DELAY;				
				}
				new UITask(this, mRedrawKey).schedule(
						mDisplayAfter - now, TimeUnit.MILLISECONDS);
				break;
			case TRANSITION_TO_DISABLED:
				// Keeps the pending display time and redraw already scheduled, so busy appears
				// when the disabled overlay would have.
				mState = TRANSITION_TO_BUSY;
				break;
			case DISABLED:
				// The overlay is already showing and mDisplayAfter is past, so the spinner appears
				// on the immediate redraw.
				mState = BUSY;
				new UITask(this, null).execute();
				break;
			default:
				break;
			}
		} else {
			switch(mState) {
			case TRANSITION_TO_BUSY:
				// Cancelled before it was shown, so nothing needs redrawing. mWasLastBusy is not
				// updated, so the next busy waits the full delay.
				mState = DISABLED;
				break;
			case BUSY:
				mState = DISABLED;
				mWasLastBusy = now;
				new UITask(this, null).execute();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**  setDisabled - Set or clear the disabled state
	 * @param disabled true if disabled
	 */
	public void setDisabled(boolean disabled) {
		if (disabled) {
			switch (mState) {
			case INTERACTIVE:
				mState = TRANSITION_TO_DISABLED;
				long now = System.currentTimeMillis();
				// mDisplayAfter is now, so any repaint before the scheduled redraw already shows
				// the overlay; the delay only applies to the forced redraw.
				mDisplayAfter = now;
				new UITask(this, mRedrawKey).schedule(
						INITIAL_DELAY, TimeUnit.MILLISECONDS);
				break;
			default:
				break;
			}
		} else {
			switch(mState) {
			case TRANSITION_TO_DISABLED:
				// Still in transition means no paint has shown the overlay yet, so no redraw is
				// needed.
				mState = INTERACTIVE;
				break;
			case DISABLED:
				mState = INTERACTIVE;
				new UITask(this, null).execute();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**  run
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (!mControl.isDisposed()) {
			Point size = mControl.getSize();			
			// Passing true repaints child controls too, so the overlay covers them.
			mControl.redraw(0, 0, size.x, size.y, true);
		}
	}
	
	/**  paintControl - Paint the control.
	 * 
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	@Override
	public void paintControl(PaintEvent event) {
		if (mState != INTERACTIVE) {
			long delta = System.currentTimeMillis() - mDisplayAfter;
			// A negative delta means the display is deferred; the scheduled redraw will paint it
			// later.
			if (delta >= 0) {
				if (mState == TRANSITION_TO_DISABLED) {
					mState = DISABLED;
				} else if (mState == TRANSITION_TO_BUSY) {
					mState = BUSY;
				}
				
				GC gc = event.gc;
				Point size = mControl.getSize();
				int savedAlpha = gc.getAlpha();
				Color savedBackground = gc.getBackground();
				// Alpha 24 of 255 gives a faint dark tint over the control.
				gc.setAlpha(24);
				if (mFillBackground) {
					gc.setBackground(Colors.getSystemBlack());
					gc.fillRectangle(0, 0, size.x, size.y);
				}
				if (mState == BUSY){
					// Frame index is elapsed time in 200 ms steps modulo 8, e.g. 1000 ms gives
					// frame 5.
					drawBusy(gc, size.x / 2, size.y / 2,
							(int)((delta / RECURRING_DELAY) % 8));
				}

				gc.setBackground(savedBackground);
				gc.setAlpha(savedAlpha);
				// The animation keeps going only by each busy paint scheduling the next. Leaving
				// BUSY ends it.
				if (mState == BUSY){
					// Schedule ourselves to be redrawn as the animation
					// progresses
					new UITask(this, mRedrawKey).schedule(
							RECURRING_DELAY, TimeUnit.MILLISECONDS);
				}
			}
		}
	}
	
	

	/**  drawBusy - Draw the busy circle with one circle
	 * at full alpha and the rest at progressively lower
	 * rates         
	 * @param gc the graphics context to use
	 * @param cx the center x
	 * @param cy the center y
	 * @param position the position of the circle (0-7)
	 */
	private void drawBusy(GC gc, int cx, int cy, int position) {
		int circle_distance = CIRCLE_SIZE * 2;
		int half_size = CIRCLE_SIZE / 2;
		int savedAA = gc.getAntialias();
		int savedAlpha = gc.getAlpha();
		Color savedBackground = gc.getBackground();
		
		gc.setAntialias(SWT.ON);
		gc.setBackground(Colors.getSystemBlue());
	
		for (int i = 0; i < 8; ++i) {
			double angle = Math.toRadians(i * 45);
			// Dots sit 40 px from the centre at 45 degree steps; i = 0 is directly below the
			// centre.
			int x = cx + (int)(Math.sin(angle) * circle_distance);
			int y = cy + (int)(Math.cos(angle) * circle_distance);
			// With k = (i + position) % 8, alpha runs from 180 at k 0 down to 40 at k 7.
			gc.setAlpha(20 + (8 - ((i + position) % 8)) * 20);
			gc.fillOval(x - half_size, y - half_size, CIRCLE_SIZE, CIRCLE_SIZE);
		}
		gc.setAlpha(savedAlpha);
		gc.setBackground(savedBackground);
		gc.setAntialias(savedAA);
	}
	
}
