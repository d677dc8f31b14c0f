/*
 * Writes error, warning and info entries to the plugin's Eclipse log, each wrapped in a Status
 * tagged with a fixed plugin id.
 */
package com.belbelio.eclipse.targetregistereditor.importer.share;

import com.belbelio.targetconfigurationeditor.perimporter.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class Log {

	/**
	 * Resolved from the activator once, when the class first loads, and shared by every method.
	 */
	private final static ILog log = Activator.getDefault().getLog();

	//Plugin ID
	private final static String pluginid = "com.belbelio.targetconfigurationeditor.perimporter";

	public static void error(String message, Throwable exception) {
		log.log(new Status(IStatus.ERROR, pluginid, message, exception));
	}
	
	public static void warning(String message, Throwable exception) {
		log.log(new Status(IStatus.WARNING, pluginid, message, exception));
	}
	
	public static void info(String message) {
		log.log(new Status(IStatus.INFO, pluginid, message, null));
	}
}
