/*
 * Wizard page that either collects an email and password for a new logon or, when UserManager
 * already has a current user, shows a link naming that user; clicking the link logs off and swaps
 * in the logon fields. Only one of the two widgets lives at a time, and logon is non-null only
 * while the fields are shown, which is what getUser and isUserEntered branch on. Page completion
 * changes only in getUser, which also performs the actual logon.
 */
package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.eclipse.users.LoginException;
import com.belbelio.eclipse.users.User;
import com.belbelio.eclipse.users.UserManager;
import com.belbelio.eclipse.users.ui.UserLogonComposite;

import java.text.MessageFormat;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * User logon details page.
 */
public class EnterUserDetailsPage extends WizardPage {
	private Label lblEnterDetails;
	private UserLogonComposite logon;
	private Link link;
	/**
	 * Shared singleton; whether the page shows fields or the signed-in link is read from its
	 * current user once, when the controls are built.
	 */
	private UserManager userManager = UserManager.getInstance();

	public EnterUserDetailsPage() {
		super("EnterUserDetails");
		setTitle(Messages.EnterUserDetailsPage_PageTitle);
		setDescription(Messages.EnterUserDetailsPage_PageDescription);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		lblEnterDetails = new Label(container, SWT.WRAP);
		lblEnterDetails.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblEnterDetails.setText(Messages.EnterUserDetailsPage_EnterDetails);

		createLogonComponents(container);
	}

	public void createLogonComponents(final Composite container) {

		// Decided only at build time, so a user signing in elsewhere afterwards does not change
		// which widget this page shows.
		if (userManager.getCurrentUser() == null) {
			logon = new UserLogonComposite(container, SWT.NULL);
			logon.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			logon.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// reset error flag
					setErrorMessage(null);
					// Makes the wizard re-query page state so its buttons follow each edit.
					getContainer().updateButtons();
				}
			});
		} else {
			link = new Link(container, SWT.NULL);

			link.setText(MessageFormat.format(Messages.EnterUserDetailsPage_SignedInAs, userManager.getCurrentUser().getEmail()));
			link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// Logging off before building the fields means that, should logon creation
					// fail, getUser cannot fall back to the previous user.
					userManager.logoff();
					link.dispose();
					// Cleared so the disposed widget is not referenced again.
					link = null;
					logon = new UserLogonComposite(container, SWT.NULL);
					logon.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					// The composite is added after the first layout pass, so without this relayout
					// it would not be sized or shown.
					container.layout(true, true);

				}
			});
		}
	}

	/**
	 * With fields shown, returns the logged-on user or null after showing the LoginException text
	 * as the page error; without fields, returns the current user, which may be null.
	 */
	public User getUser() {
		setErrorMessage(null);
		User user = null;
		if (logon != null) {
			try {
				user = userManager.logon(logon.getEmail(), logon.getPassword());
			} catch (LoginException e) {
				setErrorMessage(e.getLocalizedMessage());
			}
		} else {
			user = userManager.getCurrentUser();
		}

		setPageComplete(user != null);
		return user;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			setErrorMessage(null);
		}
		super.setVisible(visible);
	}

	/**
	 * Checks input only and never contacts the manager; for example email "a@b" with password ""
	 * fails the length test and returns false.
	 */
	public boolean isUserEntered() {
		if (logon != null) {

			if (logon.getEmail() == null || logon.getPassword() == null) {
				return false;
			}

			if (logon.getEmail().length() <= 0 || logon.getPassword().length() <= 0) {
				return false;
			}

			return true;
		}
		if (userManager.getCurrentUser() != null) {
			return true;
		}

		return false;
	}

}
