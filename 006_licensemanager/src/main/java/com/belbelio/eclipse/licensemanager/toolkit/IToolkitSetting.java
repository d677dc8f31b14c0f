/*
 * Reads and writes the persisted toolkit key; set returns a boolean flag to the caller.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

public interface IToolkitSetting {

	String get() throws ToolkitSelectorException;

	boolean set(String toolkitKey) throws ToolkitSelectorException;

}
