package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**  BusyImage - A composite-type widget that displays an animated
 * busy icon.<br><br> 
 */
public class BusyImage extends Canvas implements Listener, Runnable {
	
	/**  mDefaultImage - The image to display when not busy.
	 */
	private Image mDefaultImage;
	
	/**  mCurrentImage - The image to display
	 */
	private Image mCurrentImage;
	
	/**  mDisposed - Set to true when disposed
	 */
	private volatile boolean mDisposed = false;
	
	
	/**  mBusy - Non-negative count of the number of steps we've done so far
	 */
	private int mBusy = -1;

	/**  mRunning - True while an animation chain is queued or scheduled
	 */
	private boolean mRunning = false;

	
	/**  Constructor for BusyImage
	 * @param parent the parent composite
	 * @param style the SWT-style bit map
	 */
	public BusyImage(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Paint, this);
	}
	
	
	/**  setDefaultImage - Set the default image to display.
	 * @param image the image or null.
	 */
	public void setDefaultImage(Image image) {
		mDefaultImage = image;
		if (mCurrentImage == null){
		    mCurrentImage = mDefaultImage;
		    redraw();
		}

	}
	
	
	/**  showBusy - Call to set or clear the busy state.
	 * 
	 * @param busy true if currently busy
	 */
	public void showBusy(boolean busy) {
		boolean execute = false;
		synchronized (this) {
			if (!mDisposed) {
				// Only a change of state with no chain running queues work. A running chain picks
				// up the new state at its next step, so no second animation is started.
				if (busy && mBusy == -1 || !busy && mBusy != -1) {
					// Going busy restarts the animation at frame 0. -1 means not busy.
					mBusy = busy ? 0 : -1;
					execute = !mRunning;
					mRunning = true;
				}
			}
		}
		if (execute)
			UITask.callOnUIThread(this);
	}
	
	/**  handleEvent - Paint "up" the current image as needed
	 */
	@Override
	public void handleEvent(Event event) {
		switch(event.type) {
		case SWT.Paint:
			draw(event.gc);
			break;
		default:
			break;
		}		

	}
	
	/**  computeSize - Return the "ideal" size
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Fixed 16x16 whatever the hints.
		return new Point(16, 16);
	}
	
	/**  dispose - Free up resources owned by this
	 * BusyImage
	 */
	@Override
	public synchronized void dispose() {
		// Synchronized with showBusy, so no new animation is queued once disposal has begun. The
		// flag is volatile for the unlocked check in run().
		mDisposed = true;
		super.dispose();
	}
	
	
	/**  draw  Update the image
	 * @param gc
	 */
	private void draw(GC gc) {
		Color bg = getBackground();
		gc.setBackground(bg);
		gc.setForeground(bg);
		Rectangle area = getClientArea();
		area = new Rectangle(area.x, area.y, area.width, area.height);
		gc.fillRectangle(area);
		gc.drawRectangle(area);
		
		if (mCurrentImage != null)
			gc.drawImage(mCurrentImage, area.x, area.y);
	}

	
	/**  run - Update the current busy step.  If no longer busy, reset
	 * back to default
	 */
	@Override
	public void run() {
		if (mDisposed)
			return;
		boolean schedule_again;
		
		synchronized (this) {
			
			// -1 shows the default image and ends the chain. Otherwise the current frame is shown
			// and the step advances; with 8 frames it goes 0..7, 0.
			if (mBusy == -1) { // Last busy step
				mCurrentImage = mDefaultImage;
				schedule_again = false;
				mRunning = false;
			} else {
				mCurrentImage = ToolkitPlugin.getBusyImage(mBusy);
			    schedule_again = true;
			    mBusy = (mBusy + 1) % ToolkitPlugin.getBusyImageCount();
			}
		}
		
		UITask.callOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Disposal can happen before the posted redraw runs.
				if (!isDisposed()) {
					redraw();
				}
			}
		});
		
		if (schedule_again && !isDisposed()) {
			// 100 ms between frames.
			new UITask(this, null).schedule(100, TimeUnit.MILLISECONDS);
		}
		
	}

}
