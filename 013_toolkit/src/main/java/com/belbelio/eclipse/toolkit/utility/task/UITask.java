package com.belbelio.eclipse.toolkit.utility.task;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a runnable on the UI thread, at once or after a delay. Tasks given the same key replace
 * one another: only the one scheduled last is still pending, the earlier ones are cancelled. A
 * null key never replaces anything.
 */
public class UITask extends Task implements Runnable {
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "UITask timer"); //$NON-NLS-1$
		thread.setDaemon(true);
		return thread;
	});

	/** The pending task of each key. */
	private static final HashMap<String, UITask> PENDING = new HashMap<String, UITask>();

	private final Runnable mRunnable;
	private final String mKey;
	private ScheduledFuture<?> mFuture;
	private volatile boolean mCancelled;

	/**
	 * @param runnable what to run on the UI thread
	 * @param key NULLABLE; see the class comment
	 */
	public UITask(Runnable runnable, String key) {
		mRunnable = runnable;
		mKey = key;
	}

	/** Runs the task on the UI thread once <code>delay</code> has passed. */
	public void schedule(long delay, TimeUnit unit) {
		makePending();
		synchronized (this) {
			mFuture = TIMER.schedule(() -> callOnUIThread(this), delay, unit);
		}
	}

	/** Runs the task on the UI thread as soon as it gets to it. */
	public void execute() {
		makePending();
		callOnUIThread(this);
	}

	/** Stops the task from running if it has not yet begun. */
	public void cancel() {
		mCancelled = true;
		synchronized (this) {
			if (mFuture != null) {
				mFuture.cancel(false);
			}
		}
		if (mKey != null) {
			synchronized (PENDING) {
				if (PENDING.get(mKey) == this) {
					PENDING.remove(mKey);
				}
			}
		}
	}

	private void makePending() {
		if (mKey != null) {
			UITask previous;
			synchronized (PENDING) {
				previous = PENDING.put(mKey, this);
			}
			if (previous != null && previous != this) {
				previous.cancel();
			}
		}
	}

	@Override
	public void run() {
		if (mKey != null) {
			synchronized (PENDING) {
				if (PENDING.get(mKey) == this) {
					PENDING.remove(mKey);
				}
			}
		}
		if (!mCancelled) {
			mRunnable.run();
		}
	}

	/** Queues <code>runnable</code> to run on the UI thread and returns at once. */
	public static void callOnUIThread(Runnable runnable) {
		Display display = Display.getDefault();
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	/** Runs <code>runnable</code> on the UI thread and returns once it has run. */
	public static void blockingCallOnUIThread(Runnable runnable) {
		Display display = Display.getDefault();
		if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}
}
