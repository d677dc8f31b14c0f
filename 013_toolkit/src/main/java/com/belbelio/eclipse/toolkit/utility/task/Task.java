package com.belbelio.eclipse.toolkit.utility.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the toolkit's tasks; hands out the keys that tell tasks apart.
 */
public abstract class Task {
	private static final AtomicLong NEXT_KEY = new AtomicLong();

	/**
	 * @return a key no other call returns, for tasks where only the latest one of a kind may wait
	 */
	public static String getNextUniqueKey() {
		return "Task-" + NEXT_KEY.incrementAndGet(); //$NON-NLS-1$
	}
}
