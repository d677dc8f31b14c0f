/*
 * Writes messages to the Eclipse platform log of this plug-in, wrapping each one in a Status with
 * ERROR, WARNING or INFO severity and a fixed plug-in id.
 */
package com.belbelio.eclipse.targetregistereditor.utils;

import com.belbelio.eclipse.targetregistereditor.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Log class for logging to eclipse error log
 * */
public final class Log {

	/**
	 * Fetched once when the class loads, so Activator.getDefault() must already return the running
	 * plug-in before the first Log call.
	 */
	private static final ILog log = Activator.getDefault().getLog();
	private static final String pluginid = "com.belbelio.targetconfigurationeditor.gui";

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
