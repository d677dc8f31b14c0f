/*
 * Wizard page offering radio choices for how a license is obtained, recording the choice in
 * licenseGenerateMethod, which the wizard reads with getSerial. Update-site mode builds only
 * community and already-have options; otherwise it builds serial (with its entry field),
 * already-have, evaluation and website options. All radios share one listener that runs
 * updateSelection to map the selected button to the enum. Showing the page and every completeness
 * check go through checkService, which queries LicenseService once and caches the reply; when the
 * service is unavailable setVisible disables the automated options and forces the website or
 * community choice.
 */
package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;
import com.belbelio.eclipse.licensemanager.remote.CheckServiceResponse;
import com.belbelio.eclipse.licensemanager.remote.LicenseService;
import com.belbelio.eclipse.licensemanager.ui.components.SerialNumberComposite;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Allows user to choose how the license is to be obtained.
 * Initially checks if any WebServices licensing exists and if not will select
 * opt to use website. WebServices available and will allow the user to select
 * serial number or evaluation.
 */
public class ObtainLicensePage extends WizardPage {

	/**
	 * The wizard branches on this value to decide how the license is produced.
	 */
	public enum LicenseGenType {
		EVAL_LIC, FROM_SERIAL, WEBSITE, ALREADY_HAVE_LIC, COMMUNITY_EDITION
	}

	// UI elements
	private SerialNumberComposite serial;
	/**
	 * Set provisionally in createControl, then overwritten by updateSelection, which setVisible
	 * runs each time the page is shown.
	 */
	private LicenseGenType licenseGenerateMethod;
	/**
	 * Only the buttons for the current mode are created; the rest stay null, so every use is
	 * null-checked.
	 */
	private Button optCommunityLic, optGenerateLic, optFromSerial, optViaWebsite, optAlreadyHaveLic;

	private final boolean isUpdateSite;
	/**
	 * Null until the first checkService call, then reused for the life of the page.
	 */
	private CheckServiceResponse serviceAvaliable;
	private final LicenseService licenseService;

	private Link lblInfoMessage;
	private Label lblInfoIcon;

