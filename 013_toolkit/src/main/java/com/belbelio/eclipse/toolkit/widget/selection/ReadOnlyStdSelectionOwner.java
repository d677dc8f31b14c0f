package com.belbelio.eclipse.toolkit.widget.selection;

/**
 * Standard selection read-only owner interface.
 */
public interface ReadOnlyStdSelectionOwner {
	/** Provides for retrieving the selectable object at the specified index */
	public Object getSelectableObjectAtIndex(int index);
}
