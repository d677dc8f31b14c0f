/*
 * Checked exception for selection failures; its only constructor takes both a message and a cause.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

public class ToolkitSelectorException extends Exception {
	public ToolkitSelectorException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
