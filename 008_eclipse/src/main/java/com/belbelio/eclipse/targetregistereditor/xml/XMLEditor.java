/*
 * Edits a target configuration file through a text editor that sits hidden behind an overview tab,
 * both filling the same area. The constructor loads a TargetBoard from the file, and
 * createPartControl must run before setFocus, since it creates the overview tab. Saving builds the
 * XML in memory as UTF-8, writes it over the file and clears the dirty flag. For Device targets it
 * then splits the data into further files, rewrites each and hides their folders unless the OS
 * name contains "linux". The isPrompt flag, flipped by the warning dialog's check box, decides
 * whether split warnings appear.
 */
package com.belbelio.eclipse.targetregistereditor.xml;

import com.belbelio.eclipse.targetregistereditor.actions.TREAction;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.tabs.OverViewTab;
import com.belbelio.eclipse.targetregistereditor.utils.Log;
import com.belbelio.eclipse.targetregistereditors.TargetRegisterEditor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;

public class XMLEditor extends TextEditor {

	/**
	 * Created in createPartControl and null until then.
	 */
	private OverViewTab overViewTab;

	/**
	 * The file on disk that is both read at construction and overwritten by doSave.
	 */
	private File file;

	/**
	 * Owning editor; cleared on dispose, which is why doSetInput checks it for null.
	 */
	private TargetRegisterEditor tre;

	private TargetBoard target;

	/**
	 * Starts false and is set true only when a save fails, so a save that never succeeds keeps the
	 * editor dirty.
	 */
	private boolean isDirty;

	/**
	 * True means split warnings are suppressed; the dialog's check box toggles it.
	 */
	private boolean isPrompt = false;

	public XMLEditor(File file, TargetRegisterEditor tre) {
		this.file = file;
		this.tre = tre;
		target = DataFactory.createTargetBoard(file);
		// Set before part controls are created, as the configuration is used when the viewer is
		// built.
		super.setSourceViewerConfiguration(new XMLConfiguration(null, null));
		isDirty = false;

		initDataChangeListener(file);
	}

	private void initDataChangeListener(File file) {

	}

	/**
	 * Registers every action of the owning editor under its map key, so action ids in this text
	 * editor resolve to the shared actions.
	 */
	public void createActions() {
		HashMap<String, TREAction> map = tre.getActions();
		Set<Map.Entry<String, TREAction>> set = map.entrySet();
		for (Map.Entry<String, TREAction> entry : set) {
			String key = entry.getKey();
			TREAction action = entry.getValue();
			setAction(key, action);
		}
	}

	/**
	 * Both composites get the same FormData spanning the whole parent, so they overlap and only
	 * the visibility flag decides which one shows.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new FormLayout());
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);

		Composite overviewCom = new Composite(parent, SWT.NONE);
		overviewCom.setLayout(new FillLayout());
		overViewTab = new OverViewTab(file, overviewCom);

		Composite xmlCom = new Composite(parent, SWT.NONE);
		xmlCom.setLayout(new FillLayout());
		super.createPartControl(xmlCom);
		// Hidden after creation so the overview tab is what the user sees.
		xmlCom.setVisible(false);

		overviewCom.setLayoutData(fd);
		xmlCom.setLayoutData(fd);

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.belbelio.targetconfigurationeditor.docs.help_overview");
	}

	@Override
	protected boolean isPrefQuickDiffAlwaysOn() {
		// Quick diff is not switched on by preference for this editor.
		return false;
	}

	@Override
	public void dispose() {
		tre = null;
		// The null check makes a second dispose skip disposing the target board again.
		if (target != null) {
			target.dispose();
			target = null;
		}
		super.dispose();
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// The extension check is case-insensitive, so "Board.TCF" is accepted.
		if (input.getName().toLowerCase().endsWith(".tcf")
				|| input.getName().toLowerCase().endsWith(".pcf")) {
			super.doSetInput(input);
			if (tre != null) {
				tre.refresh(input);
			}
		} else {
			// Any other input has its problem markers removed recursively and the owning editor is
			// closed with saving.
			IResource resource = (IResource) input.getAdapter(IFile.class);
			resource.deleteMarkers(IMarker.PROBLEM, true,
					IResource.DEPTH_INFINITE);
			close(true);
		}
	}

	/**
	 * Closes the owning editor, not just this part.
	 */
	public void close(final boolean save) {
		getSite().getPage().closeEditor(tre, save);
	}

