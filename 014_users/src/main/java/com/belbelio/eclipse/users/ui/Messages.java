/*
 * Holds the translated UI strings of this package as public static fields that NLS fills once,
 * when the class is first loaded. Each field name is looked up as a key in the properties bundle
 * named below, so a field and its key must be renamed together. Some values are patterns used with
 * MessageFormat: UserDetailsTrim_USER takes the signed-in email or the not-signed-in text, and
 * UserLogonComposite_EMAIL_INVALID takes the typed address.
 */
package com.belbelio.eclipse.users.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS looks for locale-specific variants of this name
	 * before falling back to the default file.
	 */
	private static final String BUNDLE_NAME = "com.belbelio.eclipse.users.ui.messages"; //$NON-NLS-1$
	/**
	 * Fields must stay public, static and non-final so NLS can assign them by reflection when the
	 * static block runs.
	 */
	public static String CreateDeveloperAccountDialog_COMPANY;
	public static String CreateDeveloperAccountDialog_COMPANY_NOT_ENTERED;
	public static String CreateDeveloperAccountDialog_CONFIRM_PASSWORD;
	public static String CreateDeveloperAccountDialog_COUNTRY;
	public static String CreateDeveloperAccountDialog_CreateDevAccount;
	public static String CreateDeveloperAccountDialog_DIALOG_MSG;
	public static String CreateDeveloperAccountDialog_DIALOG_TITLE;
	public static String CreateDeveloperAccountDialog_EMAIL_ADDRESS;
	public static String CreateDeveloperAccountDialog_EMAIL_NOT_ENTERED;
	public static String CreateDeveloperAccountDialog_EmailInvalid;
	public static String CreateDeveloperAccountDialog_FetchingData;
	public static String CreateDeveloperAccountDialog_FORNAME;
	public static String CreateDeveloperAccountDialog_FORNAME_NOT_ENTERED;
	public static String CreateDeveloperAccountDialog_NA;
	public static String CreateDeveloperAccountDialog_SURNAME;
	public static String CreateDeveloperAccountDialog_SURNAME_NOT_ENTERED;

	public static String CreateDeveloperAccountDialog_PASSWORD;
	public static String CreateDeveloperAccountDialog_PASSWORD_CONFIRM;
	public static String CreateDeveloperAccountDialog_PASSWORD_NOT_ENTERED;
	public static String CreateDeveloperAccountDialog_PasswordLenError;
	public static String CreateDeveloperAccountDialog_PasswordLowerError;
	public static String CreateDeveloperAccountDialog_PasswordNumberError;
	public static String CreateDeveloperAccountDialog_PasswordsDoNotMatch;
	public static String CreateDeveloperAccountDialog_PasswordUppdateError;
	public static String CreateDeveloperAccountDialog_PHONE_NUM;
	public static String CreateDeveloperAccountDialog_SIGNUP_MSG;
	public static String CreateDeveloperAccountDialog_STATE;
	public static String CreateDeveloperAccountDialog_PHONE_NOT_ENTERED;
	public static String CreateDeveloperAccountDialog_STATE_MUST_SELECT;

	public static String DeveloperDetailsPage_EULA1;
	public static String DeveloperDetailsPage_NO_INDUSTRY_SELECTED;
	public static String DeveloperDetailsPage_PASSWORD_TOOLTIP;
	public static String DeveloperDetailsPage_ReadTerms;

	public static String DeveloperLoginDialog_DEV_ACCOUNT_LOGON;
	public static String DeveloperLoginDialog_DEV_ACCOUNT_MSG;
	public static String DeveloperLoginDialog_title0;

	public static String EulaDialog_Msg;
	public static String EulaDialog_Title;
	public static String EulaDialog_UnableFind;

	public static String ExtraInfoPage_Industry;
	public static String ExtraInfoPage_OS;
	public static String ExtraInfoPage_Processors;

	/**
	 * UserDetailsTrim_USER is formatted with exactly one argument, either an email or
	 * UserDetailsTrim_NOT_SIGNED_IN.
	 */
	public static String UserDetailsTrim_LOGIN;
	public static String UserDetailsTrim_LOGOFF;
	public static String UserDetailsTrim_NOT_SIGNED_IN;
	public static String UserDetailsTrim_REMOVE;
	public static String UserDetailsTrim_USER;
	public static String UserDetailsTrim_USER_DETAILS;

	public static String UserLogonComposite_EMAIL;
	public static String UserLogonComposite_EMAIL_INVALID;
	public static String UserLogonComposite_ForgotPassword;
	public static String UserLogonComposite_PASSWORD;
	public static String UserLogonComposite_QUESTION_DONT_HAVE_ACOUNT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever created.
	 */
	private Messages() {
	}
}
