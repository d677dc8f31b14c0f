/*
 * Asks the user to confirm, offering an error list that can be expanded on demand. The message
 * area shows a question icon and a wrapping link built from fName and bundle strings. Clicking the
 * link toggles a read-only text box holding errList inside a composite that starts at zero height,
 * and the shell grows or shrinks by the same amount. createDialogArea must build the message area
 * before adding the listener, because the link field is created there. confirm opens the dialog
 * and reports whether OK was pressed.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.share;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDialog extends IconAndMessageDialog {

	private StringBuffer errList;
	private String title;
	private String fName;
	/**
	 * Height added to the shell when the list was shown; reused to shrink it back by exactly that
	 * amount.
	 */
	private int textHeight = -1; // extended text widget height

	// The text widget used for showing the error list.
	private StyledText text;
	// The Composite added as page extension area
	private Composite viewerComposite;
	// The Link widget added in message area
	private Link link;

	public ConfirmDialog(Shell parentShell, String dialogTitle, String fName,
			StringBuffer errList) {
		super(parentShell);
		this.errList = errList;
		this.title = dialogTitle;
		this.fName = fName;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		Label imageLabel = new Label(composite, SWT.NULL);
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		imageLabel.setBounds(image.getBounds());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.applyTo(imageLabel);

		link = new Link(composite, SWT.WRAP);
		// The empty href only marks which part of the text is clickable; the click itself is
		// handled by the listener added in createDialogArea.
		String message = fName + ","
				+ " <a href=\"\">"
				+ Messages.getString("ConfirmDialog.Errors")
				+ " "
				+ Messages.getString("ConfirmDialog.0")
				+ Messages.getString("ConfirmDialog.1");
		link.setText(message);

		// set width
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1)
				.applyTo(link);

		return composite;
	}

	protected Control createDialogArea(Composite parent) {
		createMessageArea(parent);
		createExtendedDialogArea(parent);

		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleLinkSelect();
			}
		});

		return parent;
	}

	private void createExtendedDialogArea(Composite parent) {
		viewerComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		viewerComposite.setLayout(layout);

		// Spans both grid columns, icon and link, and starts at zero height so the area stays
		// hidden until the link is clicked.
		GridData viewerData = new GridData(GridData.FILL_BOTH);
		viewerData.horizontalSpan = 2;
		viewerData.heightHint = 0;
		viewerComposite.setLayoutData(viewerData);
	}

	private void handleLinkSelect() {
		Shell shell = getShell();
		Point shellSize = shell.getSize();

		Composite composite = (Composite) getDialogArea();
		// A non-null text means the list is showing, so this click collapses it: dispose the
		// widget, zero the height hint and shrink the shell by the saved textHeight.
		if (text != null) {
			text.dispose();
			text = null;
			((GridData) viewerComposite.getLayoutData()).heightHint = 0;
			composite.layout();
			shell.setSize(shellSize.x, shellSize.y - textHeight);
		} else {
			text = new StyledText(viewerComposite, SWT.MULTI | SWT.V_SCROLL
					| SWT.BORDER | SWT.READ_ONLY);
			Display display = shell.getDisplay();
			Color white = display.getSystemColor(SWT.COLOR_WHITE);
			text.setText(errList.toString());

			GridData textData = new GridData(GridData.FILL_BOTH);
			text.setLayoutData(textData);

			GridData viewerCompositeData = (GridData) viewerComposite
					.getLayoutData();
			// Gives the list room for 15 lines of the dialog font.
			viewerCompositeData.heightHint = convertHeightInCharsToPixels(15);
			viewerComposite.layout(true);
			text.setVisible(true);
			text.setBackground(white);

			// computeTrim adds the composite's trim to the 15-line hint, and the total is what the
			// shell grows by now and shrinks by on the next click.
			textHeight = viewerComposite.computeTrim(0, 0, 0,
					viewerCompositeData.heightHint).height;
			shell.setSize(shellSize.x, shellSize.y + textHeight);
		}
	}

	protected Point getInitialSize() {
		Point calculatedSize = super.getInitialSize();
		// Keeps the computed height but enforces a minimum width of 450 pixels.
		if (calculatedSize.x < 450) {
			calculatedSize.x = 450;
		}
		return calculatedSize;
	}

	public boolean confirm() {
		int ret = open();
		// Any other return code, including closing the window, counts as not confirmed.
		if (ret == IDialogConstants.OK_ID) {
			return true;
		} else {
			return false;
		}
	}

	protected Image getImage() {
		// Replaces the base image with the system question icon, which createMessageArea places
		// beside the link.
		return getShell().getDisplay().getSystemImage(SWT.ICON_QUESTION);
	}
}
