/*
 * Wraps one bordered text field that fills the width of a margin-free one-column grid and is
 * registered for context help. The panel forwards text access, modify listeners, enablement and
 * focus to that field, so callers can treat the panel as the field itself.
 */
package com.belbelio.eclipse.licensemanager.ui.components;

import com.belbelio.eclipse.licensemanager.HelpContextIDs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SerialNumberComposite extends Composite {
	
	/**
	 * The only child control; every public method here delegates to it.
	 */
	private Text txtSerialNumber1;
	
	/**
	 * Create the composite.
	 */
	public SerialNumberComposite(Composite parent, int style) {
		super(parent, style);
			
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		txtSerialNumber1 = new Text(this, SWT.BORDER);
		{
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			txtSerialNumber1.setLayoutData(gd);
		}
		
		HelpContextIDs.register(txtSerialNumber1, "com.belbelio.eclipse.licensemanager.HELPID_SERIAL_NUMBER_TEXTFIELD"); //$NON-NLS-1$
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The field is enabled or disabled explicitly as well as the composite, so the field's own
		// state always matches the panel's.
		txtSerialNumber1.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public String getSerial() {
		// Returns the raw text as typed, which is empty if nothing has been entered; no trimming
		// is done.
		return txtSerialNumber1.getText();
	}
	
	public void addModifyListener(ModifyListener listener) {
		txtSerialNumber1.addModifyListener(listener);
	}
	
	public boolean setFocus() {
		// Focus goes directly to the text field instead of the composite, and the result tells
		// whether the field accepted it.
		return txtSerialNumber1.setFocus();
	}
}
