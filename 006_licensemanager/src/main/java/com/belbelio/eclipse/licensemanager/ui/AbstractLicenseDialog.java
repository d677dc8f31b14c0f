package com.belbelio.eclipse.licensemanager.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The base class for the licensing dialogs
 *
 */
public abstract class AbstractLicenseDialog extends TitleAreaDialog {

	/**
	 * Construct the dialog
	 * 
	 * @param parentShell the parent shell
	 */
	public AbstractLicenseDialog(Shell parentShell) {
		super(parentShell);
		
		// Adds resizing to the default TitleAreaDialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/**
	 * Create the body of the dialog (i.e. contents between the banner and the button bar)
	 * 
	 * @param bodyComposite the dialog body
	 */
	protected abstract void createDialogBody(Composite bodyComposite);

	/**
	 * The layout is separator, body, separator. Only the body grabs extra space in both
	 * directions. Subclasses fill the body after both separators exist, and the body is returned
	 * as the dialog area.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Label l1 = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		l1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		final Composite bodyComposite = new Composite(parent, 0);
		bodyComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label l2 = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		l2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.createDialogBody(bodyComposite);
		return bodyComposite;
	}
	
	/**
	 * Holds the last plain message so that setWarningMessage(null) can restore it after a warning
	 * has replaced it.
	 */
	private String titleMessage = null;
	@Override
	public void setMessage(String newMessage) {
		titleMessage = newMessage;
		super.setMessage(newMessage);
	}
	
	/**
	 * Sets the message in the dialog title area.
	 * 
	 * @param message the message, or null to display the message provided in setMessage().
	 */
	public void setWarningMessage(String message) {
		if (message == null) {
			super.setMessage(titleMessage);
		} else {
			// The two-argument setMessage is not overridden, so a warning never overwrites
			// titleMessage.
			this.setMessage(message, IMessageProvider.WARNING);
		}
	}
	
	/**
	 * Sets the layout data for the dialog's body
	 * 
	 * @param body the body's control
	 * @return the configured layout data
	 */
	protected GridData setHorizontalWrappingLayout(Control body) {
		// Dialog units must be initialised from the body's font before they are converted to
		// pixels.
		this.initializeDialogUnits(body);
		// A fixed width hint of 290 dialog units makes wrapping text wrap at that width instead of
		// widening the dialog. The body fills horizontally and sits at the top.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(290), SWT.DEFAULT).applyTo(body);
		// The cast holds because applyTo has just installed GridData on the body.
		return (GridData)body.getLayoutData();
	}

}