	public void setFocus() {
		overViewTab.setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			IFile ifile = null;
			if (getEditorInput() instanceof IFileEditorInput) {
				ifile = ((IFileEditorInput) getEditorInput()).getFile();
			}
			// Computed before writing so only Device targets take the split path after the main
			// file is saved.
			boolean needSiplit = target.getType
					().equals(TargetType.Device);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLFactory.createXMLWriter(file, out);
			String contents = null;
			try {
				// The whole XML is produced in memory first, so the file on disk is opened for
				// writing only once the text exists.
				contents = out.toString("UTF-8");
				// The warning appears on every save of a split target unless the user suppressed
				// it.
				if (target.getIsSplited()) {
					showWarning(file);
				}
			} catch (UnsupportedEncodingException e) {
				Log.error(e.getLocalizedMessage(), e);
			}
			// Null only when UTF-8 conversion failed; the method returns without changing the
			// dirty state.
			if (contents == null)
				return;
			try {
				BufferedWriter w = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8"));
				try {
					w.write(contents);
					w.flush();
				} finally {
					w.close();
				}
				out.flush();
				out.close();
			} catch (IOException e) {
				// A write failure shows an error dialog and keeps the editor dirty so the change
				// is not lost.
				ErrorDialog.openError(Display.getCurrent().getActiveShell(),
						"Error save file", e.getLocalizedMessage(),
						Status.CANCEL_STATUS);
				isDirty = true;
				firePropertyChange(IEditorPart.PROP_DIRTY);
				return;
			}
			// Cleared before splitting; if a split step throws, the outer catch marks the editor
			// dirty again.
			isDirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
			if (ifile != null) {
				ifile.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			if (needSiplit) {
				File[] result = saveToManyFiles(file);
				writeSplitedFile(result);
				hideFolder(result);
			}
			// Refreshes every entry in the file's folder that maps to a workspace resource, so
			// newly split files become visible.
			if (ifile != null && ifile.getParent() != null
					&& ifile.getParent().getFullPath() != null) {
				File parentFile = ifile.getParent().getLocation().toFile();
				for (File childfile : parentFile.listFiles()) {
					if (getIFile(childfile) != null) {
						getIFile(childfile).refreshLocal(
								IResource.DEPTH_INFINITE, null);
					}
				}
				refreshLocal(ifile.getParent());
			}
		} catch (Exception e) {
			Log.error(e.getLocalizedMessage(), e);
			isDirty = true;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	private void showWarning(File file) {
		final String fileName = file.getName();
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// Runs on the UI thread and waits for the dialog to close.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (!isPrompt) {
					String title = Messages.getString("XMLEditor.Warning");
					String message = NLS.bind(
							Messages.getString("XMLEditor.OutOfSync"),
							fileName);
					String[] lable = new String[] { Messages
							.getString("XMLEditor.OK") };
					MyWarningDialog dialog = new MyWarningDialog(window
							.getShell(), title, null, message,
							MessageDialog.WARNING, lable, 1);
					dialog.open();
				}
			}
		});
	}

	/**
	 * Splits the data into the file's own directory, refreshes that directory in the workspace and
	 * returns the files produced.
	 */
	private File[] saveToManyFiles(File file) throws Exception {
		String dir = file.getParent();
		File tcfFile = file;
		DataSpliter dataSpliter = DataFactory.createDataSpliter(dir,
				tcfFile, true, false);
		IResource newdir = getIFile(new File(dir));
		refreshLocal(newdir);
		return dataSpliter.getResult();
	}

	/**
	 * Overwrites each split file with its XML and refreshes it; a file not mapped to the workspace
	 * gets a null resource, which refreshLocal ignores.
	 */
	private void writeSplitedFile(File[] files) throws Exception {
		for (File file : files) {
			IFile ifile = (IFile) getIFile(file);
			OutputStream out = new FileOutputStream(file);
			try {
				XMLFactory.createXMLWriter(file, out);
				out.flush();
			} finally {
				out.close();
			}
			refreshLocal(ifile);
		}
	}

	/**
	 * Several results can share a parent, and each unhidden parent is hidden with attrib; failures
	 * are ignored.
	 */
	private void hideFolder(File[] result) {
		for (File file : result) {
			File parentFile = file.getParentFile();
			if (!parentFile.isHidden()) {
				try {
					if (getSystemType().equals("windows"))
						Runtime.getRuntime().exec(new String[] { "attrib",
								"+H", parentFile.getAbsolutePath() });
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Classifies by os.name: "linux" if the lower-cased name contains it, "windows" for any other
	 * OS.
	 */
	private String getSystemType() {
		if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			return "linux";
		}
		return "windows";
	}

	/**
	 * Refreshes the resource itself at depth zero, then every member of its container at full
	 * depth; for a file that means its siblings too.
	 */
	private void refreshLocal(IResource res) throws CoreException {
		if (res == null)
			return;

		res.refreshLocal(IResource.DEPTH_ZERO, null);
		IResource[] members = null;
		if (res.getType() == IResource.FILE) {
			members = res.getParent().members();
		} else {
			members = ((IContainer) res).members();
		}
		for (IResource member : members) {
			member.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
	}

	
	/**
	 * Maps a local file to a workspace resource: a directory gives its first container, a file its
	 * first IFile, otherwise null.
	 */
	private IResource getIFile(File file) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (file.isDirectory()) {
			IContainer[] dirs = root.findContainersForLocationURI(file.toURI());
			if (dirs.length > 0) {
				IContainer dir = dirs[0];
				return dir;
			}
			return null;
		}
		IFile[] files = root.findFilesForLocationURI(file.toURI());
		if (files.length > 0) {
			IFile ifile = files[0];
			IContainer parent = ifile.getParent();
			if (parent != null) {
				// Missing workspace parents are created from the outermost one down; only
				// folders are created.
				while (!parent.exists()) {
					IContainer missing = parent;
					while (!missing.getParent().exists()) {
						missing = missing.getParent();
					}
					if (missing.getType() == IResource.FOLDER) {
						IFolder folder = (IFolder) missing;
						folder.create(true, true, null);
					} else {
						// Stops when the outermost missing container is not a folder, such as a
						// project, which this loop does not create.
						break;
					}
				}
				return ifile;
			}
			return ifile;
		}
		// A file outside the workspace is created on disk with its parent directories, but null is
		// still returned.
		try {
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					return null;
				}
			}
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {

		}
		return null;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public OverViewTab getOverViewTab() {
		return overViewTab;
	}

	/**
	 * A warning dialog with an extra check box; each click flips isPrompt, so checking then
	 * unchecking restores prompting.
	 */
	private class MyWarningDialog extends MessageDialog {
		public MyWarningDialog(Shell parentShell, String dialogTitle,
				Image dialogTitleImage, String dialogMessage,
				int dialogImageType, String[] dialogButtonLabels,
				int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
					dialogImageType, dialogButtonLabels, defaultIndex);
		}

		protected Control createCustomArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			RowLayout layoutB = new RowLayout();
			// Indents the check box so it lines up past the dialog's icon.
			layoutB.marginLeft = 42;
			composite.setLayout(layoutB);
			Button bt = new Button(composite, SWT.CHECK);
			bt.setText(Messages.getString("XMLEditor.DoNotPrompt"));
			bt.setEnabled(true);
			bt.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					isPrompt = !isPrompt;
				}
			});
			return composite;
		}

	}
}
