package com.belbelio.eclipse.users;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Contains help context IDs used in eclipse context help
 * 
 * Note: Context help ids used in this plug-in must be prefixed with the
 * plug-in ID
 */
public class HelpContexIDs {
    
    /**
     * The trailing dot separates the plug-in ID from the local name, so every ID below has the
     * form "<plug-in ID>.<name>". This meets the prefix rule in the class comment.
     */
    public static final String PREFIX = UserPlugin.PLUGIN_ID+"."; //$NON-NLS-1$

    /**
     * The user login email textfield
     */
    public static final String USER_LOGIN_EMAIL_TEXTFIELD = PREFIX+"UserLoginEmailTextfield"; //$NON-NLS-1$
    /**
     * The user login password textfield
     */
    public static final String USER_LOGIN_EMAIL_PASSWORD = PREFIX+"USER_LOGIN_EMAIL_PASSWORD"; //$NON-NLS-1$
    /**
     * The forgot password hyperlink
     */
    public static final String USER_LOGIN_FORGOT_PASSWORD_LINK = PREFIX+"USER_LOGIN_FORGOT_PASSWORD_LINK"; //$NON-NLS-1$
    /**
     * The sign up hyperlink
     */
    public static final String USER_LOGIN_REGISTER_LINK = PREFIX+"USER_LOGIN_REGISTER_LINK"; //$NON-NLS-1$
    /**
     * The developer account properties dialog
     */
    public static final String DEV_LOGIN_DIALOG = PREFIX+"DEV_LOGIN_DIALOG"; //$NON-NLS-1$
    /**
     * The developer account email textfield
     */
    public static final String CREATE_DEV_ACCOUNT_EMAIL_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_EMAIL_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account password textfield
     */
    public static final String CREATE_DEV_ACCOUNT_PASSWORD_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_PASSWORD_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account confirm password textfield
     */
    public static final String CREATE_DEV_ACCOUNT_PASSWORD_CONFIRM_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_PASSWORD_CONFIRM_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account first name textfield
     */
    public static final String CREATE_DEV_ACCOUNT_FORNAME_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_FORNAME_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account surname textfield
     */
    public static final String CREATE_DEV_ACCOUNT_SURNAME_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_SURNAME_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account company name textfield
     */
    public static final String CREATE_DEV_ACCOUNT_COMPANY_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_COMPANY_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account country combobox
     */
    public static final String CREATE_DEV_ACCOUNT_COUNTRY_COMBO = PREFIX+"CREATE_DEV_ACCOUNT_COUNTRY_COMBO"; //$NON-NLS-1$
    /**
     * The developer account newsletter option
     */
    public static final String CREATE_DEV_ACCOUNT_NEWSLETTER_OPTION = PREFIX+"CREATE_DEV_ACCOUNT_NEWSLETTER_OPTION"; //$NON-NLS-1$
    /**
     * The developer account phone textfield
     */
    public static final String CREATE_DEV_ACCOUNT_PHONE_TEXTFIELD = PREFIX+"CREATE_DEV_ACCOUNT_PHONE_TEXTFIELD"; //$NON-NLS-1$
    /**
     * The developer account industry combobox
     */
    public static final String CREATE_DEV_ACCOUNT_INDUSTRY_COMBO = PREFIX+"CREATE_DEV_ACCOUNT_INDUSTRY_COMBO"; //$NON-NLS-1$
    /**
     * The developer account core selection
     */
    public static final String CREATE_DEV_ACCOUNT_CORES = PREFIX+"CREATE_DEV_ACCOUNT_CORES"; //$NON-NLS-1$
    /**
     * The developer account preferred Operating Systems selection
     */
    public static final String CREATE_DEV_ACCOUNT_OS = PREFIX+"CREATE_DEV_ACCOUNT_OS"; //$NON-NLS-1$
    /**
     * The developer account state combobox
     */
    public static final String CREATE_DEV_ACCOUNT_STATE_COMBO = PREFIX+"CREATE_DEV_ACCOUNT_STATE_COMBO"; //$NON-NLS-1$
    /**
     * The developer account preferences page
     */
    public static final String DEV_ACCOUNT_PREF_PAGE = PREFIX+"DEV_ACCOUNT_PREF_PAGE"; //$NON-NLS-1$
    
    /**
     * Maps the specified widget id to the given help context text
     * @param widget the widget to bind to
     * @param contexId the hlp context text
     */
    public static void register(Control widget, String contexId){
        // PlatformUI.getWorkbench throws IllegalStateException if no workbench is running, so only
        // call this from UI code. The widget then shows the help context whose ID is exactly this
        // string. Changing the text after PREFIX in any constant above changes which context that
        // widget resolves to.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(widget, contexId);
    }
}
