/*
 * Collects and checks the details for a new developer account on a wizard page laid out as label
 * and input pairs. createControl builds the widgets, and initPage must run after it, because it
 * fills the country and state combos from the web service. getCountry and getState use the combo
 * index on the arrays initPage stored, so combo items and array elements must stay in the same
 * order. Every edit clears the error message and makes the container re-evaluate its buttons.
 * isValid runs the checks in a fixed order and reports only the first one that fails.
 */
package com.belbelio.eclipse.users.ui;

import com.belbelio.eclipse.users.HelpContexIDs;
import com.belbelio.eclipse.users.remote.RemoteCountry;
import com.belbelio.eclipse.users.remote.RemoteState;
import com.belbelio.eclipse.users.remote.UserService;
import com.belbelio.webapis.client.RemoteAPIException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page of the account details: email, password, name, company, country, state, phone,
 * industry and newsletter sign-up. The country and state lists come from the web service.
 */
public class DeveloperDetailsPage extends WizardPage implements ICustomWizardPage {
	/** Shortest password the page accepts */
	private static final int MIN_PASSWORD_LENGTH = 8;
	/**
	 * These are the fixed items of the industry combo; getIndustry returns the text of the chosen
	 * one.
	 */
	private static final String[] INDUSTRIES = { "Automotive", "Consumer Electronics", "Education", "Industrial", "Medical", "Networking", "Semiconductor", "Other" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final UserService service;
	/**
	 * Both arrays start empty, so initPage's loops still work when a service call fails before it
	 * assigns them.
	 */
	private RemoteCountry[] countries = new RemoteCountry[0];
	private RemoteState[] states = new RemoteState[0];

	private Text txtEmail;
	private Text txtPassword;
	private Text txtConfirmPassword;
	private Text txtForname;
	private Text txtSurname;
	private Text txtCompany;
	private Combo cboCountry;
	private Combo cboState;
	private Text txtPhone;
	private Combo cboIndustry;
	private Button optNewsletter;

	public DeveloperDetailsPage(UserService service) {
		super("DeveloperDetailsPage"); //$NON-NLS-1$
		this.service = service;
		setTitle(Messages.CreateDeveloperAccountDialog_DIALOG_TITLE);
		setDescription(Messages.CreateDeveloperAccountDialog_DIALOG_MSG);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// There are two columns: each label sits in the first, and its input fills the second.
		container.setLayout(new GridLayout(2, false));

		txtEmail = createText(container, Messages.CreateDeveloperAccountDialog_EMAIL_ADDRESS, SWT.BORDER, HelpContexIDs.CREATE_DEV_ACCOUNT_EMAIL_TEXTFIELD);
		txtPassword = createText(container, Messages.CreateDeveloperAccountDialog_PASSWORD, SWT.BORDER | SWT.PASSWORD, HelpContexIDs.CREATE_DEV_ACCOUNT_PASSWORD_TEXTFIELD);
		txtPassword.setToolTipText(Messages.DeveloperDetailsPage_PASSWORD_TOOLTIP);
		txtConfirmPassword = createText(container, Messages.CreateDeveloperAccountDialog_CONFIRM_PASSWORD, SWT.BORDER | SWT.PASSWORD, HelpContexIDs.CREATE_DEV_ACCOUNT_PASSWORD_CONFIRM_TEXTFIELD);
		txtForname = createText(container, Messages.CreateDeveloperAccountDialog_FORNAME, SWT.BORDER, HelpContexIDs.CREATE_DEV_ACCOUNT_FORNAME_TEXTFIELD);
		txtSurname = createText(container, Messages.CreateDeveloperAccountDialog_SURNAME, SWT.BORDER, HelpContexIDs.CREATE_DEV_ACCOUNT_SURNAME_TEXTFIELD);
		txtCompany = createText(container, Messages.CreateDeveloperAccountDialog_COMPANY, SWT.BORDER, HelpContexIDs.CREATE_DEV_ACCOUNT_COMPANY_TEXTFIELD);
		cboCountry = createCombo(container, Messages.CreateDeveloperAccountDialog_COUNTRY, HelpContexIDs.CREATE_DEV_ACCOUNT_COUNTRY_COMBO);
		cboState = createCombo(container, Messages.CreateDeveloperAccountDialog_STATE, HelpContexIDs.CREATE_DEV_ACCOUNT_STATE_COMBO);
		txtPhone = createText(container, Messages.CreateDeveloperAccountDialog_PHONE_NUM, SWT.BORDER, HelpContexIDs.CREATE_DEV_ACCOUNT_PHONE_TEXTFIELD);
		cboIndustry = createCombo(container, Messages.ExtraInfoPage_Industry, HelpContexIDs.CREATE_DEV_ACCOUNT_INDUSTRY_COMBO);
		cboIndustry.setItems(INDUSTRIES);

		optNewsletter = new Button(container, SWT.CHECK);
		// The check box spans both columns because it carries its own text and has no label.
		optNewsletter.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		optNewsletter.setText(Messages.CreateDeveloperAccountDialog_SIGNUP_MSG);
		HelpContexIDs.register(optNewsletter, HelpContexIDs.CREATE_DEV_ACCOUNT_NEWSLETTER_OPTION);
	}

	private Text createText(Composite container, String label, int style, String helpId) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				// updateButtons makes the wizard dialog ask again whether the page is complete, so
				// the Next and Finish buttons follow the input.
				getContainer().updateButtons();
			}
		});
		HelpContexIDs.register(text, helpId);
		return text;
	}

	private Combo createCombo(Composite container, String label, String helpId) {
		new Label(container, SWT.NONE).setText(label);
		// The combo is read-only, so only listed items can be chosen, and the selection index
		// always points at a real item.
		Combo combo = new Combo(container, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				getContainer().updateButtons();
			}
		});
		HelpContexIDs.register(combo, helpId);
		return combo;
	}

	/**
	 * Fetches the country and state lists from the web service and fills the combos.
	 */
	public void initPage(IProgressMonitor monitor) {
		// There are two units of work, one per service call.
		monitor.beginTask(Messages.CreateDeveloperAccountDialog_FetchingData, 2);
		try {
			countries = service.listCountries();
			monitor.worked(1);
			states = service.listStates();
			monitor.worked(1);
		} catch (RemoteAPIException e) {
			// If listCountries fails, listStates is never called. The error is shown, and whatever
			// arrays are held (the empty defaults on a first call) still fill the combos.
			setErrorMessage(e.getLocalizedMessage());
		}
		// Items are added after any already there, while the getters map combo index i to array
		// element i, so the combos must start empty.
		for (RemoteCountry country : countries) {
			cboCountry.add(country.getName());
		}
		// Country gets a default choice, but state stays unselected, so findError rejects the page
		// until the user picks a state.
		if (countries.length > 0) {
			cboCountry.select(0);
		}
		for (RemoteState state : states) {
			cboState.add(state.getName());
		}
		monitor.done();
	}

	@Override
	public boolean isValid(boolean showErrors) {
		String error = findError();
		if (showErrors) {
			// With showErrors false, the page only answers and any shown message stays.
			// CustomWizardDialog's Next calls isValid(true).
			setErrorMessage(error);
		}
		return error == null;
	}

	private String findError() {
		String email = getEmailAddress();
		if (email.length() == 0) {
			return Messages.CreateDeveloperAccountDialog_EMAIL_NOT_ENTERED;
		}
		int at = email.indexOf('@');
		// The email needs exactly one @, neither first nor last: "a@b" passes, while "@b", "a@"
		// and "a@b@c" fail.
		if (at <= 0 || at != email.lastIndexOf('@') || at == email.length() - 1) {
			return Messages.CreateDeveloperAccountDialog_EmailInvalid;
		}
		String password = getPassword();
		if (password.length() == 0) {
			return Messages.CreateDeveloperAccountDialog_PASSWORD_NOT_ENTERED;
		}
		if (password.length() < MIN_PASSWORD_LENGTH) {
			return Messages.CreateDeveloperAccountDialog_PasswordLenError;
		}
		// matches needs the whole string to match, hence the .* on each side. "Passw0rd" passes
		// the lowercase, uppercase and digit checks, while "password1" fails the uppercase one.
		if (!password.matches(".*\\p{Ll}.*")) { //$NON-NLS-1$
			return Messages.CreateDeveloperAccountDialog_PasswordLowerError;
		}
		if (!password.matches(".*\\p{Lu}.*")) { //$NON-NLS-1$
			return Messages.CreateDeveloperAccountDialog_PasswordUppdateError;
		}
		if (!password.matches(".*\\d.*")) { //$NON-NLS-1$
			return Messages.CreateDeveloperAccountDialog_PasswordNumberError;
		}
		// The password is compared untrimmed, so a trailing space in only one field counts as a
		// mismatch.
		if (!password.equals(txtConfirmPassword.getText())) {
			return Messages.CreateDeveloperAccountDialog_PasswordsDoNotMatch;
		}
		if (getForname().length() == 0) {
			return Messages.CreateDeveloperAccountDialog_FORNAME_NOT_ENTERED;
		}
		if (getSurname().length() == 0) {
			return Messages.CreateDeveloperAccountDialog_SURNAME_NOT_ENTERED;
		}
		if (getCompany().length() == 0) {
			return Messages.CreateDeveloperAccountDialog_COMPANY_NOT_ENTERED;
		}
		// Country is not checked; initPage preselects its first entry whenever the list is
		// non-empty.
		if (getState() == null) {
			return Messages.CreateDeveloperAccountDialog_STATE_MUST_SELECT;
		}
		if (getPhoneNumber().length() == 0) {
			return Messages.CreateDeveloperAccountDialog_PHONE_NOT_ENTERED;
		}
		if (getIndustry() == null) {
			return Messages.DeveloperDetailsPage_NO_INDUSTRY_SELECTED;
		}
		return null;
	}

	public String getEmailAddress() {
		// The text is trimmed, so a field of only spaces counts as empty in findError.
		return txtEmail.getText().trim();
	}

	public String getPassword() {
		// The password is not trimmed: spaces count toward the minimum length and must match the
		// confirmation exactly.
		return txtPassword.getText();
	}

	public String getForname() {
		return txtForname.getText().trim();
	}

	public String getSurname() {
		return txtSurname.getText().trim();
	}

	public String getCompany() {
		return txtCompany.getText().trim();
	}

	public RemoteCountry getCountry() {
		int index = cboCountry.getSelectionIndex();
		// The combo index is used directly on the array that initPage filled in the same order.
		return index < 0 ? null : countries[index];
	}

	public RemoteState getState() {
		int index = cboState.getSelectionIndex();
		return index < 0 ? null : states[index];
	}

	public String getPhoneNumber() {
		return txtPhone.getText().trim();
	}

	public String getIndustry() {
		int index = cboIndustry.getSelectionIndex();
		return index < 0 ? null : cboIndustry.getItem(index);
	}

	public boolean isSignedUpToNewsletter() {
		return optNewsletter.getSelection();
	}
}
