/*
 * Holds the localized strings for the toolchain preference screens. NLS fills each public static
 * String field from the resource bundle when the class is first loaded, matching each field to the
 * bundle key with the same name.
 */
package com.belbelio.eclipse.build.toolchains.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the properties bundle whose keys must match the field names below.
     */
    private static final String BUNDLE_NAME = "com.belbelio.eclipse.build.toolchains.preferences.messages"; //$NON-NLS-1$
    public static String TARGET;
    public static String TOOLCHAIN_PANEL_TITLE;
    public static String CONFIRM_RESTART_ECLIPSE;
    public static String CONFIRM_RESTART_DIALOG_MESSAGE;
    public static String RESTART;
    public static String NOT_NOW;
    public static String NAME;
    public static String PATH;
    public static String NO_TOOLCHAIN_SELECTED;
    public static String DUPLICATE_TOOLCHAIN;
    public static String UNABLE_SAVE_TOOLCHAIN_DUPLICATE;
    public static String PROBLEM_SAVING_TOOLCHAINS;
    public static String EXCEPTION_WHILE_SAVING_TOOLCHAINS;
    public static String COLUMN_NAME;
    public static String REMOVE_BUTTON;
    public static String ADD_BUTTON;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private because the class only holds static fields.
     */
    private Messages()
    {
    }
}