	/**
	 * Construct the wizard page
	 * 
	 * @param isUpdateSite
	 *            TRUE when installing through update site
	 */
	public ObtainLicensePage(boolean isUpdateSite) {
		super("ObtainLicense"); //$NON-NLS-1$
		this.isUpdateSite = isUpdateSite;
		setTitle(Messages.ObtainLicensePage_PageTitle);
		setDescription(Messages.ObtainLicensePage_PageDescription);
		licenseService = new LicenseService();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		GridData gd;
		if (isUpdateSite) {
			// Community Edition option when installing
			// community edition from update site
			optCommunityLic = new Button(container, SWT.RADIO);
			optCommunityLic.setText(Messages.ObtainLicensePage_OptCommunity);
			// Community is the preselected option in update-site mode.
			optCommunityLic.setSelection(true);
			GridData gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optCommunityLic.setLayoutData(gd1);
			HelpContextIDs.register(optCommunityLic, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_COMMUNTITY_RADIO"); //$NON-NLS-1$
			licenseGenerateMethod = LicenseGenType.COMMUNITY_EDITION;

			// already have a license
			optAlreadyHaveLic = new Button(container, SWT.RADIO);
			optAlreadyHaveLic.setText(Messages.ObtainLicensePage_OptHaveLic);
			optAlreadyHaveLic.setSelection(false);
			gd1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optAlreadyHaveLic.setLayoutData(gd1);
			HelpContextIDs.register(optAlreadyHaveLic, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_ALREADY_HAVE_RADIO"); //$NON-NLS-1$

		} else {
			// serial number before eval
			// option when not installing
			// community edition from
			// update site
			optFromSerial = new Button(container, SWT.RADIO);
			optFromSerial.setText(Messages.ObtainLicensePage_GenLicMsg);
			// Preselected while the serial field below starts disabled; updateSelection enables
			// the field once the page is shown.
			optFromSerial.setSelection(true);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optFromSerial.setLayoutData(gd);
			HelpContextIDs.register(optFromSerial, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_SERIAL_RADIO"); //$NON-NLS-1$

			// serial number control
			serial = new SerialNumberComposite(container, SWT.NULL);
			serial.setEnabled(false);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd.horizontalIndent = 16;
			serial.setLayoutData(gd);
			serial.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Called for its side effect of refreshing the error message; the result is
					// discarded and updateButtons re-queries it.
					isPageComplete();
					getContainer().updateButtons();
				}
			});

			optAlreadyHaveLic = new Button(container, SWT.RADIO);
			optAlreadyHaveLic.setText(Messages.ObtainLicensePage_OptHaveLic);
			optAlreadyHaveLic.setSelection(false);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optAlreadyHaveLic.setLayoutData(gd);
			HelpContextIDs.register(optAlreadyHaveLic, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_ALREADY_HAVE_RADIO"); //$NON-NLS-1$

			// evaluation option
			optGenerateLic = new Button(container, SWT.RADIO);
			optGenerateLic.setText(Messages.ObtainLicensePage_OptEval);
			optGenerateLic.setSelection(false);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optGenerateLic.setLayoutData(gd);
			HelpContextIDs.register(optGenerateLic, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_EVAL_RADIO"); //$NON-NLS-1$
			licenseGenerateMethod = LicenseGenType.EVAL_LIC;

			// create via website option
			optViaWebsite = new Button(container, SWT.RADIO);
			optViaWebsite.setText(Messages.ObtainLicensePage_OptWebsite);
			optViaWebsite.setSelection(false);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			optViaWebsite.setLayoutData(gd);
			HelpContextIDs.register(optViaWebsite, "com.belbelio.eclipse.licensemanager.HELPID_OBTAIN_LIC_PAGE_WEBSITE_RADIO"); //$NON-NLS-1$

		}

		// One listener shared by all radios, so any change of selection funnels through
		// updateSelection.
		Listener radioGroup = new Listener() {
			public void handleEvent(Event event) {
				updateSelection();
			}
		};

		lblInfoIcon = new Label(container, SWT.NULL);
		gd = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		lblInfoIcon.setLayoutData(gd);
		// Icon and message stay hidden until setDetailedErrorMessage supplies text.
		lblInfoIcon.setVisible(false);

		lblInfoMessage = new Link(container, SWT.WRAP);
		lblInfoMessage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the clicked link target with the platform's default handler.
				Program.launch(e.text);
			}
		});
		gd = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		// A width hint lets the wrapping link break long service messages instead of widening the
		// page.
		gd.widthHint = 120;
		lblInfoMessage.setLayoutData(gd);
		lblInfoMessage.setVisible(false);

		// Registration is null-guarded because each mode creates a different subset of radios.
		if (optGenerateLic != null) {
			optGenerateLic.addListener(SWT.Selection, radioGroup);
		}
		if (optFromSerial != null) {
			optFromSerial.addListener(SWT.Selection, radioGroup);
		}
		if (optViaWebsite != null) {
			optViaWebsite.addListener(SWT.Selection, radioGroup);
		}

		if (optAlreadyHaveLic != null) {
			optAlreadyHaveLic.addListener(SWT.Selection, radioGroup);
		}

