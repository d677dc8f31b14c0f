/*
 * Collects a peripheral library file, unique id, name and base address for the active board of
 * sourceFile, either as a new entry or, when isEdit is set, prefilled from the selected row of
 * table (columns 3, 0, 1, 2). A Browse result, any edit of the id, name or address, or focus on
 * the library field reruns isOk, which shows the first problem in labelError and enables the OK
 * button only when every check passes. okPressed gets the board from sourceFile, removes the old
 * entry if the id changed, and writes the entry with the address normalized by getHexString. In
 * edit mode a table row must be selected before the dialog opens.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralLib;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ImportPeripheralDialog extends Dialog {

	/**
	 * Folder the file selection dialog starts in when Browse is pressed.
	 */
	private String parentPath;
	/**
	 * Its selected row supplies the prefilled values and, in okPressed, the index of the library
	 * being edited.
	 */
	private Table table;
	private boolean isEdit;
	/**
	 * Target file read through DataFactory both for the duplicate-id check and for saving.
	 */
	private File sourceFile;
	/**
	 * Library file written in okPressed: the browsed file, or in edit mode the existing entry's
	 * library when nothing was browsed.
	 */
	private File pcfFile;
	/**
	 * Full path from the last Browse; textLib shows only the file name, so this is the value
	 * okPressed uses.
	 */
	private String selectedPath;

	private Text textLib;
	private Text textUniqueId;
	private Text textName;
	private Text textAddr;
	private Label labelError;
	private Color colorError;
	private Color colorNormal;
	/**
	 * Id of the row being edited; stays null for a new entry, so the duplicate check then applies
	 * to every id.
	 */
	private String oldId;

	/**
	 * Read once when the dialog object is created; it selects the character rules in isValidId and
	 * the hint in the invalid-id message.
	 */
	private ValidationMode currentMode = DataFactory.getValidateMode();

	private static final String ZERO_ADDRESS = "0x00000000";

	protected ImportPeripheralDialog(Shell parent, String parentPath, Table table, boolean isEdit,
			File file) {
		super(parent);
		this.parentPath = parentPath;
		this.table = table;
		this.isEdit = isEdit;
		this.sourceFile = file;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.getString("ImportPeripheralDialog.DialogTitle")); //$NON-NLS-1$

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The caption column width is the wider of the Lib and Address captions in the system
		// font, and every caption below uses it so the fields line up.
		int w1 = getStringWidth(Messages.getString("ImportPeripheralDialog.Lib"), parent //$NON-NLS-1$
				.getDisplay().getSystemFont());
		int w2 = getStringWidth(Messages.getString("ImportPeripheralDialog.Address"), parent //$NON-NLS-1$
				.getDisplay().getSystemFont());
		int w = w1 > w2 ? w1 : w2;
		// The Browse button gets its caption width plus 15 pixels of padding.
		int widthBro = getStringWidth(Messages.getString("ImportPeripheralDialog.Browse"), parent //$NON-NLS-1$
				.getDisplay().getSystemFont()) + 15;
		comp.setLayout(new FormLayout());
		this.colorError = comp.getDisplay().getSystemColor(SWT.COLOR_RED);
		this.colorNormal = comp.getDisplay().getSystemColor(SWT.COLOR_BLACK);

		final Label labelLib = new Label(comp, SWT.NONE);
		labelLib.setText(Messages.getString("ImportPeripheralDialog.Lib")); //$NON-NLS-1$

		textLib = new Text(comp, SWT.BORDER);

		final Button btnBrowse = new Button(comp, SWT.NONE);
		btnBrowse.setText(Messages.getString("ImportPeripheralDialog.Browse")); //$NON-NLS-1$

		final Label labelId = new Label(comp, SWT.NONE);
		labelId.setText(Messages.getString("ImportPeripheralDialog.UniqueId")); //$NON-NLS-1$

		textUniqueId = new Text(comp, SWT.BORDER);

		final Label labelName = new Label(comp, SWT.NONE);
		labelName.setText(Messages.getString("ImportPeripheralDialog.Name")); //$NON-NLS-1$

		textName = new Text(comp, SWT.BORDER);

		final Label labelAddr = new Label(comp, SWT.NONE);
		labelAddr.setText(Messages.getString("ImportPeripheralDialog.Address")); //$NON-NLS-1$

		textAddr = new Text(comp, SWT.BORDER);
		// A new entry starts at zero, so the address checks pass without typing.
		textAddr.setText(ZERO_ADDRESS);

		labelError = new Label(comp, SWT.NONE);
		labelError.setVisible(false);

		// Prefill happens before any listener is attached, so these setText calls do not reach
		// getButton before the OK button exists; JFace builds the button bar after the dialog
		// area.
		if (isEdit) {
			String oldFileName = table.getSelection()[0].getText(3);
			textLib.setText(oldFileName);
			oldId = table.getSelection()[0].getText(0);
			textUniqueId.setText(oldId);
			String oldName = table.getSelection()[0].getText(1);
			textName.setText(oldName);
			String oldBaseAddress = table.getSelection()[0].getText(2);
			// A blank stored address is shown as zero.
			if (Tools.isEmpty(oldBaseAddress)) {
				oldBaseAddress = ZERO_ADDRESS;
			}
			textAddr.setText(oldBaseAddress);
		}

		// Rows are chained with FormAttachment: each caption sits 15 px from the left and 10 px
		// below the previous row, and each field starts 5 px right of labelLib and stretches to 10
		// px from the right edge.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 15);
		fd.width = w;
		labelLib.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(labelLib, 5);
		fd.width = 150;
		textLib.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 8);
		fd.left = new FormAttachment(textLib, 5);
		fd.right = new FormAttachment(100, -10);
		fd.width = widthBro;
		btnBrowse.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(textLib, 10);
		fd.left = new FormAttachment(0, 15);
		fd.width = w;
		labelId.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(textLib, 10);
		fd.left = new FormAttachment(labelLib, 5);
		fd.right = new FormAttachment(100, -10);
		textUniqueId.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelId, 10);
		fd.left = new FormAttachment(0, 15);
		fd.width = w;
		labelName.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelId, 10);
		fd.left = new FormAttachment(labelLib, 5);
		fd.right = new FormAttachment(100, -10);
		textName.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelName, 10);
		fd.left = new FormAttachment(0, 15);
		fd.width = w;
		labelAddr.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelName, 10);
		fd.left = new FormAttachment(labelLib, 5);
		fd.right = new FormAttachment(100, -10);
		textAddr.setLayoutData(fd);

		// The message line sits below the address row, starting at 2% of the width plus 15 px.
		fd = new FormData();
		fd.top = new FormAttachment(labelAddr, 15);
		fd.left = new FormAttachment(2, 15);
		fd.right = new FormAttachment(100, -10);
		labelError.setLayoutData(fd);

		btnBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				File parentFile = new File(parentPath);
				FileSelectDialog fsDialog = new FileSelectDialog(btnBrowse.getShell(), parentFile,
						TargetType.PeripheralLib);
				fsDialog.open();
				File selectedFile = fsDialog.getSelectFile();

				// Cancelling the file dialog leaves the current library and path unchanged.
				if (selectedFile == null) {
					return;
				}
				selectedPath = selectedFile.getPath();
				textLib.setText(selectedFile.getName());
				// textLib has no modify listener, so the OK state is rechecked here after its text
				// changes.
				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(isOk());
				textUniqueId.setFocus();
			}
		});

		textAddr.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(isOk());
			}
		});

		textUniqueId.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(isOk());
			}
		});

		textName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(isOk());
			}
		});

		// The library field gets its value from Browse: gaining focus rechecks OK and hands focus
		// straight to the Browse button.
		textLib.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				Button okButton = getButton(IDialogConstants.OK_ID);
				okButton.setEnabled(isOk());
				btnBrowse.setFocus();
			}

			@Override
			public void focusLost(FocusEvent e) {

			}
		});

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.belbelio.targetconfigurationeditor.docs.help_importperipherallib");

		return comp;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: library, empty id, id characters,
	 * id already used (skipped when the id equals oldId), empty address, address format. A missing
	 * library is shown in the normal color as a prompt, the others in red; when all pass the
	 * message is cleared.
	 */
	private boolean isOk() {
		boolean isOk = true;

		boolean ds5Mode = currentMode == ValidationMode.DS5Mode;
		// Characters bound into the invalid-id message; every mode other than DS5Mode shows "BCD".
		String modeChars = ds5Mode ? "C" : "BCD";

		String libFile = textLib.getText();
		if (Tools.isEmpty(libFile)) {
			updateMessageStatus(Messages.getString("ImportPeripheralDialog.WarningSelectLib"), false);
			isOk = false;
		} else {
			String uniqueId = textUniqueId.getText();
			if (Tools.isEmpty(uniqueId)) {
				updateMessageStatus(Messages.getString("ImportPeripheralDialog.ErrorUniqueIDEmpty"),
						true);
				isOk = false;
			} else if (!isValidId(uniqueId)) {
				updateMessageStatus(NLS.bind(Messages.getString(
						"ImportPeripheralDialog.ErrorInvalidId"), modeChars), true);
				isOk = false;
			} else if (!uniqueId.equals(oldId) && isIDUsed(uniqueId)) {
				updateMessageStatus(Messages.getString("ImportPeripheralDialog.ErrorUniqueIdUsed"),
						true);
				isOk = false;
			} else {
				String address = textAddr.getText();
				if (Tools.isEmpty(address)) {
					updateMessageStatus(Messages.getString("ImportPeripheralDialog.ErrorAddressEmpty"),
							true);
					isOk = false;
				} else if (!isRightAddr()) {
					updateMessageStatus(Messages.getString("ImportPeripheralDialog.ErrorInvalidAddress"),
							true);
					isOk = false;
				}
			}
		}

		if (isOk) {
			updateMessageStatus(null, false);
		}

		return isOk;
	}

	/**
	 * A null message becomes empty text; the label is still made visible, just blank.
	 */
	private void updateMessageStatus(String message, boolean isError) {
		if (message == null) {
			message = "";
		}
		if (isError) {
			setMessage(message, colorError);
		} else {
			setMessage(message, colorNormal);
		}
	}

	private void setMessage(String message, Color color) {
		this.labelError.setText(message);
		this.labelError.setForeground(color);
		this.labelError.setVisible(true);

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	protected void okPressed() {

		String uniqueId = textUniqueId.getText();
		String name = textName.getText();
		String addr = getHexString(textAddr.getText());

		// The board to change is obtained from sourceFile through DataFactory, the same way
		// isIDUsed reads it.
		TargetBoard target = DataFactory.createTargetBoard(sourceFile);
		BoardData curentBoard = target.getActiveBoard();

		if (selectedPath != null) {
			pcfFile = new File(selectedPath);
		}

		if (isEdit) {
			// update the selected entry
			int index = table.getSelectionIndex();
			PeripheralLib lib = ((PeripheralLib[]) curentBoard.getAllLibrary(TargetDataType.PeripheralLib))[index];
			String oldId = lib.getId();
			// When the id is unchanged nothing is removed before addLibraryData is called with
			// that id.
			if (!oldId.equals(uniqueId)) {
				curentBoard.removeLibraryData(TargetDataType.PeripheralLib, oldId);
			}

			// Without a new Browse the existing library file is kept.
			if (pcfFile == null) {
				pcfFile = lib.getLibrary();
			}
		}

		// Empty address text falls back to zero.
		if (Tools.isEmpty(addr)) {
			addr = ZERO_ADDRESS;
		}

		// The library file's parent folder is passed alongside the file itself.
		curentBoard.addLibraryData(TargetDataType.PeripheralLib, uniqueId, name, addr, pcfFile,
				pcfFile.getParent());

		super.okPressed();
	}

	/**
	 * Sums the advance width of each character using a GC on a temporary label in a throwaway
	 * Shell; the GC and the Shell are disposed before returning, and disposing the Shell also
	 * disposes the label.
	 */
	private int getStringWidth(String string, Font font) {

		int width = 0;
		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
		GC gc = new GC(label);
		for (int i = 0; i < string.length(); i++) {

			char c = string.charAt(i);
			width += gc.getAdvanceWidth(c);
		}
		gc.dispose();
		shell.dispose();

		return width;
	}

	/**
	 * DS5Mode requires a C-style identifier with '$' allowed, BCDMode allows only letters, digits,
	 * '_' and '-', and any other mode accepts every id. Example: "uart-0" passes BCDMode but fails
	 * DS5Mode.
	 */
	private boolean isValidId(String uniqueId) {

		if (currentMode == ValidationMode.DS5Mode) {
			// C-style identifier, '$' also allowed
			if (!uniqueId.matches("[a-zA-Z_$][a-zA-Z0-9_$]*")) {
				return false;
			}
		} else if (currentMode == ValidationMode.BCDMode) {
			// characters can only contain letters, digits, '-', and '_'.
			int n = uniqueId.length();
			for (int i = 0; i < n; ++i) {
				char ch = uniqueId.charAt(i);
				if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-') {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A leading '-' is rejected up front because Long.decode would accept it. Text getHexString
	 * cannot parse comes back unchanged and fails validateAddress. More than 8 hex digits makes
	 * the result longer than 10 characters, so "0x100000000" is rejected while "0xFFFFFFFF" is
	 * accepted.
	 */
	private boolean isRightAddr() {

		String address = textAddr.getText();
		if (address.startsWith("-")) { //$NON-NLS-1$
			return false;
		}

		String hexAddr = getHexString(address);
		if (!validateAddress(hexAddr)) {
			return false;
		}
		if (hexAddr.length() > 10) { // 0xXXXXXXXX
			return false;
		} else {
			return true;
		}

	}

	private boolean validateAddress(String hexAddr) {
		try {
			Long.decode(hexAddr);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Parses with Long.decode, so "0x1F", "#1F" and decimal "31" all become "0x0000001F", and a
	 * leading 0 means octal ("010" gives "0x00000008"). Text Long.decode rejects is retried as hex
	 * with "0x" prepended, so "FF" gives "0x000000FF". Negative numbers and text that fails both
	 * attempts are returned as given. The result is zero-padded to at least 8 upper-case hex
	 * digits.
	 */
	private String getHexString(String value) {
		long number = 0;

		try {
			number = Long.decode(value);

			if (number < 0) {
				return value;
			}

		} catch (Exception e) {
			try {
				number = Long.decode("0x" + value); //$NON-NLS-1$
			} catch (Exception ex2) {
				return value;
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append("0x"); //$NON-NLS-1$
		value = Long.toHexString(number).toUpperCase();
		for (int i = value.length(); i < 8; i++) {
			sb.append("0"); //$NON-NLS-1$
		}
		sb.append(value);
		return sb.toString();
	}

	/**
	 * Linear scan of the board's peripheral libraries for an exact, case-sensitive id match; the
	 * board is fetched from sourceFile on every call, and isOk calls this on each change to a
	 * field.
	 */
	private boolean isIDUsed(String id) {

		TargetBoard target = DataFactory.createTargetBoard(sourceFile);
		BoardData curentBoard = target.getActiveBoard();
		PeripheralLib[] libs = (PeripheralLib[]) curentBoard.getAllLibrary(TargetDataType.PeripheralLib);
		for (PeripheralLib lib : libs) {
			if (lib.getId().equals(id)) {
				return true;
			}
		}

		return false;
	}

}
