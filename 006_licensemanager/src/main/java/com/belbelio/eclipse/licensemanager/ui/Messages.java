/*
 * Holds the plug-in's user-interface strings as public static fields, filled from a resource
 * bundle when the class is first initialized. The static initializer hands the class to
 * loadMessages. loadMessages reflects over the declared fields and gives each public one the
 * bundle entry whose key equals the field's name, or null when no such entry exists. Callers read
 * the fields directly and pass parameterised ones through format to substitute their placeholders.
 * No instance can be created, and all state lives in the static fields.
 */
package com.belbelio.eclipse.licensemanager.ui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The fields cannot be final because loadMessages writes them by reflection after declaration.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("MS_SHOULD_BE_FINAL")
public class Messages {
	/**
	 * Each field name is also its bundle key. Renaming a field or adding one needs a matching key
	 * in the bundle; otherwise the field stays null and nothing reports it.
	 */
	public static String AddLicenseDialog_Add;
	public static String AddLicenseDialog_BrowseButton;
	public static String AddLicenseDialog_FileLabel;
	public static String AddLicenseDialog_HostLabel;
	public static String AddLicenseDialog_LicenseCommunityRadio;
	public static String AddLicenseDialog_LicenseCommunityLabel;
	public static String AddLicenseDialog_LicenseFileRadio;
	public static String AddLicenseDialog_LicenseFileTooltip;
	public static String AddLicenseDialog_LicenseServerHostnameTooltip;
	public static String AddLicenseDialog_LicenseServerPortTooltip;
	public static String AddLicenseDialog_LicenseServerRadio;
	public static String AddLicenseDialog_OpenFileDialogMessage;
	public static String AddLicenseDialog_PortLabel;
	public static String AddLicenseDialog_SubTitle;
	public static String AddLicenseDialog_Title;
	public static String DeleteLicenseDialog_Question;
	public static String DeleteLicenseDialog_Title;
	public static String DeleteLicenseDialog_DeleteButton;
	public static String DeleteLicenseDialog_CancelButton;
	public static String LicenseManagerController_FailedToAdd;
	public static String LicenseManagerController_FailedToDelete;
	public static String LicenseManagerController_FailedToGetToolkitSelection;
	public static String LicenseManagerController_FailedToSelectToolkit;
	public static String LicenseManagerDialog_Title;
	public static String LicenseManagerDialog_SubTitle;
	public static String LicenseManagerDialog_ConfigTab;
	public static String LicenseManagerDialog_DiagTab;
	public static String LicenseManagerDialog_DiagInstructions;
	public static String LicenseManagerDialog_DiagCopyToClipboard;
	public static String LicenseManagerDialog_Instructions;
	public static String LicenseManagerDialog_NoLicenses;
	public static String LicenseManagerDialog_AddLicense;
	public static String LicenseManagerDialog_DeleteLicense;
	public static String LicenseManagerDialog_Close;
	public static String LicenseManagerDialog_LicenseIsValid;
	public static String LicenseManagerDialog_WarningsExist;
	public static String LicenseManagerDialog_ToolkitLabel;
	public static String LicenseManagerDialog_NoSelectedToolkit;
	public static String LicenseManagerDialog_NoAvailableToolkit;
	public static String LicenseManagerDialog_ToolkitInstructions;
	public static String NoLicensesFoundDialog_IgnoreButton;
	public static String NoLicensesFoundDialog_Message;
	public static String NoLicensesFoundDialog_OpenLicenseManagerDialogButton;
	public static String NoLicensesFoundDialog_Title;
	public static String ObtainLicenseDialog_Title;
	public static String ObtainLicenseDialog_SubTitle;
	public static String ObtainLicenseDialog_Instructions;
	public static String ObtainLicenseDialog_Description;
	public static String ObtainLicenseDialog_HostId;
	public static String ObtainLicenseDialog_NoHostIdsFound;
	public static String ObtainLicenseDialog_CopyHostIdToClipboard;
	public static String ObtainLicenseDialog_Close;
	public static String ObtainLicenseDialog_Step1;
	public static String ObtainLicenseDialog_Instr1;
	public static String ObtainLicenseDialog_Step2;
	public static String ObtainLicenseDialog_Instr2;
	public static String ObtainLicenseDialog_Step3;
	public static String ObtainLicenseDialog_Instr3;
	public static String ObtainLicenseDialog_IfYouHaveProblems;
	public static String RestartDialog_Title;
	public static String RestartDialog_Message;
	public static String RestartDialog_RestartEclipse;
	public static String RestartDialog_NotNow;
	public static String NoLicensesSelectionDialog_Continue;
	public static String NoLicensesSelectionDialog_FIND_OUT_MORE;
	public static String NoLicensesSelectionDialog_INSTALL_A_LIC;
	public static String NoLicensesSelectionDialog_INSTALL_COMMUNITY_LIC;
	public static String NoLicensesSelectionDialog_INSTALL_FREE_LIC;
	public static String NoLicensesSelectionDialog_NO_REGISTERED_LICENSE;
	public static String NoLicensesSelectionDialog_USE_LIC_MANAGER;
	public static String NoLicensesSelectionDialog_USE_OWN;
	public static String VersionContributionItem_DEFAULT_PRODUCT_NAME;
	public static String VersionContributionItem_ABOUT_DS_5;
	public static String VersionContributionItem_INSTALLATION_TYPE;
	public static String VersionContributionItem_VERSION;
	public static String VersionContributionItem_BUILD_NUMBER;
	public static String VersionContributionItem_TOOLKIT;
	public static String VersionContributionItem_UNKNOWN_OS;
	public static String VersionContributionItem_UNKNOWN_ARCH;
	public static String VersionContributionItem_JVM_INFO;
	public static String VersionContributionItem_UNKNOWN_JVM;
	public static String VersionContributionItem_UNKNOWN_JVM_VERSION;

