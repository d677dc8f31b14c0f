/*
 * Wizard that offers an extra init call for setting itself up.
 */
package com.belbelio.eclipse.users.ui;

import org.eclipse.jface.wizard.IWizard;

public interface IWizardWithInit extends IWizard {

	void init();
	
}
