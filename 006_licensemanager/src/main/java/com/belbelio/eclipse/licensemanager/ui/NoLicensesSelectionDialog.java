/*
 * Asks the user, in a title-area dialog, whether to install a community license or use their own,
 * and records the choice in a field that callers read with useCommunityLicense after the dialog
 * closes. The dialog area holds two radio buttons, each with an indented explanation, plus a link
 * under the first that opens a web page in the system browser. createContents and createButtonBar
 * let the base class build its widgets first, then replace the title, message, window text and
 * button labels.
 */
package com.belbelio.eclipse.licensemanager.ui;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class NoLicensesSelectionDialog extends TitleAreaDialog {

	/**
	 * Starts true to match the community radio button, which is pre-selected, so pressing Continue
	 * without touching the radios reports the community choice.
	 */
	private boolean installCommunity = true;

	public NoLicensesSelectionDialog(Shell parentShell) {
		super(parentShell);
		// Adds resizing and primary-modal behaviour to the base style, which blocks input to the
		// parent shell while the dialog is open.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		setMessage(Messages.NoLicensesSelectionDialog_NO_REGISTERED_LICENSE);
		setTitle(Messages.NoLicensesSelectionDialog_INSTALL_A_LIC);
		getShell().setText(Messages.NoLicensesFoundDialog_Title);
		return control;
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create so that the contents control exists for the help registration.
		HelpContextIDs.register(getContents(), "com.belbelio.eclipse.licensemanager.NoLicensesSelectionDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));

		Button optInstallCommunity = new Button(composite, SWT.RADIO);
		optInstallCommunity.setSelection(true);
		optInstallCommunity.setText(Messages.NoLicensesSelectionDialog_INSTALL_COMMUNITY_LIC);
		optInstallCommunity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				installCommunity = true;
			}
		});

		Label lblInstallAFree = new Label(composite, SWT.WRAP);
		GridData gd_lblInstallAFree = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		gd_lblInstallAFree.horizontalIndent = 25;
		lblInstallAFree.setLayoutData(gd_lblInstallAFree);
		lblInstallAFree.setText(Messages.NoLicensesSelectionDialog_INSTALL_FREE_LIC);

		// Program.launch hands the address to the operating system's default handler; its return
		// value is ignored, so a failure to open shows nothing.
		final Link cmdLink = new Link(composite, SWT.NONE);
		final GridData gd_link = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_link.horizontalIndent = 25;
		cmdLink.setLayoutData(gd_link);
		cmdLink.setText(MessageFormat.format("<a>{0}</a>", Messages.NoLicensesSelectionDialog_FIND_OUT_MORE));
		cmdLink.setToolTipText("http://www.vendor.example/community");
		cmdLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Program.launch("http://www.vendor.example/community");
			}
		});

		Button optUseMyOwn = new Button(composite, SWT.RADIO);
		optUseMyOwn.setText(Messages.NoLicensesSelectionDialog_USE_OWN);
		optUseMyOwn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				installCommunity = false;
			}
		});

		Label lblUseLicMsg = new Label(composite, SWT.WRAP);
		GridData gd_lblUseTheArm = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		gd_lblUseTheArm.horizontalIndent = 25;
		lblUseLicMsg.setLayoutData(gd_lblUseTheArm);
		lblUseLicMsg.setText(Messages.NoLicensesSelectionDialog_USE_LIC_MANAGER);

		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// Must follow super.createButtonBar, which creates the OK and Cancel buttons; the Cancel
		// button reuses the Ignore label from NoLicensesFoundDialog.
		getButton(IDialogConstants.OK_ID).setText(Messages.NoLicensesSelectionDialog_Continue);
		getButton(IDialogConstants.CANCEL_ID).setText(Messages.NoLicensesFoundDialog_IgnoreButton);
		return buttonBar;
	}


	/**
	 * Reads a plain field, so it stays valid after the dialog's widgets are disposed. It does not
	 * say whether the user pressed Continue or Ignore; callers get that from open().
	 */
	public boolean useCommunityLicense() {
		return installCommunity;
	}
}
