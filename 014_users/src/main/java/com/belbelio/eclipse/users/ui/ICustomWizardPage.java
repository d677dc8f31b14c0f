/*
 * Wizard page that can report whether its input is valid, with a flag saying whether errors should
 * be shown.
 */
package com.belbelio.eclipse.users.ui;

import org.eclipse.jface.wizard.IWizardPage;

public interface ICustomWizardPage extends IWizardPage {

	boolean isValid(boolean showErrors);
	
}
