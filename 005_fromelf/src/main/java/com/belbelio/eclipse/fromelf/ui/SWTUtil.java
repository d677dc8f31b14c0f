package com.belbelio.eclipse.fromelf.ui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * SWT helper methods.
 */
public class SWTUtil {

	/**
	 * Both strings are looked up once, when the class loads.
	 */
	private static final String COULD_NOT_WRITE_TO = Messages.getString("SWTUtil.CouldNotWriteTo");
	private static final String ERROR_OVERWRITING = Messages.getString("SWTUtil.ErrorOverWriting");

	/**
	 * Make a Button and pre-load it with an image to appear as a link button.
	 * This will automatically dispose of the image when it is disposed.
	 * 
	 * @param parent
	 *            the Composite to attach it to
	 * @param iconImageName
	 *            the name of the icon image
	 * @param style
	 *            the style of the Button
	 * @return the Button
	 */
	public static Button createImageButton(Composite parent, String iconImageName, int style) {
		Button b = new Button(parent, style);

		// Set up colours
		Display display = Display.getCurrent();
		// Display.getCurrent is null off the UI thread, so this method must be called on the SWT
		// UI thread.
		b.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		b.setForeground(display.getSystemColor(SWT.COLOR_WHITE));

		ImageDescriptor iconImageDescriptor = Activator.getImageDescriptor(iconImageName);
		// Each call creates its own image, owned by this button and disposed together with it.
		final Image iconImage = iconImageDescriptor.createImage();
		b.setImage(iconImage);

		b.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent arg0) {
				iconImage.dispose();
			}
		});
		return b;
	}

	/**
	 * Show a save dialog, asking for confirmation before an existing file is
	 * chosen.
	 * 
	 * @param root
	 *            the composite whose shell parents the dialog
	 * @return the chosen path, or <code>null</code> if cancelled
	 */
	public static String getPathFromDialogSafe(Composite root) {

		String returnString = null;
		FileDialog fileDailog = new FileDialog(root.getShell(), SWT.SAVE);
		boolean keepGoing = false;
		// Repeats until the user cancels (null), picks a file that does not exist, or confirms the
		// overwrite. Answering No reopens the dialog.
		while (!keepGoing) {
			returnString = fileDailog.open();
			if (returnString != null) {
				File returnFile = new File(returnString);
				if (returnFile.exists()) {
					MessageBox overwriteCheck = new MessageBox(fileDailog.getParent(), (SWT.YES | SWT.NO | SWT.ICON_QUESTION));
					overwriteCheck.setText(Messages.getString("SWTUtil.Confirm"));
					overwriteCheck.setMessage(returnString + Messages.getString("SWTUtil.AlreadyExists"));
					int response = overwriteCheck.open();
					keepGoing = (response == SWT.YES);
				} else {
					keepGoing = true;
				}
			} else {
				keepGoing = true;
			}
		}
		return returnString;

	}

	/**
	 * Generate a composite which is laid out as two columns.
	 * 
	 * @param root parent composite
	 * @param contents contents of the map.
	 */
	public static void drawMapContents(Composite root, Map<String, String> contents) {

		// If there is already an item, dispose of it.
		for (Control item : root.getChildren()) {
			// Every existing child of root is disposed, so root should hold nothing but what this
			// method draws.
			if ((item != null) && (!item.isDisposed())) {
				item.dispose();
			}
		}

		Composite tabComposite = new Composite(root, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabComposite.setLayoutData(gridData);

		GridLayout gridLayout = new GridLayout(2, false);
		tabComposite.setLayout(gridLayout);

		StyledText nameColumn = new StyledText(tabComposite, 1);
		nameColumn.setEditable(false);
		StyledText valueColumn = new StyledText(tabComposite, SWT.NONE);
		valueColumn.setEditable(false);

		// Fill in the key and value columns, one line per entry.
		Set<String> keys = contents.keySet();
		StringBuilder keyBuffer = new StringBuilder();
		StringBuilder attributeBuffer = new StringBuilder();
		// Keys and values are appended in the same iteration, so line n of each column belongs
		// together. A null value prints as "null"; an empty map leaves both columns empty.
		for (String textKey : keys) {
			keyBuffer.append(textKey + "\n"); //$NON-NLS-1$
			attributeBuffer.append(contents.get(textKey) + "\n"); //$NON-NLS-1$
		}

		nameColumn.setText(keyBuffer.toString());
		valueColumn.setText(attributeBuffer.toString());

		StyleRange styleRange = new StyleRange();
		styleRange.fontStyle = SWT.BOLD;
		styleRange.start = 0;
		// The bold range covers the whole key text, trailing newlines included; keys "a" and "bc"
		// give "a\nbc\n", length 5.
		styleRange.length = keyBuffer.length();
		nameColumn.setStyleRange(styleRange);

		// Ensure the widget size is the correct size by disposing
		// of the old and laying out from start;
		root.layout();
	}

	/**
	 * Generate markup and a hyperlink which when activated shows a dialog which
	 * allows the user to save the content as a CSV file.
	 * 
	 * @param toolkit
	 *            the toolkit to use
	 * @param parent
	 *            the parent composite
	 * @param csvGenerator
	 *            the class that implements and interface to allow the
	 *            generation of the CSV file.
	 */
	public static void createSaveToCSVLink(FormToolkit toolkit,
			final Composite parent,
			final ICSVGenerator csvGenerator) {

		// Create a sub composite for the icon and hyperlink to exist inside.
		Composite saveComposite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Takes three columns of the parent's GridLayout.
		gridData.horizontalSpan = 3;
		saveComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		saveComposite.setLayout(gridLayout);

		ImageDescriptor iconImageDescriptor = Activator.getImageDescriptor("save_to_csv.gif"); //$NON-NLS-1$
		final Image saveToCsvImage = iconImageDescriptor.createImage();

		Label iconLabel = new Label(saveComposite, SWT.NONE);
		iconLabel.setImage(saveToCsvImage);
		saveComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent arg0) {
				saveToCsvImage.dispose();
			}
		});

		Hyperlink saveLinkLabel = toolkit.createHyperlink(saveComposite,
				Messages.getString("SWTUtil.SaveToCSV"), SWT.WRAP); //$NON-NLS-1$
		saveLinkLabel.addHyperlinkListener(new HyperlinkAdapter() {

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Overwriting is confirmed in the dialog, or below when an extension is added, so an
				// existing file is deleted without asking again.
				String filePath = SWTUtil.getPathFromDialogSafe(parent);

				if (filePath == null) {
					return;
				}

				// Add a .csv extension if the chosen name has none.
				if (new File(filePath).getName().indexOf('.') == -1) {
					filePath += ".csv";
					if (new File(filePath).exists()) {
						MessageBox overwriteCheck = new MessageBox(parent.getShell(), (SWT.YES | SWT.NO | SWT.ICON_QUESTION));
						overwriteCheck.setText(Messages.getString("SWTUtil.Confirm"));
						overwriteCheck.setMessage(filePath + Messages.getString("SWTUtil.AlreadyExists"));
						if (overwriteCheck.open() != SWT.YES) {
							return;
						}
					}
				}

				File newFile = new File(filePath);

				// Delete any existing file before creating it again.
				if (newFile.exists()) {
					boolean deleted = newFile.delete();
					// A failed delete is reported and nothing is written.
					if (!deleted) {
						MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
						msg.setText(ERROR_OVERWRITING + filePath);
						msg.setMessage(COULD_NOT_WRITE_TO + filePath);
						msg.open();
						return;
					}
				}

				PrintStream pStream = null;
				Reader reader = null;
				FileWriter writer = null;

				try {

					boolean created = newFile.createNewFile();

					// As above, the error is shown and nothing is written.
					if (!created) {
						MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
						msg.setText(ERROR_OVERWRITING + filePath);
						msg.setMessage(COULD_NOT_WRITE_TO + filePath);
						msg.open();
						return;
					}

					reader = csvGenerator.getCsvValueStream();
					writer = new FileWriter(newFile);
					// Copies in 4096-char chunks until read returns -1 at end of stream.
					char[] charBuf = new char[4096];
					int bytesRead = 0;
					while ((bytesRead = reader.read(charBuf)) != -1) {
						writer.write(charBuf, 0, bytesRead);
					}
					writer.close();
					reader.close();
				} catch (IOException e1) {
					// Any IOException from creating, reading or writing ends in an error dialog
					// and is not rethrown.
					MessageBox msg = new MessageBox(parent.getShell(), SWT.ICON_ERROR);
					msg.setText(Messages.getString("SWTUtil.ErrorWriting") + filePath);
					msg.setMessage(COULD_NOT_WRITE_TO + filePath);
					msg.open();

				} finally {
					if (pStream != null) {
						pStream.close();
					}
					try {
						if (writer != null) {
							writer.close();
						}
					} catch (IOException e2) {
					}
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException e2) {
					}
				}
			}

		});

	}

	/**
	 * Replace the last character with the input character. Useful when creating
	 * CSV files.
	 * 
	 * @param toChange
	 *            to build the new <code>StringBuilder</code>
	 * @param toReplaceWith
	 *            the character to replace with.
	 */
	public static void replaceLastChar(StringBuilder toChange, char toReplaceWith) {
		// The builder must not be empty, or replace(-1, 0, ...) throws. For example, "a,b," with
		// '\n' becomes "a,b\n".
		int length = toChange.length();
		toChange.replace(length - 1, length, Character.toString(toReplaceWith));
	}
}
