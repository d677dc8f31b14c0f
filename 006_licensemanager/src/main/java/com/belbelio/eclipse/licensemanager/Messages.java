package com.belbelio.eclipse.licensemanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class loads localized messages from a resource bundle.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("MS_SHOULD_BE_FINAL")
public class Messages {

	/**
	 * Fields are public and non-final so loadMessages can assign them by reflection; each field
	 * name is also its bundle key.
	 */
	public static String AppPathLicenseProvider_Description;

	public static String CommunityLicense_TITLE;
	public static String CommunityLicense_UNABLE_DELETE_FILE;
	public static String CommunityLicense_UNABLE_CREATE_LIC_DIR;

	public static String DirectoryProvider_Description;
	public static String DirectoryProvider_FailedToCreateDir;
	public static String DirectoryProvider_FailedToWriteLicense;
	public static String DirectoryProvider_LicenseAlreadyExists;
	public static String DirectoryProvider_FailedToAddLicense;
	public static String DirectoryProvider_FailedToParseServer;
	public static String DirectoryProvider_LicenseDoesNotExist;
	public static String DirectoryProvider_FailedToDeleteLicense;
	public static String DirectoryProvider_FailedToCopyLicense;

	public static String EnvVarLicenseProvider_Description;
	public static String LicenseProvider_NotSet;

	public static String FlexlmrcLicenseProvider_Description;
	public static String FlexlmrcLicenseProvider_FailedToWrite;
	public static String FlexlmrcLicenseProvider_FailedToRead;
	public static String FlexlmrcLicenseProvider_LicenseDoesNotExist;

	public static String LicenseFile_DoesNotExist;
	public static String LicenseFile_IOError;
	public static String LicenseFile_Invalid;
	public static String LicenseFile_Expired;
	public static String LicenseFile_NoFeatures;

	public static String LicenseReader_UnableToAddNoWriters;
	public static String LicenseReader_UnableToDeleteNoWriters;
	public static String LicenseReader_UnableToDeleteDoesNotExist;

	public static String LicenseServer_InvalidPort;
	public static String LicenseServer_InvalidHost;
	public static String LicenseServer_InvalidServer;
	public static String LicenseServer_FailedToConnectToPort;
	public static String LicenseServer_FailedToConnectToPortRange;
	public static String LicenseServer_UnableToConnectToPort;
	public static String LicenseServer_UnableToResolveHost;
	public static String LicenseServer_FailedToResolve;

	public static String LicenseTripleServer_WrongNumberOfServers;

	public static String ConfigFileEntry_CannotCreateDirectory;

	static {
		loadMessages(Messages.class);
	}

	/**
	 * Load localized messages for a given class or enum. Each public field in
	 * the given class will be used to look up that message. If no message is
	 * found, the field is set to null.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "DE_MIGHT_IGNORE" })
	private static void loadMessages(Class<?> clazz) {
		// The bundle name is the lower-cased class name, here
		// com.belbelio.eclipse.licensemanager.messages.
		ResourceBundle rb = ResourceBundle.getBundle(clazz.getName().toLowerCase());
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			// Only public fields are filled; other fields are left untouched.
			if ((f.getModifiers() & Modifier.PUBLIC) == 0) {
				continue;
			}

			String name = f.getName();
			String value = null;
			try {
				value = rb.getString(name);
			} catch (MissingResourceException e) {
				// Ignore
			}
			try {
				// The object argument is ignored for static fields. A key missing from the bundle
				// leaves the field null.
				f.set(clazz, value);
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	private Messages() {
		// No-op
	}

	/**
	 * Convenience method for use with Messages fields which include one or more
	 * string format parameters within the message.
	 *
	 * @param message
	 *            The contents of the message to display
	 * @param args
	 *            Any arguments which will replace "{#}" placemarkers
	 */
	public static String format(String message, Object... args) {
		// Without arguments the message is returned as is, so quotes and braces in it are not
		// interpreted. With arguments MessageFormat rules apply: a literal single quote must be
		// doubled, and a number argument is formatted by locale, so 27000 may show as "27,000";
		// ports are passed as strings for that reason.
		return (args != null && args.length > 0) ? MessageFormat.format(message, args) : message;
	}
}
