package com.belbelio.util;

/**
 * Facts about the operating system the JVM runs on.
 */
public class Platform {

	private Platform() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
