package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.graphics.Image;

/**  BusyTabHelper - Show a busy spinner on an SWT item that has
 * a settable title image in its implementation.<br><br>
 * 
 * To use this class, call <code>showBusy(true)</code> do something
 * that might take a while and then call <code>showBusy(false)</code> after
 * you're done.
 *
 */
public final class BusyTabHelper implements Runnable {
	/**  NORMAL - Not busy
	 */
	private static final int NORMAL = -1;

	/**  WAITING - The timeout period is in effect
	 */
	private static final int WAITING = -2;
	
	/**  BUSY - Base for the next step in the busy progress cycle.  Busy
	 * needs to progressively move the image on the tab folder.
	 */
	private static final int BUSY = 0;
	
	/**  mSettable - SettableTitleImage to drive
	 */
	private SettableTitleImage mSettable;
	
	/**  mNormalImage - Image to show when next step is normal
	 */
	private Image mNormalImage;
	
	/**  mKey - Unique key identifying this task
	 */
	private String mKey;
	
	/**  mBusy - Busy steps we have taken so far
	 */
	private int mBusy = NORMAL;
	
	/**  mDisposed - Set to true when disposed
	 */
	private boolean mDisposed;
	
	/**  mTimeout - Amount of time to wait before 
	 * showing the busy spinner
	 */
	private int mTimeout;
	
	/**  mBusyTime - Time at which we last went busy
	 */
	private long mBusyTime;
	
	/**  Constructor - Create a new instance of this helper
	 * @param settable the settable
	 * @param image normal image to show when not busy
	 */
	public BusyTabHelper(SettableTitleImage settable, Image image) {
		// A timeout of 0 shows the spinner on the first tick after at least 1 ms has passed.
		this(settable, image, 0);
	}
	
	/**  Constructor - Create a new instance of this helper
	 * @param settable the settable
	 * @param image normal image to show when not busy
	 * @param timeout the timeout
	 */
	public BusyTabHelper(SettableTitleImage settable, Image image, int timeout) {
		mSettable = settable;
		mNormalImage = image;
		mKey = Task.getNextUniqueKey();
		mTimeout = timeout;
	}
	
	/**  dispose - Release all resources
	 */
	public void dispose() {
		synchronized(this) {
			// Stops later showBusy calls from changing state and ends any pending busy ticks.
			mDisposed = true;
			mBusy = NORMAL;
		}
	}
	
	/** isBusy - Query the busy state
	 * @return true if currently busy
	 */
	public synchronized boolean isBusy() {
		if (mBusy != NORMAL)
			return true;
		else
			return false;
	}
	
	/**  showBusy - Set or clear the busy state
	 * @param busy true if busy
	 */
	public void showBusy(boolean busy) {
		boolean schedule = false;
		
		synchronized(this) {
			if (!mDisposed) {
				if (busy && mBusy == NORMAL || !busy && mBusy != NORMAL) {
					if (busy) {
						// Busy starts in WAITING, showing the normal image until the timeout
						// passes.
						mBusy = WAITING;
						mBusyTime = System.currentTimeMillis();
					} else {
						mBusy = NORMAL;
						mBusyTime = 0;
					}
					schedule = true;
				}
			}
		}
		if (schedule) {
			new UITask(this, mKey).execute();
		}
	}
	
	/**  run - Update the busy image
	 */
	@Override
	public void run() {
		Image image;
		boolean schedule_again;
		
		synchronized(this) {
			if (mDisposed)
				return;
			if (mBusy == WAITING) { // Timeout period in effect
				long now = System.currentTimeMillis();
				// Strictly later than busyTime + timeout. E.g. busy at 1000 with timeout 500
				// switches on the first tick after 1500.
				if (mBusyTime + mTimeout < now)
					mBusy = BUSY;
			}
			
			if (mBusy == NORMAL) { // Last busy step
				image = mNormalImage;
				schedule_again = false;
			} else if (mBusy == WAITING) {
				image = mNormalImage;
				schedule_again = true; // tick off the busy as we wait
			} else {
				// From here mBusy is the step count, 0 and up, and is incremented on every tick.
				image = ToolkitPlugin.getBusyImage(mBusy++);
			    schedule_again = true;
			}
		}
		
		mSettable.setTitleImage(image);
		// Ticks every 100 ms while waiting or busy. The run that sees NORMAL restores the normal
		// image and ends the chain.
		if (schedule_again)
			new UITask(this, mKey).schedule(100, TimeUnit.MILLISECONDS);
	}
}
