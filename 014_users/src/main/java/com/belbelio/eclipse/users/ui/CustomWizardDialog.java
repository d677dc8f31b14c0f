package com.belbelio.eclipse.users.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that runs the wizard's init once its controls exist and moves on to the next page
 * only when the current page validates.
 */
public class CustomWizardDialog extends WizardDialog {

	public CustomWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	public void create() {
		super.create();
		if (getWizard() instanceof IWizardWithInit) {
			((IWizardWithInit) getWizard()).init();
		}
	}

	@Override
	protected void nextPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof ICustomWizardPage && !((ICustomWizardPage) page).isValid(true)) {
			return;
		}
		super.nextPressed();
	}
}
