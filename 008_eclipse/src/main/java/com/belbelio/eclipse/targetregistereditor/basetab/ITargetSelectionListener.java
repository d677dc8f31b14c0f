/*
 * Callback notified with a TargetSelectionEvent when a selection changes.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

public interface ITargetSelectionListener {
	void selectionChanged(TargetSelectionEvent event);
}
