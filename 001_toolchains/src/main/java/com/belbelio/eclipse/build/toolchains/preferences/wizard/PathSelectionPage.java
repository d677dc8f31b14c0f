package com.belbelio.eclipse.build.toolchains.preferences.wizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The PathSelectionPage class provides a GUI for choosing a path to the toolchain binaries.
 */
public class PathSelectionPage extends WizardPage {

	private Text toolchainPathText;
	private Composite container;

	public PathSelectionPage() {
		super("Path", Messages.SELECT_TOOLCHAIN_PATH, null);
	}

	public Text getToolchainPathText() {
		return toolchainPathText;
	}

	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		// Three columns hold the label, the text box and the browse button.
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);

		// Create the tool chain path label
		Label toolchainPathLabel = new Label(container, SWT.NONE);
		toolchainPathLabel.setText(Messages.PATH_TO_TOOLCHAIN_BINARIES);

		// Create the tool chain path text box
		toolchainPathText = new Text(container, SWT.BORDER);
		toolchainPathText.setText("");
		// Add a listener to check when the text changes
		toolchainPathText.addModifyListener(new toolchainPathTextModifyListener());
		GridData pathTextData = new GridData();
		pathTextData.horizontalAlignment = GridData.FILL;
		pathTextData.grabExcessHorizontalSpace = true;
		pathTextData.verticalAlignment = SWT.LEFT;
		toolchainPathText.setLayoutData(pathTextData);

		// Create the browse button
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText(Messages.BROWSE_BUTTON);
		browseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.LEFT, false, false, 1, 1));

		// Add a listener to the browse button for when it is clicked
		browseButton.addSelectionListener(new SelectionAdapter() {

			// Opens a dialog box when the browse button is pressed
			@Override
			public void widgetSelected(SelectionEvent e) {

				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String result = dialog.open();

				if (result != null) {
					// Null means the dialog was cancelled. setText fires the modify listener, so a
					// browsed path is validated just like typed text.
					toolchainPathText.setText(result);
				}
			}
		});

		// Create the external link
		String message = "<a href=\"http://compilers.example/downloads/\">" + Messages.LINK_MESSAGE + "</a>";
		Link link = new Link(container, SWT.NONE);
		link.setText(message);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// e.text is the href of the clicked anchor, so only the hardcoded URL can
					// reach here. If the browser cannot open, the click does nothing.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
				} catch (PartInitException ex) {
					// Ignore if the external browser cannot be opened
					return;
				} catch (MalformedURLException ex) {
					// this should not happen as it is hardcoded.
					throw new RuntimeException("Malformed url, this shouldn't happen as it is hardcoded.");
				}
			}
		});
		GridData linkLayoutData = new GridData();
		linkLayoutData.horizontalAlignment = SWT.RIGHT;
		// Spanning all three columns puts the link on its own row.
		linkLayoutData.horizontalSpan = 3;
		link.setLayoutData(linkLayoutData);

		setControl(container);
		// Next stays disabled until the text names an existing directory.
		setPageComplete(false);
		setMessage(Messages.PATH_MESSAGE);
	}

	private final class toolchainPathTextModifyListener implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent e) {
			// Use a thread so the UI is not hung when checking the directory
			new Thread(new Runnable() {

				// Read the text on the UI thread so the worker thread can use it
				String path = toolchainPathText.getText();

				@Override
				public void run() {

					// Only allow the next button to be enabled if the provided path is a directory
					final boolean isDirectory = isDirectory(path);

					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							// Runs on the UI thread via asyncExec, since SWT widgets and page
							// state may only be changed there; the check itself ran on the worker
							// thread.
							// Skip results for text that has since changed.
							if (toolchainPathText.isDisposed() || !path.equals(toolchainPathText.getText())) {
								return;
							}
							setPageComplete(isDirectory);

							// Pass the path on to the discover page
							try {
								((AddToolchainWizard) getWizard()).getDiscoverPage().setPathToDiscover(Paths.get(path));
							} catch (InvalidPathException ex) {
								// Text that is not a valid path is not passed on
							}
							// Set the error message
							if (!isDirectory) {
								setErrorMessage(Messages.PATH_ERROR);
							} else {
								setErrorMessage(null);
							}
						}
					});

				}
			}).start();
		}

		private boolean isDirectory(String path) {
			// make sure the path is a directory and not a empty string
			try {
				if (Files.isDirectory(Paths.get(path)) && !(path.equals(""))) {
					return true;
				}
			} catch (InvalidPathException ex) {
				return false;
			}
			return false;
		}
	}
}
