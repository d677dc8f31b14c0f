/*
 * Result of a selection call: the chosen toolkit (possibly null), the filtered toolkit set, and
 * the flag returned when the choice was written, or true when nothing had to be written.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Set;

public class ToolkitSelection {

	private final Toolkit selected;
	private final Set<Toolkit> available;
	private final boolean applied;

	ToolkitSelection(final Toolkit selected, final Set<Toolkit> available, final boolean applied) {
		this.selected = selected;
		this.available = available;
		this.applied = applied;
	}

	public Toolkit getSelectedToolkit() {
		return selected;
	}

	public Set<Toolkit> getAvailableToolkits() {
		return available;
	}

	public boolean isApplied() {
		return applied;
	}

}
