/*
 * Builds a two-column email and password form with links to recover a password and to register.
 * The register link runs the account wizard modally and copies any email and password it produces
 * into the fields. Callers read and write the fields through the accessors, listen to edits
 * through addModifyListener, and call getValid, which returns null when the email passes or a
 * formatted message when it does not.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.HelpContexIDs;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class UserLogonComposite extends Composite {
	private Text txtPassword;
	private Text txtEmail;

	public UserLogonComposite(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		GridLayout gridLayout = new GridLayout(2, false);
		// Zero margins let the form line up with whatever container holds it.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		Label lblEmail = new Label(this, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText(Messages.UserLogonComposite_EMAIL);

		txtEmail = new Text(this, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		HelpContexIDs.register(txtEmail, "com.belbelio.eclipse.users.UserLoginEmailTextfield"); //$NON-NLS-1$

		Label lblPassword = new Label(this, SWT.NONE);
		lblPassword.setText(Messages.UserLogonComposite_PASSWORD);

		txtPassword = new Text(this, SWT.PASSWORD | SWT.BORDER);
		// Only the password field grabs horizontal space; the email field shares that column and
		// fills the same width.
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		HelpContexIDs.register(txtPassword, "com.belbelio.eclipse.users.USER_LOGIN_EMAIL_PASSWORD"); //$NON-NLS-1$

		Link cmdForgotpassword = new Link(this, SWT.WRAP);
		cmdForgotpassword.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		cmdForgotpassword.setText(Messages.UserLogonComposite_ForgotPassword);
		cmdForgotpassword.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The link opens a fixed address in the system's default browser.
				Program.launch("https://accounts.vendor.example/recoverpassword.php"); //$NON-NLS-1$
			}
		});
		HelpContexIDs.register(cmdForgotpassword, "com.belbelio.eclipse.users.USER_LOGIN_FORGOT_PASSWORD_LINK"); //$NON-NLS-1$

		// Register dev account Button
		Link cmdRegister = new Link(this, SWT.WRAP);
		cmdRegister.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		cmdRegister.setText(Messages.UserLogonComposite_QUESTION_DONT_HAVE_ACOUNT);
		cmdRegister.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				CreateDeveloperAccountWizard wizard = new CreateDeveloperAccountWizard();
				CustomWizardDialog dialog = new CustomWizardDialog(getShell(), wizard);
				// open blocks until the wizard closes, so the getters below read its final values;
				// the null checks keep null from reaching setText, which SWT Text rejects.
				dialog.open();
				if (wizard.getEmail() != null) {
					txtEmail.setText(wizard.getEmail());
				}

				if (wizard.getPassword() != null) {
					txtPassword.setText(wizard.getPassword());
				}

			}
		});
		HelpContexIDs.register(cmdRegister, "com.belbelio.eclipse.users.USER_LOGIN_REGISTER_LINK"); //$NON-NLS-1$
	}

	public void setPassword(String password) {
		txtPassword.setText(password);
	}

	public String getPassword() {
		return txtPassword.getText();
	}

	public void setEmail(String email) {
		txtEmail.setText(email);
	}

	public String getEmail() {
		return txtEmail.getText();
	}

	/**
	 * Accepts text that contains exactly one '@' anywhere: "a@b" and even "@" return null, while
	 * "ab" and "a@b@c" return the formatted message.
	 */
	public String getValid() {
		int pos = txtEmail.getText().indexOf('@');
		if (pos == -1) {
			return MessageFormat.format(Messages.UserLogonComposite_EMAIL_INVALID, txtEmail.getText());
		}
		// Searches only after the first '@', so any hit means a second one.
		if (txtEmail.getText().indexOf('@', pos + 1) != -1) {
			return MessageFormat.format(Messages.UserLogonComposite_EMAIL_INVALID, txtEmail.getText());
		}
		return null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the two text fields change state; both links stay usable.
		txtEmail.setEnabled(enabled);
		txtPassword.setEnabled(enabled);
	}

	public void addModifyListener(ModifyListener modifyListener) {
		// The same listener goes on both fields, so an edit in either one reaches it.
		txtEmail.addModifyListener(modifyListener);
		txtPassword.addModifyListener(modifyListener);

	}
}
