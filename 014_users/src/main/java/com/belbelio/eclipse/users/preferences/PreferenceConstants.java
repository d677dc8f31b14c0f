package com.belbelio.eclipse.users.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

    /**
     * Preference key for whether to display the currently logged in user 
     * details in the status bar
     */
    public static final String SHOW_USER_DETAILS = "showUserInStastusBar"; //$NON-NLS-1$
    
    /**
     * Preference key for whether to cache user email across eclipse sessions
     */
    public static final String USER_EMAIL = "userEmail"; //$NON-NLS-1$
    
    /**
     * Preference key for whether to cache user password across eclipse sessions
     */
    public static final String USER_PASSWORD = "userPassword"; //$NON-NLS-1$
}
