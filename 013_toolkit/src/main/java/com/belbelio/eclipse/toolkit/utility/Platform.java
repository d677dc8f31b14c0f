package com.belbelio.eclipse.toolkit.utility;

import org.eclipse.swt.SWT;

/**
 * Answers which operating system the toolkit runs on.
 */
public class Platform {
	private static final String OS = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$

	public static boolean isWindows() {
		return OS.startsWith("windows"); //$NON-NLS-1$
	}

	public static boolean isMacintosh() {
		return OS.startsWith("mac"); //$NON-NLS-1$
	}

	public static boolean isLinux() {
		return OS.startsWith("linux"); //$NON-NLS-1$
	}

	/**
	 * The modifier that adds to or toggles a selection: Command on the Macintosh, Ctrl elsewhere.
	 */
	public static int getCommandKey() {
		return SWT.MOD1;
	}
}
