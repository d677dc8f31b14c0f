/*
 * Implemented by components that can supply an IActionBars instance to callers.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.ui.IActionBars;

public interface HasActionBars {
	IActionBars getActionBars();
}
