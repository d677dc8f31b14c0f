package com.belbelio.eclipse.licensemanager.ui.obtain;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;
import com.belbelio.eclipse.licensemanager.ILicense;
import com.belbelio.eclipse.licensemanager.InvalidLicenseException;
import com.belbelio.eclipse.licensemanager.LicenseFile;
import com.belbelio.eclipse.licensemanager.LicenseServer;
import com.belbelio.eclipse.licensemanager.ui.HostnameContentProposalProvider;
import com.belbelio.eclipse.licensemanager.ui.IAddLicenseDialog;
import com.belbelio.eclipse.licensemanager.ui.InputVerifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI component which contains a license file text field and a license server hostname:port pair.
 * <p>
 * To uniquely identify a license server the server hostname and port are both required, therefore
 * the license server section has two text fields.<br>
 * The license file can be set directly, or chosen from a file browser.
 * </p>
 */
public class AlreadyHaveLicensePage extends WizardPage {
	/**
	 * Pixel margin that indents each area's fields under its radio button.
	 */
	private static final int RADIO_INDENT = 16;
	
	private IAddLicenseDialog.ModifyListener modifyListener;
	
	// UI components
	private Button licFileRadio;
	private Label licFileLabel;
	private Text licFileText;
	private Button licBrowseButton;

	private Button licServerRadio;
	private Label licServerHostLabel;
	private Text licServerHostText;
	private Label licServerPortLabel;
	private Text licServerPortText;

	private final List<ILicense> licenses;
	/**
	 * Set only by a successful validation pass and reset to null at the start of each pass.
	 * getLicense therefore returns null while input is empty or invalid.
	 */
	private ILicense lastKnownLicense;
	
	public AlreadyHaveLicensePage() {
		super("AlreadyHaveLicensePage"); //$NON-NLS-1$
		setMessage(Messages.AlreadyHaveLicensePage_PageMessage);
		setTitle(Messages.AlreadyHaveLicensePage_PageTitle);
		
		licenses = new ArrayList<ILicense>();
	}
	
	public IAddLicenseDialog.LicenseType getLicenseType() {
		// Anything but the file radio being selected counts as Server, including neither being
		// selected.
		if (licFileRadio.getSelection()) {
			return IAddLicenseDialog.LicenseType.File;
		} else {
			return IAddLicenseDialog.LicenseType.Server;
		}
	}
	
