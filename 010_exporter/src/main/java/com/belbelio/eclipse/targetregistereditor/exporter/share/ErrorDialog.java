/*
 * Shows an info line above a read-only, scrollable text box holding an error message, with an OK
 * button and no other. createDialogArea sets the shell title from the bundle and the icon from the
 * workbench error image. It then lays out the label and the text box in a FormLayout composite
 * that fills the dialog area. The dialog opens at a fixed 500 by 400 pixels.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.share;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ErrorDialog extends Dialog {

	private String info;
	private String errorMessage;

	public ErrorDialog(Shell shell, String info, String errMsg) {
		super(shell);
		this.info = info;
		this.errorMessage = errMsg;
	}

	protected Control createDialogArea(Composite parent) {
		super.getShell().setText(Messages.getString("ErrorDialog.Title"));
		super.getShell().setImage(
				PlatformUI.getWorkbench().getSharedImages()
						.getImage(ISharedImages.IMG_OBJS_ERROR_TSK));

		Composite container = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new FormLayout());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		Label labelInfo = new Label(composite, SWT.FLAT);
		labelInfo.setText(this.info);

		Text textError = new Text(composite, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		// A null message is shown as empty text.
		textError
				.setText(this.errorMessage == null ? "" : this.errorMessage);
		textError.setEditable(false);

		FormData fd = new FormData();
		// The label is pinned 5 pixels from the top and left edges, and its size comes from its
		// own text.
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 5);
		labelInfo.setLayoutData(fd);

		fd = new FormData();
		// The text box sits 5 pixels below the label and runs to 5 pixels from each side and down
		// to the bottom, so it takes all remaining space.
		fd.top = new FormAttachment(labelInfo, 5);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		fd.bottom = new FormAttachment(100, 0);
		textError.setLayoutData(fd);

		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// create OK button only.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	protected Point getInitialSize() {
		return new Point(500, 400);
	}

}
