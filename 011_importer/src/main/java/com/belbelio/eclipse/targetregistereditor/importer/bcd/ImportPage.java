/*
 * A single-page import wizard step. The user picks a directory, a BCDFileBrowser scans it inside a
 * cancellable progress run, and the results are listed as checkable table rows. Checked rows are
 * kept in selectedFiles, in the order they were checked. That list drives the "open" combo, which
 * holds a blank entry plus one entry per selected file, and the button states. dialogChanged turns
 * the scan result, the checked files and the workspace destination into an error message and a
 * page-complete flag through updateStatus. The wizard reads the outcome through getContainerPath,
 * getBcdFiles, getOpenedFile and overWrite.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.eclipse.targetregistereditor.importer.Activator;
import com.belbelio.eclipse.targetregistereditor.importer.share.Log;
import com.belbelio.eclipse.targetregistereditor.importer.share.Tools;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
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

public class ImportPage extends WizardPage {

	/**
	 * Workbench selection passed to the constructor; only initialize reads it, to prefill the
	 * destination folder.
	 */
	private ISelection selection;

	private Color colorWhite;
	/**
	 * Workspace destination path. It is rebuilt from textFolder on every edit and focus loss, and
	 * set by selectDestFolder; it stays null until one of these runs.
	 */
	private Path containerPath;

	/**
	 * Directory last validated or scanned; comparing against it avoids rescanning the same
	 * directory.
	 */
	private File lastDirectory;

	private Text textFolder;
	private Text textDirectory;

	private Table tableBcdFiles;

	private Button btnDirBrowse;
	private Button btnSelectAll;
	private Button btnDeselectAll;

	private CCombo comboOpen;

	/**
	 * Plugin preference store; the defaultPath key remembers the last scanned directory and seeds
	 * the DirectoryDialog's starting path.
	 */
	private IPreferenceStore stroe;

	private static final String defaultPath = "DEFAULT_BCD";

	/**
	 * Checked files in check order with no duplicates; combo index i greater than 0 maps to
	 * selectedFiles.get(i-1).
	 */
	private ArrayList<File> selectedFiles;

	/**
	 * Scanner from the most recent doBrowse; setDataToTable reads its result list.
	 */
	private BCDFileBrowser browser;

	/**
	 * Common width for the right-hand buttons: the deselect label's text width plus 20 pixels, so
	 * the buttons line up in one column.
	 */
	private int width;

	private Label labelTo;

	private Button btnToFolder;

	private boolean overWrite;

	/**
	 * Set true in the finally block of every scan run and false when the directory is missing or
	 * blank; dialogChanged uses it to tell "scanned, nothing found" from "not scanned".
	 */
	private boolean needBrowse = false;

	/**
	 * File to open after import, or null when the blank combo entry is chosen or nothing is
	 * selected.
	 */
	private File openedFile;

	/**
	 * Constructor for ImportPage.
	 *
	 * @param selection
	 */
	public ImportPage(ISelection selection) {
		super(Messages.getString("BCDImportWizard.Title"));
		setTitle(Messages.getString("ImportPage.Title"));
		setDescription(Messages.getString("ImportPage.Description"));
		setImageDescriptor(Activator.getImageDescriptor("/icons/importBCD.png"));
		this.selection = selection;
		selectedFiles = new ArrayList<File>();
		stroe = Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Returns false so Next is never offered.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(final Composite parent) {
		Font fontNomal = parent.getFont();
		FontData fontdata = fontNomal.getFontData()[0];
		fontdata.setStyle(SWT.BORDER);
		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Group groupIn = new Group(composite, SWT.NONE);
		groupIn.setText(Messages.getString("ImportPage.SelectSource"));
		groupIn.setLayout(new FormLayout());

		Composite groupTo = new Composite(composite, SWT.NONE);
		groupTo.setLayout(new FormLayout());

		Label labelDirectory = new Label(groupIn, SWT.FLAT);
		labelDirectory.setText(Messages.getString("ImportPage.Search"));
		labelDirectory.setFont(fontNomal);

		textDirectory = new Text(groupIn, SWT.BORDER | SWT.FLAT);
		textDirectory.setFont(fontNomal);
		textDirectory.setBackground(colorWhite);

		btnDirBrowse = new Button(groupIn, SWT.NONE);
		btnDirBrowse.setText(Messages.getString("ImportPage.Browse"));
		btnDirBrowse.setFont(fontNomal);

		// Each row carries its File as item data; toggling a check box raises a selection event
		// with detail SWT.CHECK.
		tableBcdFiles = new Table(groupIn,SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tableBcdFiles.setBackground(colorWhite);

		Label labelOpen = new Label(groupIn, SWT.FLAT);
		labelOpen.setText(Messages.getString("ImportPage.Open"));
		labelOpen.setFont(fontNomal);

		comboOpen = new CCombo (groupIn, SWT.BORDER | SWT.READ_ONLY);
		comboOpen.setFont(fontNomal);
		comboOpen.setBackground(colorWhite);

		// Both selection buttons stay disabled until a scan fills the table.
		btnSelectAll = new Button(groupIn, SWT.NONE);
		btnSelectAll.setText(Messages.getString("ImportPage.SelectAll"));
		btnSelectAll.setFont(fontNomal);
		btnSelectAll.setEnabled(false);

		btnDeselectAll = new Button(groupIn, SWT.NONE);
		btnDeselectAll.setText(Messages.getString("ImportPage.DeselectAll"));
		btnDeselectAll.setFont(fontNomal);
		btnDeselectAll.setEnabled(false);

		labelTo = new Label(groupTo, SWT.FLAT);
		labelTo.setText(Messages.getString("ImportPage.DestFolder"));
		labelTo.setFont(fontNomal);

		textFolder = new Text(groupTo, SWT.BORDER | SWT.FLAT);
		textFolder.setFont(fontNomal);
		textFolder.setBackground(colorWhite);

		btnToFolder = new Button(groupTo, SWT.NONE);
		btnToFolder.setText(Messages.getString("ImportPage.FolderBrowse"));
		btnToFolder.setFont(fontNomal);

		final Button btnOverWrite = new Button(groupTo,SWT.CHECK );
		btnOverWrite.setFont(fontNomal);
		btnOverWrite.setText(Messages.getString("ImportPage.OverWrite"));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 450;
		groupIn.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 450;
		groupTo.setLayoutData(gd);

		FormData fd = new FormData();

		fd = new FormData();
		fd.top = new FormAttachment(0,20);
		fd.left = new FormAttachment(0,5);
		labelDirectory.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0,20);
		fd.left = new FormAttachment(labelDirectory,5);
		fd.right = new FormAttachment(btnDirBrowse,-10);
		textDirectory.setLayoutData(fd);

		width = getStringWidth(btnDeselectAll.getText(),btnDeselectAll.getFont()) + 20;
		fd = new FormData();
		fd.top = new FormAttachment(0,18);
		fd.right = new FormAttachment(100,-5);
		fd.width = width;
		btnDirBrowse.setLayoutData(fd);

		// The table stretches between the search row and the open combo, leaving the right column
		// for the select and deselect buttons.
		fd = new FormData();
		fd.top = new FormAttachment(labelDirectory,20);
		fd.left = new FormAttachment(0,5);
		fd.right = new FormAttachment(btnSelectAll,-10);
		fd.bottom = new FormAttachment(comboOpen,-15);
		tableBcdFiles.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0,5);
		fd.bottom = new FormAttachment(100,-10);
		labelOpen.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(labelOpen,5);
		fd.right = new FormAttachment(btnSelectAll,-10);
		fd.bottom = new FormAttachment(100,-5);
		comboOpen.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDirectory,20);
		fd.right = new FormAttachment(100,-5);
		fd.width = width;
		btnSelectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(btnSelectAll,5);
		fd.right = new FormAttachment(100,-5);
		fd.width = width;
		btnDeselectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0,15);
		fd.left = new FormAttachment(0,5);
		labelTo.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0,14);
		fd.left = new FormAttachment(labelTo,5);
		fd.right = new FormAttachment(btnToFolder,-10);
		textFolder.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0,13);
		fd.right = new FormAttachment(100,-5);
		fd.width = width;
		btnToFolder.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelTo,25);
		fd.left = new FormAttachment(0,5);
		fd.bottom = new FormAttachment(100,-5);
		btnOverWrite.setLayoutData(fd);

		tableBcdFiles.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Only check-box toggles change the selection; plain row clicks are ignored.
				if(e.detail != SWT.CHECK){
					return;
				}
				final TableItem item = (TableItem)e.item;
				final File f = (File) item.getData();
				boolean isChecked = item.getChecked();
				if(isChecked){
					// The contains guard keeps the list free of duplicates, so combo indices stay
					// in step with the list.
					if(!selectedFiles.contains(f)){
						selectedFiles.add(f);
					}
				} else{
					selectedFiles.remove(f);
				}
				updateFileItems();
				dialogChanged();
			}
		});

		btnSelectAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Clearing first makes the list equal to the table order.
				selectedFiles.clear();
				for(TableItem item:tableBcdFiles.getItems()){
					item.setChecked(true);
					File f = (File)item.getData();
					selectedFiles.add(f);
				}
				updateFileItems();
				dialogChanged();
				btnDeselectAll.setEnabled(true);
				btnSelectAll.setEnabled(false);
			}
		});

		btnDeselectAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				for(TableItem item:tableBcdFiles.getItems()){
					item.setChecked(false);
				}
				selectedFiles.clear();
				updateFileItems();
				dialogChanged();
				btnDeselectAll.setEnabled(false);
				btnSelectAll.setEnabled(true);
			}
		});

		// The typed directory is validated on focus loss and on Enter, and scanned if it is new.
		textDirectory.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				notExistDirectory();
			}

		});
		textDirectory.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.CR){
					notExistDirectory();
				}
			}
		});
		btnDirBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());
				dlg.setFilterPath(stroe.getString(defaultPath));
				dlg.setText(Messages.getString("ImportPage.SelectDir"));
				dlg.setMessage(Messages.getString("ImportPage.SelectToSearch"));
				String dir=dlg.open();
				if (dir != null) {
					File f = new File(dir);
					// When a new directory is chosen, it is scanned. needBrowse still being false
					// afterwards means doBrowse returned early because the directory is missing,
					// so notExistDirectory then reports the error. Choosing the same directory
					// again only revalidates it.
					if(!f.equals(lastDirectory)) {
						textDirectory.setText(dir);
						lastDirectory = f;
						doBrowse(f);
						if(!needBrowse){
							notExistDirectory();
						}
					} else {	//user selected the same directory, only re-validate it
						notExistDirectory();
					}
				}
			}
		});

		textFolder.addModifyListener(new ModifyListener () {
			@Override
			public void modifyText(ModifyEvent e) {
				containerPath = new Path(textFolder.getText());
				dialogChanged();
			}
		});

		textFolder.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				containerPath = new Path(textFolder.getText());
				dialogChanged();
			}
		});

		btnToFolder.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectDestFolder();
			}
		});

		comboOpen.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = comboOpen.getSelectionIndex();
				// Index 0 is the blank entry, hence the offset of one.
				if(idx>0){
					openedFile = selectedFiles.get(idx-1);
				}else{
					openedFile = null;
				}
			}
		});
		btnOverWrite.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				overWrite = btnOverWrite.getSelection();
			}
		});

		// The page starts incomplete. initialize may set textFolder, which fires the modify
		// listener and so dialogChanged before the control is installed.
		setPageComplete(false);
		initialize();
		setControl(composite);

	}

	/**
	 * Rebuilds the combo from selectedFiles. It keeps openedFile if it is still selected,
	 * otherwise falls back to the first selected file, and to the blank entry if none are
	 * selected. Example: with a.bcd and b.bcd selected and b opened, the combo holds "", a.bcd,
	 * b.bcd showing b.bcd; unchecking b selects index 1 and sets openedFile to a.bcd.
	 */
	private void updateFileItems() {
		comboOpen.removeAll();
		comboOpen.add("");	//add one blank item for CCombo
		for(File file: selectedFiles){
			comboOpen.add(file.getName());
		}
		if(openedFile != null && selectedFiles.contains(openedFile)){
			comboOpen.setText(openedFile.getName());
		} else if(selectedFiles.size()>0) {
			comboOpen.select(1); // select the first after the blank one.
			openedFile = selectedFiles.get(0);
		} else {
			comboOpen.select(0); // select the empty one.
			openedFile = null;
		}
	}

	/**
	 * Returns true when the typed directory does not exist or ends with a space. In that case it
	 * clears the table, the selection and the combo, and shows an error unless the text is empty;
	 * empty text instead resets needBrowse. For an existing directory it only revalidates when the
	 * directory equals lastDirectory, and scans otherwise.
	 */
	private boolean notExistDirectory(){
		setErrorMessage(null);
		String text = textDirectory.getText();
		File f = new File(text);
		if(!f.exists() || text.endsWith(" ")){
			lastDirectory = f;
			selectedFiles.clear();
			tableBcdFiles.removeAll();
			openedFile = null;
			updateFileItems();
			btnDeselectAll.setEnabled(false);
			btnSelectAll.setEnabled(false);
			setPageComplete(false);
			if(!Tools.isEmpty(text)){
				updateStatus(Messages.getString("ImportPage.ErrorDirNotExist"));
			} else{
				needBrowse = false;
			}
			return true;
		}
		if(f.equals(lastDirectory) && lastDirectory != null){
			dialogChanged();
		}else{
			lastDirectory = f;
			doBrowse(f);
		}
		return false;
	}

	/**
	 * Sums the per-character advance widths using a temporary Shell, Label and GC, all of which
	 * are disposed before returning.
	 */
	private int getStringWidth( String string, Font font){
		int width = 0;
		Shell shell = new Shell();
		Label label = new Label(shell,SWT.NONE);
		label.setFont(font);
		GC gc = new GC(label);
		for(int i=0; i<string.length(); i++){
			char ch = string.charAt(i);
			width += gc.getAdvanceWidth(ch);
		}
		gc.dispose();
		shell.dispose();
		return width;
	}

	/**
	 * Returns early with needBrowse false for a null or missing directory. Otherwise the directory
	 * is stored as the next dialog default and scanned with fork and cancel enabled.
	 */
	private void doBrowse(final File dir){
		if(dir == null || !dir.exists()){
			needBrowse = false;
			return;
		}

		stroe.setValue(defaultPath, dir.getPath());
		browser = new BCDFileBrowser();
		IRunnableWithProgress runnable = new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					monitor.beginTask(Messages.getString("BCDFileBrowser.Searching") + dir,IProgressMonitor.UNKNOWN);
					browser.browseFiles(dir, monitor);
				}catch (Exception e){
					// Any scan failure is wrapped so the InvocationTargetException branch below
					// can reset the page and show its cause.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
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
			// Clearing lastDirectory lets the same directory be scanned again after a failure.
			lastDirectory = null;
			openedFile = null;
			selectedFiles.clear();
			updateFileItems();
			tableBcdFiles.removeAll();
			btnSelectAll.setEnabled(false);
			btnDeselectAll.setEnabled(false);
			Throwable cause = ee.getCause() != null ? ee.getCause() : ee;
			updateStatus(cause.toString());
			return;
		}

		setDataToTable(dir);
		dialogChanged();
	}

	/**
	 * Resets the selection and lists the scanned files unchecked. Files directly inside the
	 * directory are shown by name; deeper ones by their URI path minus the directory's URI path.
	 * Example: a directory /home/u/x gives "/home/u/x/" (length 10), so /home/u/x/sub/a.bcd is
	 * shown as "sub/a.bcd".
	 */
	private void setDataToTable(File file){
		openedFile = null;
		selectedFiles.clear();
		updateFileItems();
		tableBcdFiles.removeAll();
		File[] bcdFiles = browser.getBcdFiles();
		int len = file.toURI().getPath().length();
		for(File f:bcdFiles){
			TableItem item = new TableItem(tableBcdFiles,SWT.NONE);
			item.setData(f);
			if(f.getParent().equals(file.getPath())){
				item.setText(f.getName());
			} else{
				item.setText(f.toURI().getPath().substring(len));
			}
			item.setChecked(false);
		}
		if(tableBcdFiles.getItemCount()>0){
			btnSelectAll.setEnabled(true);
		}
	}


	/**
	 * Prefills the destination from a single selected resource: the resource itself if it is a
	 * container, otherwise its parent, with the leading slash stripped. A selection of more than
	 * one element leaves the field empty.
	 */
	private void initialize() {
		if (selection!=null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			if (ssel.size()>1) return;
			Object obj = ssel.getFirstElement();
			String ss;
			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer)
					container = (IContainer)obj;
				else
					container = ((IResource)obj).getParent();
				ss = container.getFullPath().toString();
				if(ss.startsWith("/"))
					ss = ss.substring(1);
				textFolder.setText(ss);
			}
		}
	}

	/**
	 * Opens the container dialog at the nearest container enclosing the current path. The chosen
	 * path is shown without its leading slash; setText fires the modify listener, which replaces
	 * containerPath with a Path built from that stripped text.
	 */
	private void selectDestFolder() {
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
		// walk up to the nearest enclosing container
		while (container != null && !(container instanceof IContainer)) {
			container = container.getParent();
		}
		ContainerSelectionDialog dialog =
			new ContainerSelectionDialog(
					getShell(),
					(IContainer) container,
					true,
					Messages.getString("ImportPage.SelectDestFolder"));
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
				containerPath = (Path)result[0];
				String ss = containerPath.toString();
				if(ss.startsWith("/"))
					ss = ss.substring(1);
				textFolder.setText(ss);
			}
		}
	}
	/**
	 * Ensures that files are selected and that the destination text field is not empty and
	 * corresponds to an existing, accessible project or folder.
	 */

	private boolean isDestinationFolderOK(){
		final IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);

		int sizeSelFiels = selectedFiles.size();
		int size = this.tableBcdFiles.getItemCount();

		if(sizeSelFiels == 0 && size>0){
			updateStatus(Messages.getString("ImportPage.SelectEmpty"));
			return false;
		}

		if (containerPath == null || containerPath.toString().length() == 0) {
			updateStatus(Messages.getString("ImportPage.ErrorNoDestFolder"));
			return false;
		}
		if (container != null && (container.getType() & (IResource.FOLDER | IResource.PROJECT)) == 0) {
			updateStatus(Messages.getString("ImportPage.ErroDestFolderNotInvalid"));
			return false;
		}

		if(container == null) {
			updateStatus(Messages.getString("ImportPage.ErrorDestFolderNotExist"));
			return false;
		}
		if(!container.isAccessible()) {
			updateStatus(Messages.getString("ImportPage.ErrorAccess"));
			return false;
		}

		return true;
	}

	/**
	 * With nothing checked, it reports "no BCD found" after an empty scan, asks for a selection
	 * when rows exist, and otherwise validates the destination alone; the page stays incomplete in
	 * all three cases. With some rows checked, both buttons are enabled, e.g. 2 of 5 rows. With
	 * all rows checked, only deselect is enabled, e.g. 5 of 5. The page completes only if the
	 * destination then passes.
	 */
	private void dialogChanged(){
		int sizeSelFiels = selectedFiles.size();
		int size = this.tableBcdFiles.getItemCount();

		if(sizeSelFiels == 0){			//no selected files
			setPageComplete(false);
			btnDeselectAll.setEnabled(false);
			if(needBrowse && size == 0){	//no bcd files found under this directory
				btnSelectAll.setEnabled(false);
				updateStatus(Messages.getString("ImportPage.NoBCDFound"));
				return;
			} else if(size>0){
				btnSelectAll.setEnabled(true);
				updateStatus(Messages.getString("ImportPage.SelectEmpty"));
				return;
			} else if(!isDestinationFolderOK()){
				return;
			}else{
				setErrorMessage(null);
				return;
			}
		} else if(sizeSelFiels>0 && sizeSelFiels<size){
			btnDeselectAll.setEnabled(true);
			btnSelectAll.setEnabled(true);
		}

		if(sizeSelFiels == size){
			btnDeselectAll.setEnabled(true);
			btnSelectAll.setEnabled(false);
		}

		if(containerPath == null || containerPath.toString().length()==0){
			updateStatus(Messages.getString("ImportPage.ErrorNoDestFolder"));
			return;
		} else if(!isDestinationFolderOK()){
			return;
		}

		updateStatus(null);
	}

	/**
	 * A null message both clears the error and marks the page complete; any message marks it
	 * incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public Path getContainerPath(){
		return containerPath;
	}


	/**
	 * Adds the rule that at least one file must be checked on top of the page-complete flag.
	 */
	public boolean isComplete(){
		if(isPageComplete() && selectedFiles.size()>0){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Files are returned in the order they were checked.
	 */
	public File[] getBcdFiles(){
		return selectedFiles.toArray(new File[0]);
	}

	public File getOpenedFile(){
		return openedFile;
	}


	public boolean overWrite(){
		return overWrite;
	}

	@Override
	public void performHelp(){
		// Shows the help page registered under this context id.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_bcdimport");
	}
}
