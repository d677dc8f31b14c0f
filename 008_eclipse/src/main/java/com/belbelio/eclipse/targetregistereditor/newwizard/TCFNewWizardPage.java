package com.belbelio.eclipse.targetregistereditor.newwizard;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.undo.CreateFileOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.internal.ide.misc.ResourceAndContainerGroup;

/** Wizard page for creating a new TCF or PCF file resource. */
public class TCFNewWizardPage extends WizardPage implements Listener {

	private static final String tcfFileExtension = "tcf";
	private static final String pcfFileExtension = "pcf";

	/** The height hint for the container group widget. */
	private static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;

	/** Stores the currently selected resource. */
	private final IStructuredSelection currentSelection;

	/** Used to store the new file created by this page. */
	private IFile newFile;

	private TargetType targetType;

	/**
	 * The group containing all other relevant widgets.
	 *
	 */
	private ResourceAndContainerGroup resourceGroup;

	/**
	 * Creates a new TCF file creation wizard page. The current workbench selection is passed in so
	 * that this page can analyze and potentially select the resource for the new file.
	 *
	 * @param selection The current workbench selection.
	 */
	public TCFNewWizardPage(ISelection selection) {
		super(Messages.getString("TCFNewWizard.Title")); //$NON-NLS-1$
		setTitle(Messages.getString("TCFNewWizardPage.Title")); //$NON-NLS-1$
		setDescription(Messages.getString("TCFNewWizardPage.Description")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("/icons/newFileTCF.png")); //$NON-NLS-1$
		setPageComplete(false);
		// The selection must be an IStructuredSelection; any other kind throws ClassCastException
		// here.
		currentSelection = (IStructuredSelection) selection;
		targetType = TargetType.Device;
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);
		comp.setFont(parent.getFont());

		resourceGroup = new ResourceAndContainerGroup(comp, this, getNewFileLabel(), Messages
				.getString("TCFNewWizardPage.NewResourceType"), //$NON-NLS-1$
				false, SIZING_CONTAINER_GROUP_HEIGHT);

		resourceGroup.setAllowExistingResources(false);
		// This must follow the creation of resourceGroup, which it fills.
		initialPopulateContainerNameField();

		createTypeOptionContent(comp);

