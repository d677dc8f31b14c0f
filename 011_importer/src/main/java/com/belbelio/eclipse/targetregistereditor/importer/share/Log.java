package com.belbelio.eclipse.targetregistereditor.importer.share;

import com.belbelio.eclipse.targetregistereditor.importer.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/**
 * Class to output log
 */
public final class Log {

	/**
	 * The logger is resolved when this class is first loaded, so the plugin's Activator must
	 * already be started by then.
	 */
	private static final ILog log = Activator.getDefault().getLog();
	/**
	 * Every status written by the methods below is tagged with this id.
	 */
	private static final String pluginid = "com.belbelio.targetconfigurationeditor.bcdimporter";

	/**
	 * Output error log
	 * 
	 * @param message
	 *            Error message
	 * @param exception
	 *            Error Exception Object
	 */
	public static void error(String message, Throwable exception)
	{
		log.log(new Status(Status.ERROR, pluginid, message, exception));
	}
	
	/**
	 * Output warning log
	 * 
	 * @param message
	 *            Warning message
	 * @param exception
	 *            Warning Exception Object
	 */
	public static void warning(String message, Throwable exception)
	{
		log.log(new Status(Status.WARNING, pluginid, message, exception));
	}

	/**
	 * Output infomation log
	 * 
	 * @param message
	 *            Information message
	 */
	public static void info(String message)
	{
		// Info entries never carry an exception.
		log.log(new Status(Status.INFO, pluginid, message, null));
	}
}
