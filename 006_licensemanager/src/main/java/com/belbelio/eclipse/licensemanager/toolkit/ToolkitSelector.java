/*
 * Joins the toolkit database, the filter and the persisted setting: it looks up the stored key
 * among all toolkits, filters them to the available set, auto-selects, and writes the setting only
 * when the choice changed. The filtered set is cached in availableToolkits by getToolkitSelection,
 * and selectToolkit reuses it, computing it only when no earlier call has done so.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

import java.util.Set;

public class ToolkitSelector implements IToolkitSelector {

	private final IToolkitDatabase database;
	private final IToolkitFilter filter;
	private final IToolkitSetting setting;

	private Set<Toolkit> availableToolkits;

	ToolkitSelector(final IToolkitDatabase database, final IToolkitFilter filter, final IToolkitSetting setting) {
		this.database = database;
		this.filter = filter;
		this.setting = setting;
	}

	@Override
	public ToolkitSelection getToolkitSelection() throws ToolkitSelectorException {
		// The stored key is looked up in the unfiltered database, so a stored toolkit that is no
		// longer available is still found and then rejected by autoSelectToolkit.
		Toolkit toolkit = getSelectedToolkit();
		availableToolkits = getAvailableToolkits();
		toolkit = autoSelectToolkit(availableToolkits, toolkit);
		boolean applied = true;
		if (toolkit == null) {
			applied = toolkitSelectionChanged(null);
		} else if (!toolkit.getKey().equals(setting.get())) {
			applied = toolkitSelectionChanged(toolkit);
		}
		return new ToolkitSelection(toolkit, availableToolkits, applied);
	}
	
	@Override
	public ToolkitSelection selectToolkit(final Toolkit toolkit) throws ToolkitSelectorException {
		// The toolkit passed in is written as given, whether or not it is in the available set.
		if (availableToolkits == null) {
			availableToolkits = getAvailableToolkits();
		}
		final boolean applied = toolkitSelectionChanged(toolkit);
		return new ToolkitSelection(toolkit, availableToolkits, applied);
	}
	
	private Toolkit getSelectedToolkit() throws ToolkitSelectorException {
		try {
			final String key = setting.get();
			for (final Toolkit toolkit : database.getToolkits()) {
				// A null stored key never equals a toolkit key, since Toolkit turns null keys into
				// "", so null is returned.
				if (toolkit.getKey().equals(key)) {
					return toolkit;
				}
			}
			return null;
		} catch (final DatabaseException e) {
			throw new ToolkitSelectorException(e.getLocalizedMessage(), e);
		}
	}

	private Set<Toolkit> getAvailableToolkits() throws ToolkitSelectorException {
		try {
			return filter.filter(database.getToolkits());
		} catch (final DatabaseException e) {
			throw new ToolkitSelectorException(e.getLocalizedMessage(), e);
		}
	}

	private boolean toolkitSelectionChanged(final Toolkit toolkit) throws ToolkitSelectorException {
		return setting.set((toolkit == null) ? null : toolkit.getKey());
	}

	private Toolkit autoSelectToolkit(final Set<Toolkit> available, final Toolkit selected) {
		// With stored toolkit X missing from available {Y}, Y is chosen; with available {Y, Z} the
		// result is null and the setting gets cleared.
		if (available.contains(selected)) {
			return selected;
		}
		final int size = available.size();
		return (size == 1) ? available.iterator().next() : null;
	}

}
