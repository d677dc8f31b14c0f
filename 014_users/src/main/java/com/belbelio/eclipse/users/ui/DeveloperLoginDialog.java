/*
 * Shows a login form inside a titled dialog and signs the developer in through the given
 * UserManager when OK is pressed. The OK button is enabled only while both email and password are
 * non-empty, and every edit clears the last error. On OK, the form's own check runs first, then
 * the logon. Success closes the dialog, while a validation message or a LoginException text is
 * shown and the dialog stays open.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.HelpContexIDs;
import com.belbelio.eclipse.users.LoginException;
import com.belbelio.eclipse.users.UserManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the email and password of a developer account and signs it in; stays open with the
 * reason while the account is refused.
 */
public class DeveloperLoginDialog extends TitleAreaDialog {
	private final UserManager userManager;
	/**
	 * Set in createDialogArea, which JFace runs before the button bar is built, so updateButton
	 * can read it from createButtonsForButtonBar on.
	 */
	private UserLogonComposite logon;

	public DeveloperLoginDialog(Shell parentShell, UserManager userManager) {
		super(parentShell);
		this.userManager = userManager;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.DeveloperLoginDialog_title0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.DeveloperLoginDialog_DEV_ACCOUNT_LOGON);
		setMessage(Messages.DeveloperLoginDialog_DEV_ACCOUNT_MSG);
		HelpContexIDs.register(area, HelpContexIDs.DEV_LOGIN_DIALOG);
		logon = new UserLogonComposite(area, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalIndent = 10;
		data.verticalIndent = 10;
		logon.setLayoutData(data);
		logon.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A shown error belongs to the previous attempt, so any edit removes it.
				setErrorMessage(null);
				updateButton();
			}
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Gives the button its first state, since the modify listener only reacts to later edits.
		updateButton();
	}

	private void updateButton() {
		// getButton gives null until the button bar exists.
		if (getButton(IDialogConstants.OK_ID) != null) {
			// For example, email "a@b" with an empty password leaves OK disabled.
			getButton(IDialogConstants.OK_ID).setEnabled(logon.getEmail().length() > 0 && logon.getPassword().length() > 0);
		}
	}

	@Override
	protected void okPressed() {
		// Null means the entered values pass the form's check; otherwise the returned text is
		// shown below.
		String error = logon.getValid();
		if (error == null) {
			try {
				userManager.logon(logon.getEmail(), logon.getPassword());
				// Closes with OK only after logon returned without throwing.
				super.okPressed();
				return;
			} catch (LoginException e) {
				error = e.getLocalizedMessage();
			}
		}
		// Reached with either the form's message or the LoginException's text, and the dialog
		// stays open.
		setErrorMessage(error);
	}
}
