package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface used to get the alternate group
 * to shift focus to
 */
public interface AlternateFocus {
	/**
	 * Get the composite to shift focus to or null
	 * @return the composite to receive focus
	 */
	Composite getAlternateFocusParent();
}
