package com.belbelio.eclipse.cdt.asmeditor;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default formatter settings. Tab stops count in tab widths; the mnemonic stop is before the
 * operand stop.
 */
public class AsmEditorPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("allowTabs", false); //$NON-NLS-1$
		store.setDefault("NewLineBeforeLabel", false); //$NON-NLS-1$
		store.setDefault("NewLineAfterLabel", false); //$NON-NLS-1$
		store.setDefault("forceRegisterCase", false); //$NON-NLS-1$
		store.setDefault("forceRegisterCaseCapitalised", true); //$NON-NLS-1$
		store.setDefault("firstTabStop", 2); //$NON-NLS-1$
		store.setDefault("secondTabStop", 4); //$NON-NLS-1$
		store.setDefault("alignComments", true); //$NON-NLS-1$
		store.setDefault("alignCommentsAt", 40); //$NON-NLS-1$
	}
}
