/*
 * Registers the defaults of the plug-in's preference store: the status bar user display is off,
 * and the cached email and password are empty strings.
 */
package com.belbelio.eclipse.users.preferences;

import com.belbelio.eclipse.users.UserPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    @Override
    public void initializeDefaultPreferences() {
        // getDefault returns null before start runs and after stop, so this needs the plug-in to
        // be running.
        final IPreferenceStore store = UserPlugin.getDefault().getPreferenceStore();
        store.setDefault(PreferenceConstants.SHOW_USER_DETAILS, false);
        store.setDefault(PreferenceConstants.USER_EMAIL, ""); //$NON-NLS-1$
        store.setDefault(PreferenceConstants.USER_PASSWORD, ""); //$NON-NLS-1$
    }
}
