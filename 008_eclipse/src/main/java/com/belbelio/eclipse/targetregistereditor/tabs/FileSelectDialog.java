/*
 * Presents a modal picker for a target-configuration file: a folder tree built from the
 * file-system roots sits beside a one-column table listing the files of the selected folder that
 * match the dialog's TargetType. A file matches when it passes the extension filter chosen in the
 * constructor, is a regular non-hidden file, and XMLFactory.checkXMLType returns that same type.
 * Each folder selection calls setTable, which clears and refills the table, the name map and the
 * file list together. Selecting a row enables OK, and okPressed turns the row text back into a
 * File through the map for getSelectFile. The tree opens expanded along the path of initialFile,
 * which must not be null.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FileSelectDialog extends Dialog {

	/**
	 * Keys are the file names of the rows currently shown, so okPressed can map a row's text back
	 * to its File; names within one folder are unique.
	 */
	private Map<String, File> map = new HashMap<String, File>();
	/**
	 * initialFile is the folder whose files fill the table first and whose path the tree expands;
	 * selectFile stays null until OK is accepted with a row selected.
	 */
	private File initialFile, selectFile;
	private ArrayList<File> tcfFiles = new ArrayList<File>();
	private TargetType type;
	/**
	 * Stays null for any type other than Device or PeripheralLib; File.listFiles then accepts
	 * every entry and only the XML-type test applies.
	 */
	private Filter filter;
	private Table table;
	
	/**
	 * Accepts file names with the given extension
	 *
	 */
	static class Filter implements FilenameFilter {
	    String extent;

	    Filter(String extent) {
	        this.extent = extent;
	    }

	    @Override
		public boolean accept(File dir, String name) {
	        // The lower-casing applies to the name only, and the added dot keeps near misses out:
	        // with extent "tcf", "Board.TCF" passes but "notes.xtcf" does not.
	        return name.toLowerCase().endsWith("." + extent);
	    }
	}
	
	protected FileSelectDialog(Shell parent, File initialFile, TargetType type) {
		super(parent);
		this.initialFile = initialFile;
		this.type = type;
		if (this.type == TargetType.Device) {
			filter = new Filter("tcf");
		} else if (this.type == TargetType.PeripheralLib) {
			filter = new Filter("pcf");
		}
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		if (type == TargetType.Device) {
			parent.getShell().setText(Messages.getString("FileSelectDialog.DeviceDialogTitle")); //$NON-NLS-1$
		} else {
			parent.getShell().setText(Messages.getString("FileSelectDialog.LibraryDialogTitle")); //$NON-NLS-1$
		}
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setLayout(new FillLayout());

		SashForm sashForm = new SashForm(comp, SWT.NONE);
		Composite compL = new Composite(sashForm, SWT.BORDER);
		Composite compR = new Composite(sashForm, SWT.BORDER);

		compL.setLayout(new FillLayout());
		compR.setLayout(new FillLayout());

		Color white = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		compL.setBackground(white);
		compR.setBackground(white);

		sashForm.setLayout(new FillLayout());
		// Equal weights split the width evenly between tree and table.
		sashForm.setWeights(new int[] { 1, 1 });

		table = new Table(compR, SWT.FULL_SELECTION);
		final TableColumn column = new TableColumn(table, SWT.NONE);
		int tableWidth = 200;
		column.setWidth(tableWidth);

		// Lists the files directly inside initialFile, so it is treated as a folder; if it is a
		// plain file, listFiles returns null and the table starts empty.
		setTable(initialFile);

		if (table.getItemCount() > 0) {
			// Preselecting a row sends no selection event, so the OK state for this case is
			// settled in createButtonsForButtonBar, which JFace calls after this method.
			table.select(0);
		}

		table.setFocus();
		
		// Tree Viewer
		File[] files = File.listRoots();
		TreeViewer tv = new TreeViewer(compL, SWT.NONE);
		tv.setContentProvider(new ContentProvider());
		tv.setLabelProvider(new LabelProvider());
	    tv.setInput(files);
		
	    // Holds one File per path prefix, from the root down to the full path, in the order
	    // TreePath needs.
	    Object [] objs = getPathFile();
	    // Select the path node.
	    TreePath tp = new TreePath(objs);
	    tv.setExpandedTreePaths(new TreePath[] {tp});
	    tv.refresh(tp.getLastSegment(), false);
		// The last segment is the initial folder itself; true asks the viewer to reveal it.
		tv.setSelection(new StructuredSelection(objs[objs.length - 1]), true);
		tv.refresh(objs[objs.length - 1], false);
	    
		Tree tree = tv.getTree();
		tree.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Emptying the table drops any row selection, so OK is disabled before the new
				// folder's files are listed.
				clear();

				Button b = getButton(IDialogConstants.OK_ID);
				b.setEnabled(false);

				TreeItem[] items = tree.getSelection();
				if (items.length > 0) {
					if (items[0].getData() != null) {
						Object obj = items[0].getData();
						File f = null;
						if (obj instanceof File) {
							f = (File) obj;
						}

						// f is null when the item's data is not a File, and setTable then leaves
						// the table empty.
						setTable(f);
					}
				}
			}
		});

		// Add table selection listener
		table.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				TableItem[] items = table.getSelection();
				if (items.length > 0) {
					Button b = getButton(IDialogConstants.OK_ID);
					b.setEnabled(true);
				} else {
					Button b = getButton(IDialogConstants.OK_ID);
					b.setEnabled(false);
				}
			}

		});

		table.addControlListener(new ControlAdapter() {

			// Keeps a resize raised while the column width is being set from re-entering this
			// handler.
			private boolean valid = true;

			@Override
			public void controlResized(ControlEvent e) {
				if (!valid)
					return;
				valid = false;
				
				// Sizing the only column to the right pane's client area keeps it filling the pane
				// as the dialog or sash moves.
				Rectangle r = compR.getClientArea();
				int width = r.width;
				column.setWidth(width);
				
				valid = true;
			}

		});

		return comp;
	}
	
	/**
	 * Splits initialFile's path into cumulative prefixes. For "/home/user/lib": the leading
	 * separator adds "/", then i=5 adds "/home/", i=10 adds "/home/user/", the next search gives
	 * -1, and the full path is appended, making four elements. The result always holds at least
	 * one element, which the caller's last-element access relies on.
	 */
	private Object[] getPathFile() {
		ArrayList<File> list = new ArrayList<File>();
		String path = initialFile.getPath();
		String s = java.io.File.separator;
		int i = path.indexOf(s);
		if (i == 0) {
			i = path.indexOf(s, 1);
			list.add(new File(java.io.File.separator));
		}
		// A path with no separator leaves i at -1, so only the full path is returned; "C:\a" finds
		// the separator at 2, adds "C:\", then "C:\a".
		for (; i > 0; i = path.indexOf(s, i + 1)) {
			File file = new File(path.substring(0, i + 1));
			list.add(file);
		}

		// A path ending in the separator was already added as its own last prefix, so it is not
		// added again.
		if (!path.endsWith(s)) {
			list.add(new File(path));
		}

		return list.toArray();
	}

	/**
	 * Clear table
	 */
	private void clear() {
		// Table, map and file list are cleared together so every row text keeps a matching map
		// key.
		table.removeAll();
		map.clear();
		tcfFiles.clear();
	}

	/**
	 * Set file to table
	 * @param file
	 */
	private void setTable(File file) {
		// Clearing first means repeated calls replace the rows instead of appending to them.
		clear();

		getTcfFile(file);
		int size = tcfFiles.size();
		for (int i = 0; i < size; i++) {
			File f = tcfFiles.get(i);
			String fileName = f.getName();
			TableItem item = new TableItem(table, SWT.LEFT);
			item.setImage(0, Images.getImage(Images.ImageType.imgTitle));
			item.setText(new String[] { fileName });
		}
	}

	/**
	 * Find the files of the dialog's type directly inside the given directory
	 *
	 * @param file
	 */
	private void getTcfFile(File file) {
		if (file == null) {
			return;
		}
		// listFiles returns null when file is not a directory or cannot be read, which leaves the
		// table empty.
		File[] fs = file.listFiles(filter);
		if (fs != null && fs.length > 0) {
			File[] files = file.listFiles(filter);
			if (files == null || files.length == 0) {
				return;
			}
			for (int i = 0; i < files.length; i++) {

				// checkXMLType is only reached for regular files, and hidden files are dropped
				// even when their type matches.
				if (files[i].isFile() && XMLFactory.checkXMLType(files[i]) == type && !files[i].isHidden()) {
					tcfFiles.add(files[i]);
					// The key is the same name setTable shows as the row text.
					map.put(files[i].getName(), files[i]);
				}
			}
		}
	}

	/**
	 * Get initial size
	 * 
	 * @see Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		Point p = new Point(450, 300);
		return p;
	}

	/**
	 * Add buttons for button bar
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Disables OK when the initial folder produced no rows, since there is nothing to return.
		if (table.getSelectionCount() == 0) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Return true, if the dialog is resizable.
	 * 
	 * @see Dialog#isResizable
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Press OK button
	 */
	@Override
	protected void okPressed() {
		// With no row selected the method returns without calling super, so the dialog stays open.
		if (selectFile == null) {
			TableItem[] items = table.getSelection();
			if (items.length > 0) {
				selectFile = map.get(items[0].getText());
			} else {
				return;
			}
		}

		// The base implementation sets the OK return code and closes the dialog.
		super.okPressed();
	}

	/**
	 * Get selection file.
	 * 
	 * @return The selected file.
	 */
	public File getSelectFile() {
		// Null unless the dialog was closed through OK with a row selected.
		return selectFile;
	}

	/**
	 * Lists only subdirectories, read from disk each time the viewer asks. getParent returns null,
	 * so the viewer cannot walk upward on its own, which is why the initial expansion passes a
	 * complete TreePath.
	 */
	private static class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getChildren(Object parentElement) {
			File f = (File) parentElement;
			Object[] files = getDirectories(f);
			if (files.length > 0) {
				return files;
			}

			return new File[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Lists the whole folder just to decide whether an expand arrow is drawn.
			File f = (File) element;
			if (getDirectories(f).length > 0) {
				return true;
			}

			return false;
		}


		@Override
		public void dispose() {
			
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}
		
		@Override
		public Object[] getElements(Object inputElement) {
			// The input is the File[] from File.listRoots, so those roots form the top level.
			if (inputElement instanceof File[]) {
				File[] files = (File[]) inputElement;
				return files;
			}
			
			return new Object[0];
		}

		/**
		 * Plain files and unreadable folders make listFiles return null and yield no children.
		 */
		private Object[] getDirectories(File f) {
			File[] files = f.listFiles();
			ArrayList<File> list = new ArrayList<File>();
			File file;
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					file = files[i];
					if (file.isDirectory()) {
						list.add(file);
					}
				}
				return list.toArray();
			}

			return new Object[0];
		}

	}

	/**
	 * Every node shows the folder image.
	 */
	private static class LabelProvider implements ILabelProvider {

		@Override
		public Image getImage(Object element) {
			return Images.getImage(Images.ImageType.imgFolder);
		}

		@Override
		public String getText(Object element) {
			File f = (File) element;
			String name = f.getName();
			if (!Tools.isEmpty(name)) {
				return name;
			}
			
			// Roots such as "/" or "C:\" have an empty getName, so their full path is shown
			// instead.
			String path = f.getPath();
			return path;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}
		
		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}


		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}

}