	@Override
	public void createControl(final Composite parent) {
		// Next and Finish stay disabled until a validation pass finds the input valid.
		setPageComplete(false);
		
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));
		
		createLicenseFileArea(container);
		createLicenseServerArea(container);

		setLicenseType(IAddLicenseDialog.LicenseType.File);
		
		// Assigned only after all controls exist, which is why every widget listener checks it for
		// null.
		modifyListener = new IAddLicenseDialog.ModifyListener() {
			@Override
			public void handleEvent() {
				// Handle case where user typed port@hostname instead of hostname
				String host = getHostname();
				// Example: "27000@lichost" becomes hostname "lichost" and port "27000".
				// setHostname and setPort each fire a modify listener, so this method runs again
				// nested. The nested run finds no '@' in the hostname.
				String[] parts = host.split("@"); //$NON-NLS-1$
				if(parts.length > 1) {
					AlreadyHaveLicensePage.this.setHostname(parts[1]);
					AlreadyHaveLicensePage.this.setPort(parts[0]);
				}
				
				String overallError = null;
				boolean isValid = true;
				
				lastKnownLicense = null;
				
				// What's the current license file / server option?
				final IAddLicenseDialog.LicenseType licType = getLicenseType();
				setLicenseType(licType); // Ensures controls are correctly enabled or disabled
				if (licType == IAddLicenseDialog.LicenseType.File) {
					final String file = getLicenseFile();
					// An empty path makes the page incomplete but shows no error, so an untouched
					// field is not flagged.
					if (file.length() == 0) {
						setLicenseFileError(null);
						isValid = false;
					} else {
						try {
							ILicense license = new LicenseFile(null, file);
							license.validateSyntax();
							AlreadyHaveLicensePage.this.setLicenseFileError(null);
							AlreadyHaveLicensePage.this.lastKnownLicense = license;
						} catch (InvalidLicenseException e) {
							overallError = e.getLocalizedMessage();
							AlreadyHaveLicensePage.this.setLicenseFileError(e.getLocalizedMessage());
							isValid = false;
						}
					}
					// Server field decorations are cleared so errors from the other mode do not
					// linger on disabled fields.
					AlreadyHaveLicensePage.this.setHostnameError(null);
					AlreadyHaveLicensePage.this.setPortError(null);
				} else if (licType == IAddLicenseDialog.LicenseType.Server) {
					final String hostname = getHostname();
					// An empty hostname blocks completion without showing an error.
					if (hostname.length() == 0) {
						AlreadyHaveLicensePage.this.setHostnameError(null);
						isValid = false;
					} else {
						try {
							// Need to prepend '@' here as a validation technicality
							new LicenseServer(null, "@" + hostname).validateSyntax(); //$NON-NLS-1$
							AlreadyHaveLicensePage.this.setHostnameError(null);
						} catch (InvalidLicenseException e) {
							overallError = e.getLocalizedMessage();
							AlreadyHaveLicensePage.this.setHostnameError(e.getLocalizedMessage());
							isValid = false;
						}
					}
					
					final String port = getPort();
					// An empty port is accepted. The license is then built as "@hostname", the
					// same form validated above.
					if (port.length() == 0) {
						AlreadyHaveLicensePage.this.setPortError(null);
					} else {
						try {
							// Need to append hostname as port@hostname is a whole hostname
							new LicenseServer(null, port + "@license.example").validateSyntax(); //$NON-NLS-1$
							AlreadyHaveLicensePage.this.setPortError(null);
						} catch (InvalidLicenseException e) {
							// When hostname and port both fail, the port message replaces the
							// hostname one as the page error.
							overallError = e.getLocalizedMessage();
							AlreadyHaveLicensePage.this.setPortError(e.getLocalizedMessage());
							isValid = false;
						}
					}
					
					if (isValid) { // pointless if error state
						// Example: port "27000" and hostname "lichost" give "27000@lichost".
						AlreadyHaveLicensePage.this.lastKnownLicense = new LicenseServer(null, port + "@" + hostname); //$NON-NLS-1$
					}
					
					// The file field decoration is cleared for the same reason as in the file
					// branch.
					AlreadyHaveLicensePage.this.setLicenseFileError(null);
				} else {
					throw new UnsupportedOperationException("License type not supported: " + licType); //$NON-NLS-1$
				}
			
				// A null error clears the page message. Page completion follows isValid alone.
				AlreadyHaveLicensePage.this.setOverallError(overallError);
				AlreadyHaveLicensePage.this.setPageComplete(isValid);
			}
		};
	}
	
	/**
	 * Enables and disables controls depending on the type of license to be selected.
	 */
	public void setLicenseType(IAddLicenseDialog.LicenseType licType) {
		// Radio selection is set here as well as enablement, so calling this programmatically also
		// switches the visible choice.
		if (licType == IAddLicenseDialog.LicenseType.File) {
			setLicenseFileControlsEnabled(true);
			setLicenseServerControlsEnabled(false);
		} else if (licType == IAddLicenseDialog.LicenseType.Server) {
			setLicenseFileControlsEnabled(false);
			setLicenseServerControlsEnabled(true);
		} else {
			throw new UnsupportedOperationException("License type not supported: " + licType); //$NON-NLS-1$
		}
	}
	
	/**
	 * Enables and disables the license file controls, and ensures that the license file radio button
	 * is selected.
	 * @param enabled Should the license file controls be enabled?
	 */
	private void setLicenseFileControlsEnabled(boolean enabled) {
		licFileRadio.setSelection(enabled);
		licFileLabel.setEnabled(enabled);
		licFileText.setEnabled(enabled);
		licBrowseButton.setEnabled(enabled);
	}
	
	/**
	 * Enables and disables the license server controls, and ensures that the license server radio button
	 * is selected.
	 * @param enabled Should the license server controls be enabled?
	 */
	private void setLicenseServerControlsEnabled(boolean enabled) {
		licServerRadio.setSelection(enabled);
		licServerHostLabel.setEnabled(enabled);
		licServerHostText.setEnabled(enabled);
		licServerPortLabel.setEnabled(enabled);
		licServerPortText.setEnabled(enabled);
	}
	
	private void createLicenseFileArea(Composite parent) {
		// Both radios share one parent, so SWT keeps only one of them selected.
		licFileRadio = new Button(parent, SWT.RADIO);
		licFileRadio.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_LicenseFileRadio);
		licFileRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				licFileText.setFocus();
				if (modifyListener != null) {
					modifyListener.handleEvent();
				}
			}
		});

		HelpContextIDs.register(licFileRadio, "com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_FILE_RADIO"); //$NON-NLS-1$

		Composite licFileComposite = new Composite(parent, SWT.NONE);
		licFileComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout licFileLayout = new GridLayout(3, false);
		licFileLayout.marginLeft = RADIO_INDENT;
		licFileLayout.marginRight = RADIO_INDENT;
		licFileComposite.setLayout(licFileLayout);

		licFileLabel = new Label(licFileComposite, SWT.NULL);
		licFileLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		licFileLabel.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_FileLabel);

		licFileText = new Text(licFileComposite, SWT.BORDER);
		licFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		licFileText.setFocus();
		licFileText.setToolTipText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_LicenseFileTooltip);
		licFileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (modifyListener != null) {
					modifyListener.handleEvent();
				}
			}
		});
		HelpContextIDs.register(licFileText, "com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_FILE_TEXTFIELD"); //$NON-NLS-1$
		
		licBrowseButton = new Button(licFileComposite, SWT.PUSH);
		GridData licBrowseButtonLayout = new GridData();

		// Indents by one and a half decoration widths so the error decoration at the text field's
		// right edge does not overlap the button.
		int horizontalIndent = (int) (1.5 * FieldDecorationRegistry.getDefault()
				.getMaximumDecorationWidth());
		licBrowseButtonLayout.horizontalIndent = horizontalIndent;
		licBrowseButton.setLayoutData(licBrowseButtonLayout);
		licBrowseButton.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_BrowseButton);

		HelpContextIDs.register(licBrowseButton,
				"com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_FILE_BROWSE_BUTTON"); //$NON-NLS-1$
		licBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
				// Each pattern pairs by index with a name in extNames. A ';' joins several
				// patterns into one filter.
				String[] ext = { "*.lic;*.dat", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setFilterExtensions(ext);
				String[] extNames = { "License Files (*.lic;*.dat)", "Any File (*.*)" }; //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setFilterNames(extNames);
				// The dialog opens on whatever path the field already holds.
				dialog.setFileName(licFileText.getText());
				dialog.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_OpenFileDialogMessage);
				// Cancelling returns null and leaves the field unchanged. A chosen path fires the
				// modify listener and is validated.
				String path = dialog.open();
				if (path != null)
					licFileText.setText(path);
			}
		});
	}
	
	private void createLicenseServerArea(Composite parent) {
		licServerRadio = new Button(parent, SWT.RADIO);
		licServerRadio.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_LicenseServerRadio);
		licServerRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				licServerHostText.setFocus();
				if (modifyListener != null) {
					modifyListener.handleEvent();
				}
			}
		});
		HelpContextIDs.register(licServerRadio, "com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_SERVER_RADIO"); //$NON-NLS-1$

		Composite licServerComposite = new Composite(parent, SWT.NONE);
		licServerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout licServerLayout = new GridLayout(4, false);
		licServerLayout.marginLeft = RADIO_INDENT;
		licServerLayout.marginRight = RADIO_INDENT;
		licServerComposite.setLayout(licServerLayout);

		licServerHostLabel = new Label(licServerComposite, SWT.NULL);
		licServerHostLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		licServerHostLabel.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_HostLabel);

		licServerHostText = new Text(licServerComposite, SWT.BORDER);
		licServerHostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		licServerHostText.setToolTipText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_LicenseServerHostnameTooltip);
		HelpContextIDs.register(licServerHostText, "com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_SERVER_HOST_TEXTFIELD"); //$NON-NLS-1$
		licServerHostText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (modifyListener != null) {
					modifyListener.handleEvent();
				}
			}
		});
		InputVerifier.registerVisibleVerifier(licServerHostText);
		
		List<String> hosts = new LinkedList<String>();
		for(ILicense license : licenses) {
			if(license instanceof LicenseServer) {
				// If a user entered the license as port@hostname then we'll use just the hostname
				String host = ((LicenseServer)license).getDescription();
				String[] parts = host.split("@"); //$NON-NLS-1$
				if(parts.length > 0) {
					hosts.add(parts[parts.length-1]);
				}
			}
		}
		
		HostnameContentProposalProvider hnProvider = new HostnameContentProposalProvider();
		hnProvider.initialise(hosts);
		ContentProposalAdapter adaptor = new ContentProposalAdapter(
				licServerHostText, new TextContentAdapter(), hnProvider, null, null);
		// Accepting a proposal replaces the whole field text instead of inserting at the caret.
		adaptor.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		
		licServerPortLabel = new Label(licServerComposite, SWT.NULL);
		GridData licServerPortLabelLayout = new GridData(SWT.RIGHT,
				SWT.CENTER, false, false);
		
		// Same indent as the browse button, leaving room for the hostname field's error
		// decoration.
		int horizontalIndent = (int) (1.5 * FieldDecorationRegistry.getDefault()
				.getMaximumDecorationWidth());
		licServerPortLabelLayout.horizontalIndent = horizontalIndent;
		
		licServerPortLabel.setLayoutData(licServerPortLabelLayout);
		licServerPortLabel.setText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_PortLabel);

		licServerPortText = new Text(licServerComposite, SWT.BORDER);
		HelpContextIDs.register(licServerPortText, "com.belbelio.eclipse.licensemanager.HELPID_ALREADY_HAVE_LICENSE_SERVER_PORT_TEXTFIELD"); //$NON-NLS-1$
		licServerPortText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (modifyListener != null) {
					modifyListener.handleEvent();
				}
			}
		});
		// Digits only, at most five characters. Any further check is the port validation in the
		// modify listener.
		InputVerifier.registerDigitVerifier(licServerPortText);
		licServerPortText.setTextLimit(5);
		licServerPortText.setToolTipText(com.belbelio.eclipse.licensemanager.ui.Messages.AddLicenseDialog_LicenseServerPortTooltip);
	}
	
	/**
	 * Set the error associated with the dialog as a whole, displayed
	 * at the bottom of the dialog.
	 * @param error A translated error message, or null for no error.
	 */
	public void setOverallError(String error) {
		setErrorMessage(error);
	}
	
	/**
	 * @return Associated license file path
	 */
	public String getLicenseFile() {
		return licFileText.getText();
	}
	
	/**
	 * Sets the associated license file path.
	 * @param licFile Valid license file path
	 */
	public void setLicenseFile(String licFile) {
		// Setting the text fires the modify listener, so the page is revalidated. setPort and
		// setHostname behave the same.
		licFileText.setText(licFile);
	}
	
	/**
	 * Sets the error for the license file field, or null if there isn't
	 * @param error A translated error message, or null for no error.
	 */
	public void setLicenseFileError(String error) {
		setTextError(licFileText, error);
	}

	/**
	 * @return Associated license server port
	 */
	public String getPort() {
		return licServerPortText.getText();
	}
	
	/**
	 * Sets the associated license server port.
	 * @param port License server port to set
	 */
	public void setPort(String port) {
		licServerPortText.setText(port);
	}
	
	/**
	 * Sets the error for the license server port field, or null if there isn't
	 * @param error A translated error message, or null for no error.
	 */
	public void setPortError(String error) {
		setTextError(licServerPortText, error);
	}
	
	/**
	 * @return Associated license server hostname
	 */
	public String getHostname() {
		return licServerHostText.getText();
	}
	
	/**
	 * Sets the associated license server hostname.
	 * Places cursor at the end of the text field.
	 * @param hostname License server hostname
	 */
	public void setHostname(String hostname) {
		licServerHostText.setText(hostname);
		licServerHostText.setSelection(hostname.length());
	}
	
	/**
	 * Sets the error for the license server hostname field, or null if there isn't
	 * @param error A translated error message, or null for no error.
	 */
	public void setHostnameError(String error) {
		setTextError(licServerHostText, error);
	}
	
	@SuppressWarnings("deprecation")
	private void setTextError(Text t, String error) {
		// The decoration is created once per text field and cached on it under DEC_ERROR. Later
		// calls only update and toggle it.
		ControlDecoration dec = (ControlDecoration) t.getData(FieldDecorationRegistry.DEC_ERROR);
		if (dec == null) {
			dec = new ControlDecoration(t, SWT.TOP | SWT.RIGHT);
			// A new decoration starts hidden so nothing shows until an error is given.
			dec.hide();
			FieldDecoration errorFieldIndicator = FieldDecorationRegistry
					.getDefault().getFieldDecoration(
							FieldDecorationRegistry.DEC_ERROR);
			dec.setImage(errorFieldIndicator.getImage());

			t.setData(FieldDecorationRegistry.DEC_ERROR, dec);
		}
		if (error == null) {
			dec.hide();
		} else {
			dec.setDescriptionText(error);
			dec.show();
		}
	}
	
	/**
	 * Returns the last valid license which was successfully constructed.
	 * <p>If null, it's likely that the current license text is invalid.</p> 
	 * @return A valid license, or null if there was an error
	 */
	public ILicense getLicense() {
		return lastKnownLicense;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Only the page message is cleared. Field decorations keep their state until the next
		// validation pass.
		if(visible) {
			// Ensure things appear "non-error" when you re-enter this screen
			setErrorMessage(null);
		}
		super.setVisible(visible);
	}
}
