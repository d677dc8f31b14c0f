package com.belbelio.eclipse.targetregistereditor.exporter.share;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Warning dialog with OK and Cancel. open() returns Window.OK only when OK is pressed.
 */
public class WarningDialog extends MessageDialog {

	public WarningDialog(Shell parentShell, String message) {
		super(parentShell, Messages.getString("WarningDialog.Title"), null, message, MessageDialog.WARNING,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
	}
}
