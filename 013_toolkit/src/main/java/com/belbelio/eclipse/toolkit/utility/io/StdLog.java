package com.belbelio.eclipse.toolkit.utility.io;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes a message to a plug-in's log, or to standard error when there is no plug-in.
 */
public class StdLog {

	public static void log(int severity, Plugin plugin, String message, Throwable exception) {
		if (plugin != null) {
			String id = plugin.getBundle().getSymbolicName();
			plugin.getLog().log(new Status(severity, id, message == null ? "" : message, exception)); //$NON-NLS-1$
		} else {
			System.err.println(message);
			if (exception != null) {
				exception.printStackTrace();
			}
		}
	}
}
