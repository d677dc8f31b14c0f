/*
 * Registers DS5 mode as the default validation mode in the plug-in's preference store, under the
 * key TREPreference reads and writes, so the store returns it until a user value is set.
 */
package com.belbelio.eclipse.targetregistereditor.preference;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class TREPreferenceInitializer extends AbstractPreferenceInitializer{
	



	public TREPreferenceInitializer() {
		super();

	}

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store=Activator.getDefault().getPreferenceStore();
		initalizeDefaultValues(store);

	}
	private void initalizeDefaultValues(IPreferenceStore store){
		store.setDefault(TREPreference.Key_Validation,ValidationMode.DS5Mode.name());
	}

}
