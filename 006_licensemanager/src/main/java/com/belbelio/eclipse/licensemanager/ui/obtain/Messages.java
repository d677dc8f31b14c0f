/*
 * Holds the localized texts for the license pages as public static String fields that NLS fills
 * from a resource bundle when the class is first loaded. Pages read the fields directly;
 * EnterUserDetailsPage, for example, uses EnterUserDetailsPage_SignedInAs as a MessageFormat
 * pattern with the user's email as its argument.
 */
package com.belbelio.eclipse.licensemanager.ui.obtain;

import org.eclipse.osgi.util.NLS;

/**
 * Message strings for the license manager dialogs.
 * 
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through this class's loader; the file must sit
	 * under this package path.
	 */
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.licensemanager.ui.obtain.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; every text is reached statically.
	 */
	private Messages() {
	}

	/**
	 * Each field name must match a key in the bundle; renaming a field without renaming its key
	 * leaves that field without its text.
	 */
	public static String SelectHostIdPage_NoHostIdSelected;
	public static String SelectHostIdPage_PageTitle;
	public static String SelectHostIdPage_PageMessage;
	public static String SelectHostIdPage_NoHostIDsFound;
	public static String SelectHostIdPage_ChooseMessage;
	public static String ObtainLicensePage_PageTitle;
	public static String ObtainLicensePage_PageDescription;
	public static String ObtainLicensePage_GenLicMsg;
	public static String ObtainLicensePage_OptEval;
	public static String ObtainLicensePage_SerialOrActivationMsg;
	public static String ObtainLicensePage_OptWebsite;
	public static String ObtainLicensePage_OptHaveLic;
	public static String ObtainLicensePage_OptSerial;
	public static String ObtainLicensePage_OptToolkit;
	public static String ObtainLicensePage_OptCommunity;
	public static String CREATE_LIC_MSG0;
	public static String WebsiteLicensePage_DialogTitle;
	public static String WebsiteLicensePage_DialogMessage;
	public static String WebsiteLicensePage_HostID;
	public static String WebsiteLicensePage_Instruction1;
	public static String WebsiteLicensePage_Instruction2;
	public static String WebsiteLicensePage_Instruction3;
	public static String WebsiteLicensePage_SupportMsg;
	public static String AlreadyHaveLicensePage_PageTitle;
	public static String AlreadyHaveLicensePage_PageMessage;
	public static String EnterUserDetailsPage_PageTitle;
	public static String EnterUserDetailsPage_PageDescription;
	public static String EnterUserDetailsPage_EnterDetails;
	public static String EnterUserDetailsPage_SignedInAs;
	public static String ObtainLicenseWizard_ToolkitLic;
	public static String ObtainLicenseWizard_NoHostIDSelected;
	public static String ObtainLicenseWizard_EVAL_LIC_NAME;
	public static String ObtainLicenseWizard_AddLic;
	/**
	 * Fields must stay public static non-final Strings, since NLS assigns them reflectively in the
	 * static initializer below.
	 */
	public static String ObtainLicensePage_WebServicesUnavailable;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