		if (optCommunityLic != null) {
			optCommunityLic.addListener(SWT.Selection, radioGroup);
		}
	}

	/**
	 * Returns false in serial mode while the serial is empty; otherwise refreshes the service
	 * error through checkService and defers to WizardPage's own completion flag. serial is
	 * non-null whenever optFromSerial is, since both are built in the same branch.
	 */
	@Override
	public boolean isPageComplete() {
		// reset any existing error messages
		setErrorMessage(null);

		// generate via serial is selected so need the serial number
		if (optFromSerial != null && optFromSerial.getSelection()) {
			if (serial.getSerial().length() == 0) {
				return false;
			}
		}

		if (getErrorMessage() == null) {
			checkService();
		}

		return super.isPageComplete();
	}

	public LicenseGenType getLicenseGenerateMethod() {
		return licenseGenerateMethod;
	}

	/**
	 * Valid only in non-update-site mode, the only mode that creates serial.
	 */
	public String getSerial() {
		return serial.getSerial();
	}

	@Override
	public void setVisible(boolean visible) {
		// when shown, check whether licensing via web services is available
		if (visible) {

			// The cached reply means only the first showing contacts the service; later showings
			// reuse its result.
			if (checkService()) {

				// licensing via web services is available
				// Enable all selections
				if (optGenerateLic != null) {
					optGenerateLic.setEnabled(true);
				}

				if (optFromSerial != null) {
					optFromSerial.setEnabled(true);
				}
				setErrorMessage(null);
			} else {
				// licensing via web services is not available
				// select the website option and disable others
				// as no automated licensing is available
				if (optGenerateLic != null) {
					optGenerateLic.setEnabled(false);
					optGenerateLic.setSelection(false);
				}

				if (optFromSerial != null) {
					optFromSerial.setEnabled(false);
					optFromSerial.setSelection(false);
				}

				if (serial != null) {
					serial.setEnabled(false);
					serial.setFocus();
				}

				if (optViaWebsite != null) {
					optViaWebsite.setSelection(true);
					licenseGenerateMethod = LicenseGenType.WEBSITE;
				} else {
					optCommunityLic.setSelection(true);
					licenseGenerateMethod = LicenseGenType.COMMUNITY_EDITION;
				}
			}

			// Syncs licenseGenerateMethod and the serial field's enabled state with whichever
			// radio is now selected.
			updateSelection();
		}
		super.setVisible(visible);
	}

	/**
	 * A non-null message shows the standard error decoration beside the text; null hides both
	 * widgets.
	 */
	private void setDetailedErrorMessage(String message) {
		if (message != null) {
			FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);

			lblInfoIcon.setImage(errorFieldIndicator.getImage());
			lblInfoIcon.setVisible(true);

			lblInfoMessage.setText(message);
			lblInfoMessage.setVisible(true);
		} else {
			lblInfoIcon.setVisible(false);
			lblInfoMessage.setVisible(false);
		}
	}

	/**
	 * Returns the cached success flag, and shows the error only outside update-site mode; for
	 * example, on an update site with a failed reply no error appears, yet setVisible still
	 * switches to the community option.
	 */
	private boolean checkService() {
		// the service is only queried once
		if (serviceAvaliable == null) {
			serviceAvaliable = licenseService.checkService();
		}

		if (!isUpdateSite && !serviceAvaliable.isSucesses()) {
			setErrorMessage(Messages.ObtainLicensePage_WebServicesUnavailable);
			setDetailedErrorMessage(serviceAvaliable.getMessage());
		} else {
			setDetailedErrorMessage(null);
		}

		return serviceAvaliable.isSucesses();
	}

	/**
	 * modifies controls when selected
	 */
	public void updateSelection() {
		if (optGenerateLic != null && optGenerateLic.getSelection()) {
			if (serial != null) {
				serial.setEnabled(false);
			}
			licenseGenerateMethod = LicenseGenType.EVAL_LIC;

		} else if (optFromSerial != null && optFromSerial.getSelection()) {
			if (serial != null) {
				serial.setEnabled(true);
			}
			licenseGenerateMethod = LicenseGenType.FROM_SERIAL;

		} else if (optViaWebsite != null && optViaWebsite.getSelection()) {
			if (serial != null) {
				serial.setEnabled(false);
			}
			licenseGenerateMethod = LicenseGenType.WEBSITE;
		} else if (optAlreadyHaveLic != null && optAlreadyHaveLic.getSelection()) {
			if (serial != null) {
				serial.setEnabled(false);
			}
			licenseGenerateMethod = LicenseGenType.ALREADY_HAVE_LIC;
		} else if (optCommunityLic != null && optCommunityLic.getSelection()) {
			if (serial != null) {
				serial.setEnabled(false);
			}
			licenseGenerateMethod = LicenseGenType.COMMUNITY_EDITION;
		}

		// update wizard buttons
		getWizard().getContainer().updateButtons();
	}

}