	static {
		// Runs once, on first access to the class, so every field is assigned before a caller can
		// read it.
		loadMessages(Messages.class);
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("DE_MIGHT_IGNORE")
	private static void loadMessages(Class<?> clazz) {
		// The base name is the lowercased class name,
		// "com.belbelio.eclipse.licensemanager.ui.messages". If no bundle is found, getBundle throws
		// and class initialization fails.
		ResourceBundle bundle = ResourceBundle.getBundle(clazz.getName().toLowerCase());

		// getDeclaredFields returns only fields declared in this class, not inherited ones, so
		// every string must be declared here.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			// Only public fields are filled; a non-public field would be skipped and keep its own
			// initial value.
			if ((field.getModifiers() & Modifier.PUBLIC) == 0)
				continue;

			// get key from resource bundle
			String name= field.getName();
			String value = null;
			try {
				// A missing key throws MissingResourceException. It is swallowed, so one absent
				// entry leaves just that field null instead of failing the whole class.
				value = bundle.getString(name);
			} catch (MissingResourceException e) {
				// keep 'value' at null
			}

			// set value into field
			try {
				// For a static field the first argument of Field.set is ignored, so passing the
				// Class object works. A failure here leaves the field at its default null.
				field.set(clazz, value);
			} catch (Exception e) {
				// ignore errors
			}
		}
	}

	private Messages() {
	}

	/**
	 * Returns the pattern untouched when no arguments are given, so a message without placeholders
	 * keeps its apostrophes and braces literal. With arguments, MessageFormat substitutes them:
	 * format("{0} of {1}", 2, 5) gives "2 of 5". Inside MessageFormat a single apostrophe starts
	 * quoted text, so the same pattern can render differently depending on whether arguments are
	 * passed.
	 */
	public static String format(String message, Object... arguments) {
		return (arguments == null || arguments.length <= 0) ? message : MessageFormat.format(message, arguments);
	}
}