		// The result is not used. The page stays incomplete from the constructor until the first
		// event from the group or a radio button, and the message is then cleared so the
		// description shows instead of an error.
		validatePage();
		updateMessageStatus(null, null, IMessageProvider.NONE);
		// Show description on opening
		setControl(comp);
	}

	private void createTypeOptionContent(Composite parent) {
        // advanced options composite
        Group g = new Group(parent, SWT.NONE);
        g.setText(Messages.getString("TCFNewWizardPage.TargetTypeOptionsTitle")); //$NON-NLS-1$

        // layout with two columns
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        g.setLayout(layout);
        g.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        // device radio button
        Button deviceBtn = new Button(g, SWT.RADIO | SWT.LEFT);
        deviceBtn.setText(Messages.getString("TCFNewWizardPage.TargetTypeDevice"));  //$NON-NLS-1$
        // This matches the Device default set in the constructor.
        deviceBtn.setSelection(true);

        // peripheral lib radio button
        Button peripheralLibBtn = new Button(g, SWT.RADIO | SWT.LEFT);
        peripheralLibBtn.setText(Messages.getString("TCFNewWizardPage.TargetTypePeripheralLib")); //$NON-NLS-1$
        
        g.setLayout(new FormLayout());
        
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 10);
        fd.top = new FormAttachment(0, 10);
        fd.bottom = new FormAttachment(100, -10);
        deviceBtn.setLayoutData(fd);
        
        fd = new FormData();
        // This anchors the second button at the middle of the group, so the two options split it
        // in halves with 10-pixel margins.
        fd.left = new FormAttachment(50, 10);
        fd.top = new FormAttachment(0, 10);
        fd.bottom = new FormAttachment(100, -10);
        peripheralLibBtn.setLayoutData(fd);
        
        deviceBtn.addSelectionListener(new SelectionAdapter() {        	 
                public void widgetSelected(SelectionEvent event) {
                	// The extension rule and the default extension both depend on targetType, so
                	// the page is validated again.
                	targetType = TargetType.Device;
                	setPageComplete(validatePage());
                }
        });

        peripheralLibBtn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                	targetType = TargetType.PeripheralLib;
                	setPageComplete(validatePage());
                }
        });
	}

	/**
	 * Validates the resource group, the file name and its extension, and updates the page messages.
	 *
	 * @return true if the page is validated, otherwise return false.
	 */
	private boolean validatePage() {
		boolean valid = true;
		if (!resourceGroup.areAllValuesValid()) {
			// empty resource name (1) or empty container (5) are shown as plain messages
			if (resourceGroup.getProblemType() == 1
					|| resourceGroup.getProblemType() == 5) {
				updateMessageStatus(null, resourceGroup.getProblemMessage(), IMessageProvider.NONE);
				valid = false;
			} else if (resourceGroup.getProblemType() == 2) {
				// an existing resource is checked separately below
				updateMessageStatus(null, null, IMessageProvider.NONE);
				// An existing resource does not fail here; checkFileExist below decides, using the
				// name with its extension added and ignoring case.
				valid = true;
			} else {
				updateMessageStatus(resourceGroup.getProblemMessage(), null, IMessageProvider.NONE);
				valid = false;
			}
		}

		String resourceName = resourceGroup.getResource();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// This runs even when the group reported a problem, so an invalid name replaces the
		// messages set above and fails the page.
		IStatus result = workspace.validateName(resourceName, IResource.FILE);
		if (!result.isOK()) {
			updateMessageStatus(result.getMessage(), null, IMessageProvider.NONE);
			return false;
		}

		if (valid) {
			updateMessageStatus(null, null, IMessageProvider.NONE);
			// The extension mismatch is reported before the existence check, so board.pcf on a
			// Device page shows the extension error even if that file exists.
			if (checkFileExtension()) {
				String errorFormatString = Messages.getString("TCFNewWizardPage.FileExtensionError"); //$NON-NLS-1$
				boolean isDevice = targetType == TargetType.Device;
				updateMessageStatus(NLS.bind(errorFormatString, isDevice ? tcfFileExtension : pcfFileExtension), null,
						IMessageProvider.NONE);
				valid = false;
			} else if (checkFileExist()) {
				String errorFormatString = Messages.getString("TCFNewWizardPage.FileExistError"); //$NON-NLS-1$
				updateMessageStatus(NLS.bind(errorFormatString, getFileName()), null, IMessageProvider.NONE);
				valid = false;
			} else {
				updateMessageStatus(null, null, IMessageProvider.NONE);
				valid = true;
			}
		}

		return valid;
	}

	private boolean checkFileExtension() {
		String fileName = getFileName();
		String fileExtension = getFileExtension(fileName);
		if (!Tools.isEmpty(fileExtension)) {
			if (targetType == TargetType.Device) {
				// A true result means an error: an extension is present and does not match the
				// target type. A missing extension is never an error, because getFileName adds the
				// default one.
				return !(fileExtension.equals(tcfFileExtension));
			} else if (targetType == TargetType.PeripheralLib) {
				return !(fileExtension.equals(pcfFileExtension));
			}
		}
		return false;
	}

	private boolean checkFileExist() {
		String fileName = this.getFileName();
		IPath containerPath = this.getContainerPath();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(containerPath);
		// A container path not found in the workspace yields no match.
		if (resource != null && resource.exists()) {
			URI location = resource.getLocationURI();
			if (hasSameNameFileExist(location, fileName)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasSameNameFileExist(URI location, String fileName) {
		File file = new File(location);
		if (!file.exists() || !file.isDirectory()) {
			return false;
		} else {
			File[] fs = file.listFiles();
			for (File f : fs) {
				// Names are compared ignoring case, so an existing Board.TCF blocks board.tcf even
				// on a case-sensitive file system.
				if (f.getName().equalsIgnoreCase(fileName)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Fills the container field from the current selection. */
	private void initialPopulateContainerNameField() {
		Iterator<?> it = currentSelection.iterator();

		if (it.hasNext()) {
			// Only the first selected element is used. A selected file contributes its parent
			// folder, and an inaccessible resource, such as a closed project, leaves the field
			// unset.
			Object object = it.next();

			IResource selectedResource = null;
			if (object instanceof IResource) {
				selectedResource = (IResource) object;
			} else if (object instanceof IAdaptable) {
				selectedResource = (IResource) ((IAdaptable) object).getAdapter(IResource.class);
			}

			if (selectedResource != null) {
				if (selectedResource.getType() == IResource.FILE) {
					selectedResource = selectedResource.getParent();
				}
				if (selectedResource.isAccessible()) {
					resourceGroup.setContainerFullPath(selectedResource.getFullPath());
				}
			}
		}
	}

	@Override
	public void handleEvent(Event event) {
		boolean isComplete = validatePage();
		setPageComplete(isComplete);
	}

	public IFile createNewFile() {
		// Repeated calls return the cached handle without creating the file again.
		if (newFile != null) {
			return newFile;
		}
		// create the new file and cache it if successful
		final IPath containerPath = getContainerPath();
		// getFileName adds the default extension for the current target type here.
		IPath newFilePath = containerPath.append(getFileName());
		final IFile newFileHandle = createFileHandle(newFilePath);
		final boolean[] creationFailed = { false };

		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				CreateFileOperation op = new CreateFileOperation(newFileHandle, null, null,
						Messages.getString("TCFNewWizardPage.NewFileCreationTitle")); //$NON-NLS-1$
				try {
					// directly execute the operation so that the undo state is
					// not preserved
					op.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(getShell()));
				} catch (final ExecutionException e) {
					creationFailed[0] = true;
					// The operation runs in a forked thread, so dialogs must be opened on the UI
					// thread through syncExec.
					getContainer().getShell().getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							if (e.getCause() instanceof CoreException) {
								ErrorDialog.openError(getContainer().getShell(),
										Messages.getString("TCFNewWizardPage.NewFileProblemTitle"), //$NON-NLS-1$
										null, // no special message
										((CoreException) e.getCause()).getStatus());
							} else {
								IDEWorkbenchPlugin.log(getClass(), "createNewFile()", //$NON-NLS-1$
										e.getCause());
								MessageDialog.openError(getContainer().getShell(),
										Messages.getString("TCFNewWizardPage.NewFileProblemTitle"), //$NON-NLS-1$
										NLS.bind(Messages.getString("TCFNewWizardPage.InternalErrorMessage"), //$NON-NLS-1$
												e.getCause().getMessage()));
							}
						}
					});
				}
			}
		};
		try {
			// The operation is forked and cancelable. Cancelling returns null and leaves newFile
			// unset, so a later call tries again.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// Execution Exceptions are handled above but unexpected runtime
			// exceptions and errors may still occur.
			IDEWorkbenchPlugin.log(this.getClass(), "createNewFile()", e.getTargetException()); //$NON-NLS-1$
			MessageDialog.openError(getContainer().getShell(),
					Messages.getString("TCFNewWizardPage.NewFileProblemTitle"), //$NON-NLS-1$
					NLS.bind(Messages.getString("TCFNewWizardPage.InternalErrorMessage"), //$NON-NLS-1$
							e.getTargetException().getMessage()));
			return null;
		}

		if (creationFailed[0]) {
			return null;
		}

		newFile = newFileHandle;

		return newFile;
	}

	/**
	 * Creates a file resource handle for the file with the given path. This method does not create
	 * the file resource.
	 *
	 * @param filePath the path to the file resource
	 * @return the file resource handle
	 */
	private IFile createFileHandle(IPath filePath) {
		return IDEWorkbenchPlugin.getPluginWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * Returns the file name typed by the user, with the default extension for the target type
	 * added if it has none.
	 * 
	 * @return fileName
	 */
	private String getFileName() {
		String fileName = resourceGroup.getResource();
		String ext = getFileExtension(fileName);
		boolean isDevice = targetType == TargetType.Device;
		if (!Tools.isEmpty(ext)) {
			// For Board.TCF this yields Board.tcf, and for board on a PeripheralLib page it yields
			// board.pcf. A trailing dot is kept, so board. becomes board..tcf.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		} else {
			ext = isDevice ? tcfFileExtension : pcfFileExtension;
		}
		fileName = fileName + "." + ext;
		return fileName;
	}

	private String getFileExtension(String fileName) {
		if (fileName == null) {
			return null;
		} else if (!(fileName.contains(".") && !fileName.endsWith("."))) {
			return "";
		} else {
			// Only the text after the last dot counts, and it is lowercased, so archive.tar.TCF
			// gives tcf.
			String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
			return fileExtension.toLowerCase();
		}
	}

	public TargetType getTargetType() {
		// This falls back to Device if targetType is ever null.
		if (targetType == null) {
			return TargetType.Device;
		}
		return targetType;
	}

	/**
	 * Returns the current full path of the containing resource as entered or selected by the user,
	 * or its anticipated initial value.
	 *
	 * @return the container's full path, anticipated initial value,
	 * or <code>null</code> if no path is known
	 */
	private IPath getContainerPath() {
		return resourceGroup.getContainerFullPath();
	}

	/**
	 * Returns the label for the file name field.
	 *
	 * @return the file name field label
	 */
	private String getNewFileLabel() {
		return Messages.getString("TCFNewWizardPage.FileNameFieldLabel"); //$NON-NLS-1$
	}

	private void updateMessageStatus(String errorMsg, String message, int type) {
		// This drops one trailing period, so "Name is empty." becomes "Name is empty". Passing
		// null to setErrorMessage or setMessage clears that line of the page.
		if (!Tools.isEmpty(errorMsg) && errorMsg.endsWith(".")) {
			errorMsg = errorMsg.substring(0, errorMsg.lastIndexOf("."));
		}
		setErrorMessage(errorMsg);
		if (!Tools.isEmpty(message) && message.endsWith(".")) {
			message = message.substring(0, message.lastIndexOf("."));
		}
		setMessage(message, type);
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_newwizard"); //$NON-NLS-1$
	}

}
