/*
 * Holds the page texts for the wizard as public static strings. The static block calls
 * NLS.initializeMessages, which assigns each field the value whose key matches its name in the
 * bundle named by BUNDLE_NAME; keys without a field are ignored, and the other wizard classes read
 * the fields directly.
 */
package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Class created to utilize externalized localizations.
 * 
 * 
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file, resolved through this class's class loader.
	 */
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.build.toolchains.preferences.wizard.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle; fields without a key get a placeholder
	 * message from NLS.
	 */
	public static String EDIT_TOOLCHAIN_INFO;
	public static String FAMILY;
	public static String MINOR_VERSION_ERROR;
	public static String PATCH_VERSION_ERROR;
	public static String SELECT_TOOLCHAIN_PATH;
	public static String PATH_TO_TOOLCHAIN_BINARIES;
	public static String BROWSE_BUTTON;
	public static String PATH_MESSAGE;
	public static String PATH_ERROR;
	public static String LINK_MESSAGE;
	public static String TARGET;
	public static String VERSION_MAJOR;
	public static String VERSION_MINOR;
	public static String VERSION_PATCH;
	public static String VERSION_BUILD;
	public static String ADD_NEW_TOOLCHAIN;
	public static String ATTEMPTING_AUTODISCOVER;
	public static String DUPLICATE_TOOLCHAIN;
	public static String MUST_CHOOSE_FAMILY;
	public static String MAJOR_VERSION_ERROR;
	public static String DISCOVERED_TOOLCHAIN_INFO;
	public static String TOOLCHAIN_DISCOVERED_FROM;
	public static String IS_A_DUPLICATE;
	public static String TOOLCHAIN;
	public static String WAS_DISCOVERED_FROM;
	public static String TOOLCHAIN_CONFIRM;
	public static String UNABLE_TO_DETECT_FROM;
	public static String MANUAL_MESSAGE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor so the class is never instantiated; it is used only through its static
	 * fields.
	 */
	private Messages() {
	}
}
