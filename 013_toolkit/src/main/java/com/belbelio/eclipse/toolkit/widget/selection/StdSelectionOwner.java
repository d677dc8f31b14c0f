package com.belbelio.eclipse.toolkit.widget.selection;

/**
 * Standard selection owner interface.
 */
public interface StdSelectionOwner extends ReadOnlyStdSelectionOwner {
	/** Provides notification that the current selection is about to change. */
	public void selectionAboutToChange();

	/** Provides notification that the current selection has changed. */
	public void selectionDidChange();
}
