/*
 * Wizard page where the user picks workspace .tcf files and a destination folder for the export.
 * The constructor reads the starting workbench selection into tList and selections. createControl
 * then builds a check tree of projects and folders on the left and a check table on the right
 * listing the .tcf files directly inside the focused tree item. Checks in both widgets edit the
 * shared tList, and the tree's checked and grayed marks are recomputed from it, down through
 * descendants and up through ancestors. setStatistics turns the destination and tList into the
 * page's error message and completion state, which the wizard reads together with getTCFFiles,
 * getDestination and needWarning.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.exporter.share.ResourceBrowse;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;
import com.belbelio.targetconfigurationeditor.cexporter.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class FileSelectPage extends WizardPage {
	/**
	 * Containers from the starting selection: true when the container itself was selected, false
	 * when only some of its .tcf files were. The first entry for a container wins.
	 */
	private HashMap<IContainer, Boolean> selections;
	/**
	 * Tree items whose container is in selections, with the same flag; setDataToTree turns each
	 * into an initial full check or a gray check.
	 */
	private HashMap<TreeItem, Boolean> initStatus;

	private Color colorWhite;
	private Font fontNomal;

	private Tree tree;
	private Table table;
	private Button btnInSelectAll;
	private Button btnInDeselectAll;
	private Button btnWarning;
	private Image projectImg;
	private Image folderImg;
	private Image tcfImg;

	private Text textPath;
	private Button btnBrowse;

	/**
	 * Result holder for traversalItemChildren, set by its recursive calls.
	 */
	private boolean isChild;
	/**
	 * Per-project flag: setDataToTree sets it to true before walking a project, and
	 * createTreeItems clears it once any .tcf file is found under that project.
	 */
	private boolean hasNoTcfFile;
	/**
	 * Inverse of the warning checkbox: true while the box is unchecked.
	 */
	private boolean needWarning;

	private static final String extTcf = "tcf"; //$NON-NLS-1$
	private static final String defaultPath = "DEFAULT_CHEAD"; //$NON-NLS-1$
	/**
	 * Output folder, mirrored to the preference store under the defaultPath key whenever it
	 * changes.
	 */
	private String destination;
	private IPreferenceStore store;

	/**
	 * The currently selected .tcf files, without duplicates; every check handler adds to it or
	 * removes from it.
	 */
	private ArrayList<File> tList;
	/**
	 * Tree item whose files the table is showing.
	 */
	private TreeItem lastContainer;
	/**
	 * Each remaining tree item mapped to the .tcf files directly inside its container, not those
	 * in subfolders. Items for projects without any .tcf file are removed.
	 */
	private HashMap<TreeItem, File[]> fileMap;

	public FileSelectPage(IStructuredSelection selection) {
		super(Messages.getString("CHeadWizard.Title")); //$NON-NLS-1$
		this.setTitle(Messages.getString("CHeadPage.Title")); //$NON-NLS-1$
		this.setDescription(Messages.getString("FileSelectPage.Description")); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("/icons/exportHead.png")); //$NON-NLS-1$
		// Runs before createControl, so tList, selections and destination are ready when the
		// widgets are built.
		this.initPage(selection);
	}

	private void initPage(IStructuredSelection structuredSelection) {
		this.tList = new ArrayList<File>();
		this.fileMap = new HashMap<TreeItem, File[]>();
		this.selections = new HashMap<IContainer, Boolean>();
		this.initStatus = new HashMap<TreeItem, Boolean>();

		// A .tcf file adds itself to tList and marks its parent with false. A container is marked
		// with true. Files with any other extension are skipped, and any object that is neither a
		// file nor a container is ignored.
		Iterator<?> iterator = structuredSelection.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			boolean all = true;
			if (obj instanceof IFile) {
				IFile tmpFile = (IFile) obj;
				if (!extTcf.equalsIgnoreCase(tmpFile.getFileExtension()))
					continue;
				tList.add(((IFile) obj).getRawLocation().toFile());
				all = false;
				obj = ((IFile) obj).getParent();
			}
			// containsKey keeps the first flag. If a file in folder X comes before X itself, X
			// stays false, meaning partial.
			if ((obj instanceof IContainer) && !this.selections.containsKey(obj)) {
				this.selections.put((IContainer) obj, all);
			}
		}

		this.store = Activator.getDefault().getPreferenceStore();
		// An empty stored path falls back to the user's home folder, so the destination field
		// starts with a real directory.
		if (store.getString(defaultPath).equals("")) { //$NON-NLS-1$
			store.setValue(defaultPath, System.getProperty("user.home")); //$NON-NLS-1$
		}
		this.destination = store.getString(defaultPath);
		this.needWarning = true;

		this.initImg();
	}

	private void initImg() {
		this.projectImg = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_PROJECT)
				.createImage();
		this.folderImg = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER)
				.createImage();
		this.tcfImg = Activator.getImageDescriptor("icons/sample.gif").createImage(); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		this.fontNomal = parent.getFont();
		FontData fontdata = fontNomal.getFontData()[0];
		fontdata.setStyle(SWT.BORDER);
		this.colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		Composite content = new Composite(parent, SWT.None);
		GridLayout layout = new GridLayout();
		content.setLayout(layout);

		// setDataToTree must run after both content builders, because it may disable the text
		// field and buttons that createLowerContent creates.
		this.createUpContent(content);
		this.createLowerContent(content);
		this.setDataToTree();

		// setControl comes before setStatistics so the error message set there has a page control
		// to show on.
		this.setControl(content);
		this.setStatistics();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(content,
				"com.belbelio.targetconfigurationeditor.docs.help_cexport_selectfile"); //$NON-NLS-1$
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: empty destination,
	 * destination not a directory, no .tcf files in the workspace, no file selected. Passing all
	 * four clears the error and marks the page complete.
	 */
	private void setStatistics() {
		if (Tools.isEmpty(this.destination)) {
			this.updateStatus(Messages.getString("CHeadExportPage.FolderEmpty")); //$NON-NLS-1$
			return;
		}

		File file = new File(this.destination);
		if (file.isDirectory() == false) {
			this.updateStatus(Messages.getString("CHeadExportPage.FolderError") + this.destination); //$NON-NLS-1$
			return;
		}
		if (this.fileMap.size() == 0) {
			this.updateStatus(Messages.getString("FileSelectPage.OpenFileError")); //$NON-NLS-1$
			return;
		}
		if (this.tList.size() == 0) {
			this.updateStatus(Messages.getString("FileSelectPage.SelectedError")); //$NON-NLS-1$
			return;
		}
		this.updateStatus(null);
	}

	private void createUpContent(Composite parent) {
		Composite comp = new Composite(parent, SWT.None);
		comp.setLayout(new GridLayout(2, true));

		this.tree = new Tree(comp, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.tree.setBackground(colorWhite);

		this.table = new Table(comp, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		gd.widthHint = 500;
		comp.setLayoutData(gd);

		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		this.tree.setLayoutData(gd);

		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		this.table.setLayoutData(gd);

		this.table.addListener(SWT.Selection, new TableSelectionListener());
		this.tree.addListener(SWT.Selection, new TreeSelectionListener());
	}

	/**
	 * Sums the advance width of each character, using a GC on a label in a temporary shell that
	 * carries the given font. The shell is disposed afterwards. Kerning is not counted.
	 */
	private int getStringWidth(String string, Font font) {
		int width = 0;
		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
		GC gc = new GC(label);
		char c;
		for (int i = 0; i < string.length(); i++) {
			c = string.charAt(i);
			width += gc.getAdvanceWidth(c);
		}
		gc.dispose();
		shell.dispose();

		return width;
	}

	private void createLowerContent(Composite parent) {
		Composite comp = new Composite(parent, SWT.None);
		comp.setLayout(new FormLayout());

		this.btnInSelectAll = new Button(comp, SWT.NONE);
		this.btnInSelectAll.setText(Messages.getString("FileSelectPage.SelectAll")); //$NON-NLS-1$
		this.btnInSelectAll.setFont(fontNomal);

		this.btnInDeselectAll = new Button(comp, SWT.NONE);
		this.btnInDeselectAll.setText(Messages.getString("FileSelectPage.DeselectAll")); //$NON-NLS-1$
		this.btnInDeselectAll.setFont(fontNomal);

		Label labelInfo = new Label(comp, SWT.FLAT);
		labelInfo.setText(Messages.getString("FileSelectPage.Destination")); //$NON-NLS-1$
		labelInfo.setFont(fontNomal);

		this.textPath = new Text(comp, SWT.FLAT | SWT.BORDER);
		this.textPath.setFont(fontNomal);
		this.textPath.setBackground(colorWhite);
		this.textPath.setText(this.destination == null ? "" : this.destination); //$NON-NLS-1$

		this.btnBrowse = new Button(comp, SWT.NONE);
		this.btnBrowse.setText(Messages.getString("ExportPage.Browse")); //$NON-NLS-1$
		this.btnBrowse.setFont(fontNomal);

		this.btnWarning = new Button(comp, SWT.LEFT | SWT.CHECK);
		this.btnWarning.setFont(fontNomal);
		this.btnWarning.setText(Messages.getString("CHeadExportPage.btnWarning")); //$NON-NLS-1$

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 500;
		comp.setLayoutData(gd);

		// All three buttons share one width: the pixel width of the Deselect All text plus a
		// 20-pixel margin.
		int width = this.getStringWidth(this.btnInDeselectAll.getText(), this.btnInDeselectAll.getFont()) + 20;
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 5);
		fd.width = width;
		btnInSelectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(this.btnInSelectAll, 10);
		fd.width = width;
		btnInDeselectAll.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(this.btnInSelectAll, 20);
		fd.left = new FormAttachment(0, 5);
		labelInfo.setLayoutData(fd);

		// The text field stretches between the label and the Browse button. Its top offset of 18,
		// against 20 for the label and 16 for the button, lines the three up vertically.
		fd = new FormData();
		fd.top = new FormAttachment(this.btnInSelectAll, 18);
		fd.left = new FormAttachment(labelInfo, 5);
		fd.right = new FormAttachment(this.btnBrowse, -10);
		textPath.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(btnInSelectAll, 16);
		fd.right = new FormAttachment(100, -10);
		fd.width = width;
		btnBrowse.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(this.textPath, 30);
		fd.left = new FormAttachment(0, 5);
		btnWarning.setLayoutData(fd);

		this.btnInSelectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only items still in fileMap are touched, so the items of removed projects are
				// never visited. Every file of every remaining item goes into tList once.
				for (TreeItem item : fileMap.keySet()) {
					item.setChecked(true);
					item.setGrayed(false);
					for (File file : fileMap.get(item)) {
						if (tList.contains(file) == false)
							tList.add(file);
					}
				}
				// The table only holds the focused item's files, all of which were just added to
				// tList, so checking every row keeps it consistent.
				for (TableItem item : table.getItems()) {
					item.setChecked(true);
				}
				setStatistics();
			}
		});

		this.btnInDeselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Mirrors Select All: every tree item is cleared, and each file is removed from
				// tList, which ends up empty.
				for (TreeItem item : fileMap.keySet()) {
					item.setChecked(false);
					item.setGrayed(false);
					for (File file : fileMap.get(item)) {
						tList.remove(file);
					}
				}
				for (TableItem item : table.getItems()) {
					item.setChecked(false);
				}
				setStatistics();
			}
		});

		this.btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dir = openChangeDialog();
				// DirectoryDialog returns null on cancel, which leaves everything unchanged.
				// Setting textPath also fires the modify listener, so the statistics are
				// recomputed.
				if (dir != null) {
					destination = dir;
					store.setValue(defaultPath, dir);
					textPath.setText(dir);
				}
			}
		});

		this.btnWarning.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				needWarning = !btnWarning.getSelection();
			}
		});

		this.textPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any typed text is stored as the destination and in the preference store, even
				// when it is not an existing folder. setStatistics reports such a value as an
				// error.
				destination = textPath.getText();
				setStatistics();
				store.setValue(defaultPath, destination);
			}
		});
	}

	private void updateStatus(String message) {
		this.setErrorMessage(message);
		// A null message means no error, and that is the only case in which the page counts as
		// complete.
		this.setPageComplete(message == null);
	}

	private class TableSelectionListener implements Listener {
		public void handleEvent(Event event) {
			// Each row's data is its File, set in resolveResourceToTable. tList is updated for any
			// selection event on the row.
			TableItem item = (TableItem) event.item;
			boolean isChecked = item.getChecked();
			File file = (File) item.getData();
			if (isChecked) {
				if (tList.contains(file) == false)
					tList.add(file);
			} else {
				tList.remove(file);
			}

			// Tree marks are only recomputed when the checkbox itself changed; a plain row click
			// stops here.
			if (event.detail != SWT.CHECK) {
				return;
			}
			setCheckStatus(isChecked);
			setStatistics();
		}
	}

	private void setDataToTree() {
		ResourceBrowse browser = new ResourceBrowse();
		IProject[] projectArray = browser.browseProjects();

		for (IProject p : projectArray) {
			// Reset for each project, so the flag after createTreeItems tells whether this project
			// holds any .tcf file at any depth.
			this.hasNoTcfFile = true;
			TreeItem pItem = new TreeItem(this.tree, SWT.CHECK);
			pItem.setText(p.getName());
			pItem.setData(p);
			pItem.setImage(projectImg);
			this.createTreeItems(p, pItem);

			if (this.hasNoTcfFile) {
				// The project's subtree entries are dropped from fileMap before the item is
				// disposed, so later loops over fileMap never touch disposed items.
				removeItem(pItem);
				pItem.dispose();
			}
		}

		// HashMap order is unspecified, so which initial item ends up as lastContainer, and so in
		// the table, is not fixed. A disposed item stops the loop after refreshing the status.
		for (TreeItem item : this.initStatus.keySet()) {
			boolean all = this.initStatus.get(item);
			this.lastContainer = item;
			if (this.lastContainer == null || this.lastContainer.isDisposed()) {
				this.setStatistics();
				break;
			}
			this.setExpanded(item);
			// true, a selected container, checks the item's whole subtree and adds its files.
			// false, single selected files, grays the item and its ancestors; tList already holds
			// those files from initPage.
			if (all) {
				this.setCheckState(item, true);
			} else {
				this.setGray(item, true);
			}
		}

		if (this.lastContainer != null && !this.lastContainer.isDisposed()) {
			this.setExpanded(this.lastContainer);
			this.tree.setSelection(this.lastContainer);
			this.resolveResourceToTable(this.lastContainer);
		}

		// With no .tcf file anywhere, every control is disabled and only the error stays visible.
		if (this.fileMap.size() == 0) {
			this.updateStatus(Messages.getString("FileSelectPage.OpenFileError")); //$NON-NLS-1$
			this.tree.setEnabled(false);
			this.table.setEnabled(false);
			this.textPath.setEnabled(false);
			this.btnBrowse.setEnabled(false);
			this.btnInSelectAll.setEnabled(false);
			this.btnInDeselectAll.setEnabled(false);
			this.btnWarning.setEnabled(false);
		}
	}

	/**
	 * Removes the item and all its descendants from fileMap, recursing into children that have
	 * their own children.
	 */
	private void removeItem(TreeItem pItem) {
		this.fileMap.remove(pItem);
		for (TreeItem child : pItem.getItems()) {
			if (child.getItemCount() > 0) {
				this.removeItem(child);
			} else {
				this.fileMap.remove(child);
			}
		}
	}

	/**
	 * Expands only the ancestors, so the item becomes visible; the item itself stays as it was.
	 */
	private void setExpanded(TreeItem item) {
		TreeItem parent = item.getParentItem();
		while (parent != null) {
			parent.setExpanded(true);
			parent = parent.getParentItem();
		}
	}

	/**
	 * Marks the item and every ancestor as checked and grayed, the partial state. The second
	 * parameter is not read.
	 */
	private void setGray(TreeItem item, boolean checked) {
		TreeItem parent = item.getParentItem();
		
		item.setGrayed(true);
		item.setChecked(true);
		while (parent != null) {
			parent.setGrayed(true);
			parent.setChecked(true);

			parent = parent.getParentItem();
		}
	}

	/**
	 * Sets the item and all descendants to the given check state, not grayed, adding each one's
	 * files to tList or removing them.
	 */
	private void setWhite(TreeItem item, boolean checked) {

		item.setGrayed(false);
		item.setChecked(checked);
		this.updateFiles(this.fileMap.get(item), checked);

		for (TreeItem child : item.getItems()) {
			if (child.getItemCount() > 0) {
				this.setWhite(child, checked);
			} else {
				child.setGrayed(false);
				child.setChecked(checked);
				this.updateFiles(this.fileMap.get(child), checked);
			}
		}
	}

	/**
	 * A leaf item starts at its parent, because its own marks were already set by the caller. A
	 * non-leaf item is recomputed as well. Each ancestor is then re-evaluated from its children's
	 * marks plus its own files' state.
	 */
	private void setParentState(TreeItem item, boolean checked) {
		TreeItem parent = item;
		if (item.getItemCount() == 0) {
			parent = item.getParentItem();
		}

		while (parent != null) {
			int uncheckLen = 0, checkedLen = 0;
			boolean isGray = false;

			int fileChecked = this.checkItemFileState(parent);
			for (TreeItem child : parent.getItems()) {
				if (child.getChecked() == false) {
					uncheckLen++;
				} else {
					// Any checked child makes checked true. If every child is unchecked, the next
					// test makes it false, so the incoming value is always replaced.
					checked = child.getChecked();
					if (child.getGrayed() == false)
						checkedLen++;
				}
			}

			if (uncheckLen == parent.getItems().length)
				checked = false;
			// Example: two children, one checked and not gray, one unchecked, and no files of its
			// own (state 2). checked is true, checkedLen is 1 rather than 2, so the item is
			// grayed. With both children fully checked and all or none of its own files selected,
			// it becomes a plain check.
			if (checked) {
				if (checkedLen == parent.getItems().length && (1 == fileChecked || 2 == fileChecked)) {
					isGray = false;
				} else {
					isGray = true;
				}
			} else {
				// With all children unchecked, the item is only plain unchecked when none of its
				// own files are selected (-1) or it has none (2). A partial own selection grays
				// it.
				if ((-1 == fileChecked) || (2 == fileChecked)) {
					isGray = false;
				} else {
					isGray = true;
				}
			}
			parent.setGrayed(isGray);
			// A grayed item is always shown checked, because SWT only draws the gray mark on a
			// checked box.
			parent.setChecked((checked == true) || (isGray == true));
			
			parent = parent.getParentItem();
		}
	}

	/**
	 * Adds each file at most once; removal takes out one matching entry, which is enough because
	 * tList holds no duplicates.
	 */
	private void updateFiles(File[] files, boolean checked) {
		for (File file : files) {
			if (checked) {
				if (this.tList.contains(file) == false)
					this.tList.add(file);
			} else {
				this.tList.remove(file);
			}
		}
	}

	/**
	 * Folders become child tree items and are walked recursively before this item's entry is
	 * stored. Only files whose extension equals tcf, ignoring case, are collected, and they appear
	 * in the table, not the tree.
	 */
	private void createTreeItems(IContainer container, TreeItem item) {
		ArrayList<File> files = new ArrayList<File>();

		try {
			IResource[] members;
			members = container.members();
			for (IResource resource : members) {
				if (resource instanceof IFolder) {
					IFolder folder = (IFolder) resource;
					TreeItem sub = new TreeItem(item, SWT.CHECK);
					sub.setText(folder.getName());
					sub.setData(folder);
					sub.setImage(this.folderImg);
					this.createTreeItems(folder, sub);
				} else if ((resource instanceof IFile) && (extTcf.equalsIgnoreCase(resource.getFileExtension()))) {
					files.add(resource.getRawLocation().toFile());
					this.hasNoTcfFile = false;
				}
			}
			this.fileMap.put(item, files.toArray(new File[0]));
			// hasNoTcfFile is still true here if no .tcf file has been met so far in this
			// project's walk, and then the container's entry in selections is dropped.
			if (this.hasNoTcfFile && this.selections.containsKey(container)) {
				this.selections.remove(container);
			}
			if (this.selections.containsKey(container)) {
				this.initStatus.put(item, this.selections.get(container));
			}
		} catch (CoreException e) {
			// Even when members() fails, the item gets an entry, here an empty array, because
			// later calls index fileMap with it directly.
			this.fileMap.put(item, files.toArray(new File[0]));
		}
	}

	private class TreeSelectionListener implements Listener {
		public void handleEvent(Event event) {
			TreeItem item = (TreeItem) event.item;

			if (event.detail == SWT.CHECK) {
				setCheckState(item, item.getChecked());

				// After a checkbox toggle, the table is refreshed if it shows this item or one of
				// its descendants, so its row checks match tList.
				if (item == lastContainer) {
					resolveResourceToTable(item);
				} else {
					if (traversalItemChildren(item)) {
						resolveResourceToTable(lastContainer);
					}
				}
			} else {
				// A plain selection makes this item the focused one and lists its files in the
				// table.
				tree.setSelection(item);
				lastContainer = item;
				resolveResourceToTable(item);
			}
			setStatistics();
		}
	}

	/**
	 * setWhite updates the subtree and tList; the loop below repeats that for the item's own
	 * files, which leaves tList unchanged. Ancestors are recomputed last, after the subtree marks
	 * are final.
	 */
	private void setCheckState(TreeItem item, boolean checked) {
		setWhite(item, checked);
		for (File f : fileMap.get(item)) {
			if (checked) {
				if (tList.contains(f) == false)
					tList.add(f);
			} else {
				tList.remove(f);
			}
		}
		this.setParentState(item, checked);
	}

	/**
	 * Rebuilds the table from this item's entry in fileMap. A row is checked exactly when its file
	 * is in tList.
	 */
	private void resolveResourceToTable(TreeItem item) {
		if (null == item) {
			return;
		}

		table.removeAll();
		for (File file : fileMap.get(item)) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setData(file);
			tableItem.setText(file.getName());
			tableItem.setImage(this.tcfImg);

			if (tList.contains(file)) {
				tableItem.setChecked(true);
			} else {
				tableItem.setChecked(false);
			}
		}
	}

	/**
	 * Called after a table checkbox toggle, using lastContainer's file state. Worked case: all
	 * files now selected (1) makes a leaf a plain check, and ancestors are then recomputed. A
	 * partial selection (0) grays the item and all its ancestors. State 2 changes nothing.
	 */
	private void setCheckStatus(boolean checked) {
		int state = checkItemFileState(this.lastContainer);
		switch (state)
		{
		case 1:
			if (this.lastContainer.getItemCount() == 0) {
				this.lastContainer.setGrayed(false);
				this.lastContainer.setChecked(true);
			}

			this.setParentState(this.lastContainer, checked);
			break;

		case -1:
			if (this.lastContainer.getItemCount() == 0) {
				this.lastContainer.setChecked(false);
				this.lastContainer.setGrayed(false);
			}

			this.setParentState(this.lastContainer, checked);
			break;
			
		case 0:
			this.setGray(this.lastContainer, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns -1 if none of the item's files are selected, 0 if some are,
	 * 1 if all are, and 2 if the item has no files.
	 */
	private int checkItemFileState(TreeItem item) {
		// Example: three files, one in tList. The checked file sets fileChecked to 0, and the
		// counts 2 unchecked and 1 checked match neither total, so 0 is returned. The item must
		// have an entry in fileMap.
		int uncheckedLen = 0, checkedLen = 0;
		int fileChecked = 2;

		File[] fs = this.fileMap.get(item);
		int itemFileCount = fs.length;
		if (itemFileCount > 0) {
			for (File f : fs) {
				if (this.tList.contains(f) == false) {
					uncheckedLen++;
				} else {
					fileChecked = 0;
					checkedLen++;
				}
			}

			if (uncheckedLen == itemFileCount)
				fileChecked = -1;
			if (checkedLen == itemFileCount)
				fileChecked = 1;
		}
		return fileChecked;
	}

	/**
	 * Depth-first search of the item's descendants for lastContainer. The result is carried in the
	 * isChild field, because the return value of the recursive call is not used.
	 */
	private boolean traversalItemChildren(TreeItem item) {
		for (TreeItem child : item.getItems()) {
			if (child == this.lastContainer) {
				this.isChild = true;
				break;
			}
			traversalItemChildren(child);
		}
		return this.isChild;
	}

	/**
	 * Besides completion, at least one selected file is needed to move on.
	 */
	public boolean canFlipToNextPage() {
		if (this.isPageComplete() && this.tList.size() > 0)
			return true;
		return false;
	}

	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}

	/**
	 * Snapshot of tList in the order the files were selected; later checks do not change the
	 * returned array.
	 */
	public File[] getTCFFiles() {
		return this.tList.toArray(new File[0]);
	}

	private String openChangeDialog() {
		// The dialog opens at the stored destination.
		DirectoryDialog dlg = new DirectoryDialog(this.getContainer().getShell(), SWT.SAVE);
		dlg.setMessage(Messages.getString("CHeadExportPage.DirDlgMsg")); //$NON-NLS-1$
		dlg.setText(Messages.getString("CHeadExportPage.DirDlgTitle")); //$NON-NLS-1$
		dlg.setFilterPath(store.getString(defaultPath));
		String dir = dlg.open();
		return dir;
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_cexport_selectfile"); //$NON-NLS-1$
	}

	public boolean needWarning() {
		return needWarning;
	}

	public String getDestination() {
		return this.destination;
	}

	/**
	 * Disposes the three images made in initImg, which are owned by this page. Nulling each one
	 * makes a second dispose skip it.
	 */
	public void dispose() {
		if (tcfImg != null) {
			this.tcfImg.dispose();
			this.tcfImg = null;
		}
		if (projectImg != null) {
			this.projectImg.dispose();
			this.projectImg = null;
		}
		if (folderImg != null) {
			this.folderImg.dispose();
			this.folderImg = null;
		}

		super.dispose();
	}
}
