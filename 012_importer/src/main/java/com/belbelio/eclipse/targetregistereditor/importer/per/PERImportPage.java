/*
 * Wizard page for the user to pick a source directory, search it with PERFileBrowser under a
 * progress run, and check the found files in a table. It also takes a workspace destination folder
 * and the one checked file to open. The list selectedFiles is the shared state: the table's check
 * events and the select and deselect buttons keep it in step with the checked rows, and the open
 * combo is rebuilt from it. Each change then goes through dialogChanged, which checks the
 * selection and the destination and sets the error message and page completion. The wizard reads
 * the results afterwards through the public getters.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

import com.belbelio.eclipse.targetregistereditor.importer.share.Log;
import com.belbelio.eclipse.targetregistereditor.importer.share.Tools;
import com.belbelio.targetconfigurationeditor.perimporter.Activator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

public class PERImportPage extends WizardPage {

	private ISelection selection;
	private Color colorWhite;
	private Path containerPath;
	/**
	 * The last directory handled; a path equal to it is revalidated without searching again.
	 */
	private File lastDirectory;
	private Text textFolder;
	private Text textDirectory;
	private Table tablePER;
	private Button btnDirBrowse;
	private Button btnSelectAll;
	private Button btnDeselectAll;
	private CCombo comboOpen;
	/**
	 * Preference store that remembers the last searched directory under the defaultPath key.
	 */
	private IPreferenceStore stroe;
	private static final String defaultPath = "DEFAULT_PER"; //$NON-NLS-1$
	/**
	 * Files of the checked rows, in the order they were checked; combo entry i (i > 0) maps to
	 * element i - 1.
	 */
	private ArrayList<File> selectedFiles;
	private PERFileBrowser browser;
	/**
	 * Shared width of the right-hand buttons, taken from the deselect-all label.
	 */
	private int width;
	private Label labelTo;
	private Button btnToFolder;
	private boolean overWrite;
	/**
	 * Set true when a search run ends, even a failed one, and false when the directory is empty or
	 * missing; dialogChanged uses it to tell "searched, found nothing" from "not searched".
	 */
	private boolean needBrowse = false;
	/**
	 * File chosen in the open combo; null while the blank first entry is chosen.
	 */
	private File openedFile;

	public PERImportPage(ISelection selection) {
		super(Messages.getString("PERWizard.Title")); //$NON-NLS-1$
		setTitle(Messages.getString("ImportPage.Title")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportPage.Description")); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("/icons/importPER.png")); //$NON-NLS-1$
		this.selection = selection;
		selectedFiles = new ArrayList<File>();
		stroe = Activator.getDefault().getPreferenceStore();
	}

	@Override
	public boolean canFlipToNextPage() {
		// This page never offers a next page, so the wizard can only finish from here.
		return false;
	}

	@Override
	public void createControl(Composite parent) {
		Font fontNomal = parent.getFont();
		FontData fontdata = fontNomal.getFontData()[0];
		fontdata.setStyle(SWT.BORDER);

		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		c.setLayout(layout);

		Group groupIn = new Group(c, SWT.NONE);
		groupIn.setText(Messages.getString("ImportPage.SelectSource")); //$NON-NLS-1$
		groupIn.setLayout(new FormLayout());

		Composite groupTo = new Composite(c, SWT.NONE);
		groupTo.setLayout(new FormLayout());

		Label labelDirectory = new Label(groupIn, SWT.FLAT);
		labelDirectory.setText(Messages.getString("ImportPage.Search")); //$NON-NLS-1$
		labelDirectory.setFont(fontNomal);

		textDirectory = new Text(groupIn, SWT.FLAT | SWT.BORDER);
		textDirectory.setFont(fontNomal);
		textDirectory.setBackground(colorWhite);

		btnDirBrowse = new Button(groupIn, SWT.NONE);
		btnDirBrowse.setText(Messages.getString("ImportPage.Browse")); //$NON-NLS-1$
		btnDirBrowse.setFont(fontNomal);

		tablePER = new Table(groupIn, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		tablePER.setBackground(colorWhite);

		Label labelOpen = new Label(groupIn, SWT.FLAT);
		labelOpen.setText(Messages.getString("PERImportPage.Open")); //$NON-NLS-1$
		labelOpen.setFont(fontNomal);

		comboOpen = new CCombo(groupIn, SWT.BORDER | SWT.READ_ONLY);
		comboOpen.setFont(fontNomal);
		comboOpen.setBackground(colorWhite);

		btnSelectAll = new Button(groupIn, SWT.NONE);
		btnSelectAll.setText(Messages.getString("ImportPage.SelectAll")); //$NON-NLS-1$
		btnSelectAll.setFont(fontNomal);
		btnSelectAll.setEnabled(false);

		btnDeselectAll = new Button(groupIn, SWT.NONE);
		btnDeselectAll.setText(Messages.getString("ImportPage.DeselectAll")); //$NON-NLS-1$
		btnDeselectAll.setFont(fontNomal);
		btnDeselectAll.setEnabled(false);

		labelTo = new Label(groupTo, SWT.FLAT);
		labelTo.setText(Messages.getString("ImportPage.DestFolder")); //$NON-NLS-1$
		labelTo.setFont(fontNomal);

		textFolder = new Text(groupTo, SWT.FLAT | SWT.BORDER);
		textFolder.setFont(fontNomal);
		textFolder.setBackground(colorWhite);

		btnToFolder = new Button(groupTo, SWT.NONE);
		btnToFolder.setText(Messages.getString("ImportPage.FolderBrowse")); //$NON-NLS-1$
		btnToFolder.setFont(fontNomal);

		Button btnOverWrite = new Button(groupTo, SWT.CHECK);
		btnOverWrite.setFont(fontNomal);
		btnOverWrite.setText(Messages.getString("PERImportPage.OverWrite")); //$NON-NLS-1$

		// The source group takes extra height as well as width, and the destination area takes
		// only width.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 450;
		groupIn.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 450;
		groupTo.setLayoutData(gd);

		FormData fd = new FormData();

		fd = new FormData();
		fd.top = new FormAttachment(0, 20);
		fd.left = new FormAttachment(0, 5);
		labelDirectory.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 20);
		fd.left = new FormAttachment(labelDirectory, 5);
		fd.right = new FormAttachment(btnDirBrowse, -10);
		textDirectory.setLayoutData(fd);

		// The buttons are sized from the deselect-all text; if that text measures 70 pixels, every
		// button gets 90.
		int t = getStringWidth(btnDeselectAll.getText(), btnDeselectAll.getFont());
		width = t + 20;

		fd = new FormData();
		fd.top = new FormAttachment(0, 18);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnDirBrowse.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDirectory, 20);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(btnSelectAll, -10);
		fd.bottom = new FormAttachment(comboOpen, -15);
		// The table stretches from under the search row down to 15 pixels above the combo, and
		// stops 10 pixels left of the button column.
		tablePER.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -10);
		labelOpen.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(labelOpen, 5);
		fd.right = new FormAttachment(btnSelectAll, -10);
		fd.bottom = new FormAttachment(100, -5);
		comboOpen.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDirectory, 20);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnSelectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(btnSelectAll, 5);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnDeselectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 15);
		fd.left = new FormAttachment(0, 5);
		labelTo.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 14);
		fd.left = new FormAttachment(labelTo, 5);
		fd.right = new FormAttachment(btnToFolder, -10);
		textFolder.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 13);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnToFolder.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelTo, 25);
		fd.left = new FormAttachment(0, 5);
		fd.bottom = new FormAttachment(100, -5);
		btnOverWrite.setLayoutData(fd);

		tablePER.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only check-box toggles change the selection; a plain click on a row is ignored.
				if(e.detail != SWT.CHECK)
					return;
				TableItem item = (TableItem)e.item;

				File f = (File)item.getData();
				boolean isChecked = item.getChecked();

				if(isChecked){
					// The contains check keeps a file from being listed twice.
					if(!selectedFiles.contains(f)){
						selectedFiles.add(f);
					}
				}else{
					selectedFiles.remove(f);
				}

				// The combo must be rebuilt before validation, because the file to open may have
				// just been unchecked.
				updateFileItems();

				dialogChanged();
			}
		});

		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing first leaves the list in table order with no duplicates.
				selectedFiles.clear();
				TableItem[] items = tablePER.getItems();
				for(TableItem item: items){
					item.setChecked(true);
					File f = (File)item.getData();
					selectedFiles.add(f);
				}

				updateFileItems();

				dialogChanged();
				btnSelectAll.setEnabled(false);
				btnDeselectAll.setEnabled(true);
			}
		});

		btnDeselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tablePER.getItems();
				for(TableItem item: items){
					item.setChecked(false);
				}
				selectedFiles.clear();

				updateFileItems();

				dialogChanged();
				btnSelectAll.setEnabled(true);
				btnDeselectAll.setEnabled(false);
			}
		});

		textDirectory.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field revalidates the typed path and searches it if it has changed.
				notExistDirectory();
			}
		});

		textDirectory.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter does the same as leaving the field.
				if(e.keyCode == SWT.CR)
					notExistDirectory();
			}
		});

		btnDirBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 DirectoryDialog dlg = new DirectoryDialog(getShell());
				 // The dialog starts at the directory last saved by doBrowse.
				 dlg.setFilterPath(stroe.getString(defaultPath));
			     dlg.setText(Messages.getString("ImportPage.SelectDir")); //$NON-NLS-1$
			     dlg.setMessage(Messages.getString("ImportPage.SelectToSearch")); //$NON-NLS-1$
			     String dir = dlg.open();
			     if (dir != null) {
			    	 File f = new File(dir);
			    	 // A new directory is searched; notExistDirectory then runs only if no search
			    	 // ran. A directory equal to the last one just goes through notExistDirectory,
			    	 // which finds it unchanged and only revalidates.
			    	 if(!f.equals(lastDirectory)){
			    		 textDirectory.setText(dir);
			    		 lastDirectory = f;
			    		 doBrowse(f);
			    		 if(!needBrowse){
			    			 notExistDirectory();
			    		 }
			    	 }else{
			    		 notExistDirectory();
			    	 }
			     }
			}
		});

		textFolder.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every edit to the destination text replaces containerPath, so the typed text is
				// what gets validated.
				containerPath = new Path(textFolder.getText());
				dialogChanged();
			}
		});

		btnToFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectDestFolder();
			}
		});

		comboOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = comboOpen.getSelectionIndex();
				// Entry 0 is blank, so idx - 1 indexes selectedFiles; idx 2 picks
				// selectedFiles.get(1).
				if(idx > 0){
					openedFile = selectedFiles.get(idx - 1);
				}else{
					openedFile = null;
				}
			}
		});

		btnOverWrite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				overWrite = btnOverWrite.getSelection();
			}
		});

		// initialize runs after the controls exist because it writes textFolder, which fires the
		// modify listener.
		setPageComplete(false);
		initialize();
		setControl(c);
	}

	/**
	 * Rebuilds the combo as a blank entry followed by the selected file names. The current
	 * openedFile is kept if it is still selected; otherwise the first selected file is chosen, or
	 * the blank entry when none are selected. Example: openedFile was unchecked and selectedFiles
	 * is [a, b], so entry 1 is selected and openedFile becomes a.
	 */
	private void updateFileItems() {
		comboOpen.removeAll();
		comboOpen.add(""); //$NON-NLS-1$
		for(File file: selectedFiles){
			comboOpen.add(file.getName());
		}
		if(openedFile != null && selectedFiles.contains(openedFile)){
			comboOpen.setText(openedFile.getName());
		}else if(selectedFiles.size() > 0){
			comboOpen.select(1);
			openedFile = selectedFiles.get(0);
		}else{
			comboOpen.select(0);
			openedFile = null;
		}
	}

	/**
	 * Returns true when the typed path does not exist or ends with a space, after clearing the
	 * table, the selection and the combo. An empty path gives no error and resets needBrowse. A
	 * valid path is searched only if it differs from lastDirectory; otherwise it is just
	 * revalidated.
	 */
	private boolean notExistDirectory(){
		setErrorMessage(null);
		String text = textDirectory.getText();
		File f = new File(text);
		if(!f.exists() || text.endsWith(" ")){ //$NON-NLS-1$
			// Recording the bad path means that going back to the earlier directory later counts
			// as a change and triggers a new search.
			lastDirectory = f;
			selectedFiles.clear();
			tablePER.removeAll();
			openedFile = null;
			updateFileItems();

			if(!Tools.isEmpty(text)){
				updateStatus(Messages.getString("ImportPage.ErrorDirNotExist")); //$NON-NLS-1$
			}else{
				needBrowse = false;
			}

			btnDeselectAll.setEnabled(false);
			btnSelectAll.setEnabled(false);
			setPageComplete(false);
			return true;
		}

		if(!f.equals(lastDirectory)){
			lastDirectory = f;
			doBrowse(f);
		}else{
			dialogChanged();
		}

		return false;
	}

	// return the width of an assigned string.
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
	 * Works only on an existing directory. It saves the path to preferences, then runs the search
	 * forked and cancelable through the wizard container, which blocks until the search ends.
	 * Errors are logged, not thrown. Afterwards the table is refilled and the page revalidated. A
	 * null or missing directory only resets needBrowse.
	 */
	private void doBrowse(final File dir) {
		if(dir != null && dir.exists()){
			stroe.setValue(PERImportPage.defaultPath, dir.getPath());
			browser = new PERFileBrowser();
			IRunnableWithProgress runnable = new IRunnableWithProgress(){
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask(Messages.getString("PERFileBrowser.Searching") + dir, IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						browser.browseFiles(dir, monitor);
					} catch (Exception e) {
						Log.error(e.getLocalizedMessage(), e);
					} finally{
						monitor.done();
						// Set in finally, so a failed or cancelled search still counts as a search
						// for dialogChanged.
						needBrowse = true;
					}
				}
			};

			try {
				getContainer().run(true, true, runnable);
			} catch (InterruptedException ee) {
				Log.error(ee.getLocalizedMessage(), ee);
			} catch (InvocationTargetException ee) {
				Log.error(ee.getLocalizedMessage(), ee);
			}

			// Runs even after an interrupted run, showing whatever the browser holds.
			setDataToTable(dir);
			dialogChanged();
		}else{
			needBrowse = false;
		}
	}

	/**
	 * Resets the selection and combo, then adds one unchecked row per found file, with the File
	 * kept as the row data. Files directly inside the directory show only their name. Deeper files
	 * show their URI path relative to the directory: for a directory /data the URI path is
	 * "/data/" (length 6), so /data/sub/x.per shows as "sub/x.per".
	 */
	private void setDataToTable(File file) {
		openedFile = null;
		selectedFiles.clear();
		updateFileItems();
		tablePER.removeAll();
		File[] ChFiles = browser.getFiles();
		int len = file.toURI().getPath().length();
		for(File f: ChFiles){
			TableItem item = new TableItem(tablePER, SWT.NONE);
			item.setData(f);
			if(f.getParent().equals(file.getPath())){
				item.setText(f.getName());
			}else{
				item.setText(f.toURI().getPath().substring(len));
			}
			item.setChecked(false);
		}

		// Select-all is enabled only when there are rows to check.
		if(tablePER.getItemCount() > 0){
			btnSelectAll.setEnabled(true);
		}
	}

	/**
	 * Fills the destination from a single selected workspace resource: a container is used as it
	 * is, and any other resource is replaced by its parent. Example: file /proj/src/a.txt gives
	 * "proj/src".
	 */
	private void initialize() {
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;

			// With more than one element selected, the destination is left blank.
			if (ssel.size() > 1)
				return;

			Object obj = ssel.getFirstElement();

			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();

				String ss = container.getFullPath().toString();
				// The leading slash is dropped so the text is a workspace-relative path.
				if(ss.startsWith("/")){ //$NON-NLS-1$
					ss = ss.substring(1);
				}
				textFolder.setText(ss);
			}
		}
	}

	/**
	 * Walks up from the resource at containerPath to the nearest container, so the dialog opens on
	 * it; o stays null when nothing exists there. A result is taken only when exactly one folder
	 * is chosen.
	 */
	private void selectDestFolder() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Object o = root.findMember(containerPath);

		while(!(o instanceof IContainer)&&(o!=null)){
			o=((IResource)o).getParent();
		}

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), (IContainer) o,
			true, Messages.getString("ImportPage.SelectDestFolder")); //$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
				containerPath = (Path)result[0];
				String ss = containerPath.toString();
				if(ss.startsWith("/")){ //$NON-NLS-1$
					ss = ss.substring(1);
				}
				// Setting the text fires the modify listener, which rebuilds containerPath from
				// this text.
				textFolder.setText(ss);
			}
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, which sets the message and leaves
	 * the page incomplete: nothing checked while rows exist, empty path, a resource that is not a
	 * project or folder, a missing resource, and a resource that is not accessible.
	 */
	private boolean isDestinationFolderOK(){
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource container = root.findMember(containerPath);
		int sizeSelFiels = selectedFiles.size();
		int size = tablePER.getItemCount();
		if(sizeSelFiels == 0 && size > 0){
			updateStatus(Messages.getString("ImportPage.SelectEmpty")); //$NON-NLS-1$
			return false;
		}

		if(containerPath == null || containerPath.toString().length() == 0){
			updateStatus(Messages.getString("ImportPage.ErrorNoDestFolder")); //$NON-NLS-1$
			return false;
		}else if(container != null
				&& (container.getType() & (IResource.PROJECT
						| IResource.FOLDER)) == 0){
			updateStatus(Messages.getString("ImportPage.ErroDestFolderNotInvalid")); //$NON-NLS-1$
			return false;
		}else if(container == null){
			updateStatus(Messages.getString("ImportPage.ErrorDestFolderNotExist")); //$NON-NLS-1$
			return false;
		}else if(!container.isAccessible()){
			updateStatus(Messages.getString("ImportPage.ErrorAccess")); //$NON-NLS-1$
			return false;
		}else{
			return true;
		}
	}

	/**
	 * With nothing checked, it reports "nothing found" after a search with no rows, or asks for a
	 * selection when rows exist. With no rows and no search, only the destination is checked. With
	 * files checked, it sets the two buttons for a partial or a full selection, then checks the
	 * destination; success clears the error and completes the page.
	 */
	private void dialogChanged() {

		int sizeSelFiels = selectedFiles.size();
		int size = tablePER.getItemCount();
		if(sizeSelFiels == 0){

			setPageComplete(false);
			btnDeselectAll.setEnabled(false);

			if(needBrowse && size == 0){
				btnSelectAll.setEnabled(false);
				updateStatus(Messages.getString("ImportPage.NoBCDFound")); //$NON-NLS-1$
				return;
			}else{
				if(size > 0){
					btnSelectAll.setEnabled(true);
					updateStatus(Messages.getString("ImportPage.SelectEmpty")); //$NON-NLS-1$
					return;
				}else{
					if(!isDestinationFolderOK())
						return;
				}
			}

			// Only the error is cleared; the page stays incomplete because nothing is selected.
			setErrorMessage(null);
			return;
		}else{
			if(sizeSelFiels > 0 && sizeSelFiels < size){
				btnDeselectAll.setEnabled(true);
				btnSelectAll.setEnabled(true);
			}

			if(sizeSelFiels == size){
				btnDeselectAll.setEnabled(true);
				btnSelectAll.setEnabled(false);
			}

			if(!isDestinationFolderOK())
				return;
		}

		updateStatus(null);
	}

	/**
	 * A null message means valid, so it also marks the page complete; any message marks it
	 * incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public Path getContainerPath(){
		return containerPath;
	}

	public boolean isComplete(){
		// Besides page completion, at least one file must be selected.
		if(isPageComplete() && selectedFiles.size() > 0){
			return true;
		}else{
			return false;
		}
	}

	public File[] getPERScripts(){
		// Returns the selected files in the order they were checked.
		return selectedFiles.toArray(new File[0]);
	}

	public File getOpenedFile(){
		// Null when the blank combo entry is chosen or nothing is selected.
		return openedFile;
	}

	public boolean overWrite(){
		return overWrite;
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_perimport");  //$NON-NLS-1$
	}
}
