/*
 * Defines Eclipse help context IDs, each built from PREFIX plus a fixed suffix. register attaches
 * one of them to an SWT control through the workbench help system.
 */
package com.belbelio.eclipse.licensemanager;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HelpContextIDs {
	
	/**
	 * Every ID starts with this prefix, so changing it changes every ID the help system looks up.
	 */
	public static final String PREFIX = "com.belbelio.eclipse.licensemanager."; //$NON-NLS-1$
	
	public static final String HELPID_LICENSE_MANAGER_DIALOG = PREFIX + "LicenseManagerDialog"; //$NON-NLS-1$
	public static final String HELPID_NO_LICENSES_SELECTION_DIALOG = PREFIX + "NoLicensesSelectionDialog"; //$NON-NLS-1$
	
	/**
	 * The suffixes are used exactly as written, including their spelling, because each full string
	 * is the key the help system looks up.
	 */
	public static final String HELPID_HOST_ID_COMBO = PREFIX + "HELPID_HOST_ID_COMBO"; //$NON-NLS-1$
	public static final String HELPID_SERIAL_NUMBER_TEXTFIELD = PREFIX + "HELPID_SERIAL_NUMBER_TEXTFIELD"; //$NON-NLS-1$
	
	public static final String HELPID_ALREADY_HAVE_LICENSE_FILE_RADIO = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_FILE_RADIO"; //$NON-NLS-1$
	public static final String HELPID_ALREADY_HAVE_LICENSE_FILE_TEXTFIELD = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_FILE_TEXTFIELD"; //$NON-NLS-1$
	public static final String HELPID_ALREADY_HAVE_LICENSE_FILE_BROWSE_BUTTON = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_FILE_BROWSE_BUTTON"; //$NON-NLS-1$
	public static final String HELPID_ALREADY_HAVE_LICENSE_SERVER_RADIO = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_SERVER_RADIO"; //$NON-NLS-1$
	public static final String HELPID_ALREADY_HAVE_LICENSE_SERVER_HOST_TEXTFIELD = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_SERVER_HOST_TEXTFIELD"; //$NON-NLS-1$
	public static final String HELPID_ALREADY_HAVE_LICENSE_SERVER_PORT_TEXTFIELD = PREFIX + "HELPID_ALREADY_HAVE_LICENSE_SERVER_PORT_TEXTFIELD"; //$NON-NLS-1$
	
	public static final String HELPID_OBTAIN_LIC_PAGE_COMMUNTITY_RADIO = PREFIX + "HELPID_OBTAIN_LIC_PAGE_COMMUNTITY_RADIO"; //$NON-NLS-1$
	public static final String HELPID_OBTAIN_LIC_PAGE_EVAL_RADIO = PREFIX + "HELPID_OBTAIN_LIC_PAGE_EVAL_RADIO"; //$NON-NLS-1$
	public static final String HELPID_OBTAIN_LIC_PAGE_SERIAL_RADIO = PREFIX + "HELPID_OBTAIN_LIC_PAGE_SERIAL_RADIO"; //$NON-NLS-1$
	public static final String HELPID_OBTAIN_LIC_PAGE_WEBSITE_RADIO = PREFIX + "HELPID_OBTAIN_LIC_PAGE_WEBSITE_RADIO"; //$NON-NLS-1$
	public static final String HELPID_OBTAIN_LIC_PAGE_ALREADY_HAVE_RADIO = PREFIX + "HELPID_OBTAIN_LIC_PAGE_ALREADY_HAVE_RADIO"; //$NON-NLS-1$
	
	public static final String HELPID_WEBSITE_LIC_PAGE = PREFIX + "HELPID_WEBSITE_LIC_PAGE"; //$NON-NLS-1$
	public static final String HELPID_WEBSITE_LIC_PAGE_HOSTID_TEXTFIELD = PREFIX + "HELPID_WEBSITE_LIC_PAGE_HOSTID_TEXTFIELD"; //$NON-NLS-1$

	/**
	 * Needs a running workbench, since PlatformUI.getWorkbench fails without one; call it once per
	 * control after the control is created.
	 */
	public static void register(Control control, String id) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, id);
	}
}
