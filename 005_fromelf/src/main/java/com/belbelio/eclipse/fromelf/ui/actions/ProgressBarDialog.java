/*
 * Dialog with a smooth progress bar and a single Cancel button. The bar's maximum is fixed by the
 * constructor, and callers advance the bar step by step through incrementProgBar.
 */
package com.belbelio.eclipse.fromelf.ui.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressBarDialog extends Dialog {
	private ProgressBar progBar;
	private int max;

	public ProgressBarDialog(Shell parent, int max) {
		super(parent);
		this.max = max;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, true);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);

		// The bar is added after super has built the dialog area and button bar, so it follows
		// them in the composite's layout.
		progBar = new ProgressBar(composite, SWT.SMOOTH);
		progBar.setMaximum(max);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		progBar.setLayoutData(data);
		return composite;
	}

	public void incrementProgBar(int amount) {
		// Needs createContents to have run, since progBar is only assigned there; for example,
		// with a maximum of 100, four calls of 25 fill the bar.
		progBar.setSelection(progBar.getSelection() + amount);
	}

}
