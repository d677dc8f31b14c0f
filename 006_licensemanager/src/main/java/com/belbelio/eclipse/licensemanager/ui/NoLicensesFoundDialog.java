/*
 * Shows an information message box with an Ignore button and a button to open the license manager,
 * with the second as the default; the constants are the indexes open() returns for each button,
 * matching their order in the array.
 */
package com.belbelio.eclipse.licensemanager.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class NoLicensesFoundDialog extends MessageDialog {

	public static final int IGNORE_BUTTON_NUMBER = 0;
	public static final int OPEN_DIALOG_BUTTON_NUMBER = 1;

	public NoLicensesFoundDialog(Shell parentShell) {
		super(parentShell,
				Messages.NoLicensesFoundDialog_Title,
				null,
				Messages.NoLicensesFoundDialog_Message,
				MessageDialog.INFORMATION,
				new String[]{
					Messages.NoLicensesFoundDialog_IgnoreButton,
					Messages.NoLicensesFoundDialog_OpenLicenseManagerDialogButton
				},
				OPEN_DIALOG_BUTTON_NUMBER);
	}
}
