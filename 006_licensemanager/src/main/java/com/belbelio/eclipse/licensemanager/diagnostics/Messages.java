package com.belbelio.eclipse.licensemanager.diagnostics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the translatable string resources
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("MS_SHOULD_BE_FINAL")
public class Messages {
    public static String Diagnostics_SystemInformation;
    public static String Diagnostics_OSName;
    public static String Diagnostics_JavaVersion;
    public static String Diagnostics_PATH;

    public static String Diagnostics_ProductInformation;
    public static String Diagnostics_ProductVersion;
    public static String Diagnostics_ProductBuildNumber;
    public static String Diagnostics_ProductBuildDate;

    public static String Diagnostics_SelectedToolkit;
    public static String Diagnostics_SelectedToolkitNone;
    public static String Diagnostics_SelectedToolkitUnknown;
    public static String Diagnostics_ToolkitEnvVar;
    public static String Diagnostics_ToolkitSysProp;
    public static String Diagnostics_NotSet;

    public static String Diagnostics_HostIDs;
    public static String Diagnostics_LicenseLocations;

    static {
        // Properly initialise Strings
        loadMessages(Messages.class);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DE_MIGHT_IGNORE")
    private static void loadMessages(Class<?> clazz) {
        // The bundle name is the lower-cased class name,
        // com.belbelio.eclipse.licensemanager.diagnostics.messages; if no such bundle exists getBundle
        // throws and class initialisation fails.
        ResourceBundle bundle = ResourceBundle.getBundle(clazz.getName().toLowerCase());
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // Only public fields are filled, so a non-public field declared here is left untouched
            // by the loader.
            if ((field.getModifiers() & Modifier.PUBLIC) == 0)
                continue;
            String name = field.getName();
            String value = null;
            try {
                // A key missing from the bundle leaves the field null rather than failing.
                value = bundle.getString(name);
            }
            catch (MissingResourceException e) {
                // Missing key; the value will then remain null.
            }
            try {
                // The fields are static, so the object argument is ignored; any failure to set a
                // field is swallowed and the field stays null.
                field.set(clazz, value);
            }
            catch (Exception e) {
                // Ignored; non-fatal
            }
        }
    }

    /**
      * Prevents instantiation
      */
    @SuppressWarnings("nls")
    private Messages() {
    }

    /**
     * Formats the message supplied using the arguments supplied.
     *
     * @param message raw message
     * @param args to be used by the message formatter
     *
     * @return formatted message
     */
    public static String format(String message, Object... args) {
        // With no arguments the message is returned untouched, so quotes and braces in it are not
        // interpreted; with arguments MessageFormat rules apply, e.g. a pattern "{0} items" with 3
        // gives "3 items".
        return (args != null && args.length > 0) ? MessageFormat.format(message, args) : message;
    }
}
