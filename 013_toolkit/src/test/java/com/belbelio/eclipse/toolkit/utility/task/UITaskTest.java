/*
 * Checks three things: of two tasks scheduled under one key, only the later one runs; an unkeyed
 * task started with execute runs on the display's thread; and a task cancelled before its delay
 * ends never runs.
 */
package com.belbelio.eclipse.toolkit.utility.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class UITaskTest {

	@Test
	void onlyTheLastTaskOfAKeyRunsOnTheUIThread() {
		Display display = Display.getDefault();
		List<String> ran = new ArrayList<String>();
		String key = Task.getNextUniqueKey();

		new UITask(() -> ran.add("first"), key).schedule(50, TimeUnit.MILLISECONDS);
		new UITask(() -> ran.add("second"), key).schedule(50, TimeUnit.MILLISECONDS);
		new UITask(() -> ran.add("unkeyed " + (Display.getCurrent() == display)), null).execute();
		UITask cancelled = new UITask(() -> ran.add("cancelled"), null);
		cancelled.schedule(10, TimeUnit.MILLISECONDS);
		cancelled.cancel();

		// The event loop is pumped until a 500 ms timer fires, which outlasts the 50 ms delays, so
		// the queued runnables are dispatched before the list is checked.
		boolean[] done = { false };
		display.timerExec(500, () -> done[0] = true);
		while (!done[0]) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		assertEquals("[unkeyed true, second]", ran.toString());
	}
}
