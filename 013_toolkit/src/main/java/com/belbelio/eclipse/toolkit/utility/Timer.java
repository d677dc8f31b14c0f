/*
 * Measures elapsed wall-clock and monotonic time for named sections, keeping started timers in a
 * shared static map keyed by id. start records both clocks and registers the timer, replacing any
 * earlier one with the same id; checkpoint stamps a stop time but leaves the timer registered,
 * while end stamps it and removes it. An unknown id yields a fresh unregistered timer whose zero
 * times make toString report it as not started.
 */
package com.belbelio.eclipse.toolkit.utility;

import java.util.HashMap;

public class Timer {
	/**
	 * Holds only timers between start and end; checkpoint reads from it without removing, end
	 * removes.
	 */
	private static HashMap<String, Timer> mTimers = new HashMap<String, Timer>();
	private String mId;
	private String mDescription;
	private long mStart;
	private long mStop;
	private long mStartNanos;
	private long mStopNanos;
	
	private Timer(String id, String description) {
		mId = id;
		mDescription = description;
	}
	
	public static Timer start(String id, String description) {
		Timer timer = new Timer(id, description);
		timer.mStart = System.currentTimeMillis();
		timer.mStartNanos = System.nanoTime();
		mTimers.put(id, timer);
		return timer;
	}

	public static Timer start(String id) {
		return start(id, id);
	}
	
	public static Timer checkpoint(String id) {
		Timer timer = mTimers.get(id);
		if (timer != null) {
			timer.mStop = System.currentTimeMillis();
			timer.mStopNanos = System.nanoTime();
		}
		else {
			timer = new Timer(id, id);
		}
		return timer;
	}

	public static Timer end(String id) {
		Timer timer = mTimers.remove(id);
		if (timer != null) {
			timer.mStop = System.currentTimeMillis();
			timer.mStopNanos = System.nanoTime();
		}
		else {
			timer = new Timer(id, id);
		}
		return timer;
	}
	
	public static void clear() {
		mTimers.clear();
	}

	public String toString() {
		// Zero start and stop marks the placeholders built by checkpoint and end for unknown ids,
		// since start always stamps a nonzero currentTimeMillis.
		if (mStart == 0 && mStop == 0) {
			return mId + ": Not Started";
		}
		else if (mStop == 0) {
			return mId + ": Running";
		}
		else {
			// Both clocks are reported together: millis from the wall clock, nanos from
			// System.nanoTime.
			long millis = mStop - mStart;
			long nanos = mStopNanos - mStartNanos;
			return mDescription + ": " + millis + " millis (" + nanos + " nanos)";
		}
	}
	
	public long nanos() {
		if (mStart == 0 && mStop == 0) {
			return 0;
		}
		else {
			return mStopNanos - mStartNanos;
		}
	}
	
	public long millis() {
		if (mStart == 0 && mStop == 0) {
			return 0;
		}
		else {
			return mStop - mStart;
		}
	}
}
