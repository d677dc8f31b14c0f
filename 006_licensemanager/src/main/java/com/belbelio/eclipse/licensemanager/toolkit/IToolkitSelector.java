/*
 * Reports the current toolkit choice and applies a new one, both returning a ToolkitSelection.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

public interface IToolkitSelector {

	ToolkitSelection getToolkitSelection() throws ToolkitSelectorException;

	ToolkitSelection selectToolkit(Toolkit toolkit) throws ToolkitSelectorException;

}
