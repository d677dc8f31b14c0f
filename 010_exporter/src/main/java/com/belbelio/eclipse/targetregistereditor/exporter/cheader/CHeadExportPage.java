/*
 * Wizard page that lets the user choose, per board, which exported data items from a set of
 * configuration files go into a C header export, plus three output options. addTCF records the
 * files and marks a reload; the next isPageComplete call reads each file on a worker thread inside
 * the wizard container, fills dataMap with every exported item of every board, and lists the
 * files. Picking a file shows its target in a checkbox tree, where each check toggle edits dataMap
 * and recomputes the checked and grayed marks of the item's subtree and ancestors. getData and the
 * three option getters hand the final selection to callers.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;
import com.belbelio.targetconfigurationeditor.cexporter.Activator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Last page of its wizard; its completeness check also triggers the file loading.
 */
@SuppressWarnings("restriction")
public class CHeadExportPage extends WizardPage {
	
	/** Resources */
	private Color white;
	private Color gray;
	/**
	 * Parent's font, applied to every widget the page creates.
	 */
	private Font fontNomal;
	
	/** UI widgets */
	private Button btnSelectAll;
	private Button btnDeselectAll;	
	/**
	 * Holds one entry per file of tList in the same order, so its selection index is also an index
	 * into tList.
	 */
	private org.eclipse.swt.widgets.List list;
	private TreeViewer tViewer;
	private Tree tree;
	
	/** data */
	private File[] tList;
	/**
	 * Set by addTCF when the file set changes and cleared by isPageComplete once loading has been
	 * attempted.
	 */
	private boolean needReload;
	/**
	 * The three option flags mirror their check boxes and all start false.
	 */
	private boolean originalFormat;
	private boolean useStruct;
	private boolean addAnnotation;
	
	/**
	 * Selected items per board; each list starts with all exported data of the board, so
	 * everything is selected after loading. A board without a list makes every update for it a
	 * no-op.
	 */
	private HashMap<BoardData, ArrayList<TargetData>> dataMap;

	protected CHeadExportPage() {
		super(Messages.getString("CHeadWizard.Title"));
		setTitle(Messages.getString("CHeadPage.Title"));
		setDescription(Messages.getString("CHeadPage.Description"));
		setImageDescriptor(Activator.getImageDescriptor("/icons/exportHead.png")); //$NON-NLS-1$
		initMap();
		originalFormat = false;
		addAnnotation = false;
		useStruct = false;
	}
	
	private void initMap(){
		dataMap = new HashMap<BoardData, ArrayList<TargetData>>();
	}
	
	@Override
	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}
	
	/**
	 * Builds the selection area above the buttons and options in a single-column grid and attaches
	 * the page help context.
	 */
	public void createControl(Composite parent) {
		fontNomal = parent.getFont();
		FontData fd = fontNomal.getFontData()[0];
		fd.setStyle(SWT.BORDER);
		white = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		gray = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout gdLayout = new GridLayout();
		gdLayout.marginWidth = 0;
		c.setLayout(gdLayout);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		createUpContent(c);
		createBtmContent(c);
		setControl(c);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(c, "com.belbelio.targetconfigurationeditor.docs.help_cexport_configdata"); //$NON-NLS-1$
		}
	
	/**
	 * Places the file list and the checkbox tree side by side in two equal columns; selecting a
	 * file rebuilds the tree for that index.
	 */
	private void createUpContent(Composite c) {
		Composite comp = new Composite(c, SWT.NONE);
		list = new org.eclipse.swt.widgets.List(comp, 2829);
		list.setFont(fontNomal);
		list.setBackground(white);
		tree = new Tree(comp, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		tree.setFont(fontNomal);
		tree.setBackground(white);
		// The viewer wraps the same Tree that the listeners read, so check states set by the
		// viewer and by the listeners land on the same items.
		tViewer = new CheckboxTreeViewer(tree);
		GridLayout layout = new GridLayout(2, true);
		comp.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		gd.widthHint = 470;
		comp.setLayoutData(gd);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		list.setLayoutData(gd);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		tree.setLayoutData(gd);
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int item = list.getSelectionIndex();
				setDataToTree(item);
			}
		});
		
		tree.addListener(SWT.Selection, new TreeSelectionListener());
	}
	
	/**
	 * Builds the Select All and Deselect All buttons and the options group, laid out with form
	 * attachments.
	 */
	private void createBtmContent(Composite c){
		Composite comp = new Composite(c, SWT.NONE);
		comp.setLayout(new FormLayout());
		
		btnSelectAll = new Button(comp, SWT.NONE);
		btnSelectAll.setText(Messages.getString("CHeadExportPage.SelectAll")); //$NON-NLS-1$
		btnSelectAll.setFont(fontNomal);
		btnDeselectAll = new Button(comp, SWT.NONE);
		btnDeselectAll.setText(Messages.getString("CHeadExportPage.DeselectAll")); //$NON-NLS-1$
		btnDeselectAll.setFont(fontNomal);
		
		Group g = new Group(comp, SWT.NONE);
		g.setText(Messages.getString("CHeadExportPage.options")); //$NON-NLS-1$
		g.setLayout(new FormLayout());
		Button btnAnnotations = new Button(g, SWT.CHECK | SWT.LEFT);
		btnAnnotations.setFont(fontNomal);
		btnAnnotations.setText("&Add annotations"); //$NON-NLS-1$
		btnAnnotations.setSelection(false);
		Button btnStructure = new Button(g, SWT.CHECK | SWT.LEFT);
		btnStructure.setFont(fontNomal);
		btnStructure.setText(Messages.getString("CHeadExportPage.btnStructure")); //$NON-NLS-1$
		Button btnOrigForm = new Button(g, SWT.CHECK | SWT.LEFT);
		btnOrigForm.setFont(fontNomal);
		btnOrigForm.setText(Messages.getString("CHeadExportPage.btnOrigForm")); //$NON-NLS-1$
		btnOrigForm.setToolTipText(Messages.getString("CHeadExportPage.btnOrigFormTooltip")); //$NON-NLS-1$
		btnOrigForm.setSelection(false);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 470;
		comp.setLayoutData(gd);
		
		// Both buttons take the width of the Deselect All label plus 20 pixels so they match in
		// size.
		int width = getStringWidth(btnDeselectAll.getText(), btnDeselectAll.getFont()) + 20;
		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		// Select All sits 10 pixels left of Deselect All, which is held 5 pixels from the right
		// edge, so the pair is right-aligned.
		fd.right = new FormAttachment(btnDeselectAll, -10);
		fd.width = width;
		btnSelectAll.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.right = new FormAttachment(100, -5);
		fd.width = width;
		btnDeselectAll.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(btnSelectAll, 10);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100,-5);
		g.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 5);
		btnAnnotations.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(btnAnnotations, 5);
		btnStructure.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0, 5);
		fd.top = new FormAttachment(btnStructure, 5);
		fd.bottom = new FormAttachment(100, -10);
		btnOrigForm.setLayoutData(fd);
		
		btnSelectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only top-level items are visited; setWhite pushes the check down the subtree,
				// and updateData on the target item refills or empties every board's list.
				for (TreeItem item : tree.getItems()) {
					item.setChecked(true);
					item.setGrayed(false);
					setWhite(item, true);
					updateData(item);
				}
			}
		});
		
		btnDeselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (TreeItem item : tree.getItems()) {
					item.setChecked(false);
					item.setGrayed(false);
					setWhite(item, false);
					updateData(item);
				}
			}
		});
		
		btnAnnotations.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				addAnnotation = btnAnnotations.getSelection();
			}
		});
		
		btnStructure.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				useStruct = btnStructure.getSelection();
			}
		});
		
		btnOrigForm.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				originalFormat = btnOrigForm.getSelection();
			}
		});
	}
	
	/**
	 * Sums the advance width of each character, measured through a GC on a label in a temporary
	 * shell that is disposed afterwards; for two characters of 7 and 8 pixels the result is 15.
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
	 * Disables the list, tree and both buttons during loading and swaps their background between
	 * white and the widget gray.
	 */
	private void enableWidgets(boolean enable) {
		list.setEnabled(enable);
		list.setBackground( enable? white:gray);
		tree.setEnabled(enable);
		tree.setBackground(enable ? white:gray);
		
		btnSelectAll.setEnabled(enable);
		btnSelectAll.setBackground(enable ? white:gray);
		
		btnDeselectAll.setEnabled(enable);
		btnDeselectAll.setBackground(enable ? white:gray);
	}
	
	/**
	 * Only a different file set replaces tList and empties dataMap; the actual loading waits for
	 * the next isPageComplete call.
	 */
	public void addTCF(File[] list){
		if (isChanged(list)) {
			tList = list;
			needReload = true;
			clear();
		}
	}
	
	private void clear(){
		dataMap.clear();
	}
	
	/**
	 * True when there is no earlier list, the lengths differ, or a new file is not equal to any
	 * old one; order is ignored, so [a, b] against [b, a] gives false.
	 */
	private boolean isChanged(File[] list) {
		if (tList == null)
			return true;
		if (tList != null && tList.length != list.length)
			return true;
		for (File file : list) {
			if (notExist(file)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean notExist(File file) {
		for (File f : tList) {
			if (f.equals(file))
				return false;
		}
		return true;
	}

	/**
	 * Always false, so the wizard never offers a next page from here.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return false;
	}
	
	/**
	 * With a reload pending, runs the loading forked and cancelable in the wizard container, then
	 * refreshes the list and shows either the collected warning text or the page description.
	 */
	@Override
	public boolean isPageComplete() {
		if (needReload) {
			enableWidgets(false);
			final StringBuffer sb = new StringBuffer();
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				private boolean isCanceled;
				private boolean started;
				private boolean done;
				
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The bar's total comes from file sizes, while each poll below reports a fixed
					// 5 units.
					int total = getTotalWork(tList);
					monitor.beginTask("Loading", total);
					for(int i = 0; i < tList.length; i++){
						final File file = tList[i];
						final String fName = file.getName();
						monitor.setTaskName(Messages.getString("CHeadExportPage.LoadData") + fName + Messages.getString("CHeadWizard.Wait")); //$NON-NLS-1$ //$NON-NLS-2$
						// Each file is read on its own thread while this runnable polls every 100
						// ms, so cancellation from the monitor can interrupt the reader and stop
						// TCFReader.
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									TCFReader.readFile(file);
								} catch (Exception e) {
									sb.append("Could not initialize file: " + fName);
									isCanceled = true;
								} finally {
									done = true;
								}
							}
						});
						
						// started and done are fields of the runnable, shared with the reader
						// thread, and reset after each file so the next file's thread starts once.
						while (!done) {
							if (monitor.isCanceled()) {
								thread.interrupt();
								TCFReader.stop();
								isCanceled = true;
								break;
							}
							if (!done) {
								if (!started) {
									thread.start();
									started = true;
								}
								Thread.sleep(100);
								monitor.worked(5);
							}
						}
						// A read failure or cancel ends the whole loop, so later files never reach
						// dataMap; a generic cancel message is used only if no error text was
						// recorded.
						if(isCanceled){
							if(sb.length() == 0){
								sb.append("Operation canceled, some of the files may not be initialized.");
							}
							return;
						}
						
						started = false;
						done = false;
						
						// The last file reports the whole total so the bar finishes.
						if(i == tList.length - 1){
							monitor.worked(total);
						}
						
						// The board data is built only after the reader thread for this file has
						// finished.
						initDataMap(file);
					}
				}
			};
			try {
				getContainer().run(true, true, runnable);
			} catch (Exception e) {
				// Errors thrown by the container are reduced to a generic warning unless a more
				// specific one is already recorded.
				if (sb.length() == 0) {
					sb.append("Could not initialize files");
				}
			} 
			// Cleared even after a failure, so loading is not retried until addTCF sees a changed
			// file set.
			needReload = false;
			setDataToList();
			enableWidgets(true);
			if (sb.length() > 0) {
				setMessage(sb.toString(), WizardPage.WARNING);
			} else {
				setMessage(getDescription(), WizardPage.NONE);
			}
		}
		return super.isPageComplete();
	}
	
	/**
	 * Converts each size to hundredths of a MiB with a minimum of 1 per file; 5242880 bytes gives
	 * 5120 KiB and then 500, while a 100-byte file gives 0, raised to 1.
	 */
	private int getTotalWork(File[] files){
		int total = 0;
		for(File f: files){
			long length = f.length() / 1024;
			length = length * 100 / 1024;
			if (length > Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			} else if(length < 1){
				length = 1;
			}
			total += length;
		}
		
		return total;
	}
	
	/**
	 * Creates the target for the file and gives each of its boards a fresh list of all exported
	 * data, replacing any earlier list for an equal board key.
	 */
	private void initDataMap(File file){
		TargetBoard target = DataFactory.createTargetBoard(file);
		for(BoardData board: target.getAllBoards()){
			ArrayList<TargetData> list = new ArrayList<TargetData>();
			for(TargetData data: Tools.getAllExportedData(board)){
				list.add(data);
			}
			dataMap.put(board, list);
		}
	}
	
	/**
	 * Rebuilds the list from tList names, then selects and shows the first file if there is one.
	 */
	private void setDataToList(){
		list.removeAll();
		if(tList != null){
			for(File f: tList){
				list.setData(f);
				list.add(f.getName());
			}
			if(list.getItemCount() > 0){
				list.setSelection(0);
				setDataToTree(0);
			}
		}
	}
	
	/**
	 * Installs new providers for the chosen file and expands everything so all items exist before
	 * setTreeStatus walks them.
	 */
	private void setDataToTree(int idx) {
		if (tList != null) {
			File f = tList[idx];
			ContentProvider cp = new ContentProvider();
			LabelProvider lp = new LabelProvider(f);
			tViewer.setContentProvider(cp);
			tViewer.setLabelProvider(lp);
			tViewer.setInput(f);
			tViewer.refresh();
			tViewer.expandAll();
			setTreeStatus();
		}
	}
	
	/**
	 * Walks the tree as target, board, category node and data item levels; each leaf is checked
	 * exactly when its board's list contains its data, then its ancestors are recomputed.
	 */
	private void setTreeStatus(){
		TreeItem topItem = tree.getItem(0);
		BoardData board = null;
		for(TreeItem boardItem: topItem.getItems()){
			board = (BoardData)boardItem.getData();
			
			for(TreeItem nodeItem: boardItem.getItems()){
				for(TreeItem atomItem: nodeItem.getItems()){
					state:
						if(dataMap.get(board) != null && dataMap.get(board).contains(atomItem.getData())){
							atomItem.setChecked(true);
							break state;
						}else {
							atomItem.setChecked(false);
						}
					
					setParentState(atomItem, atomItem.getChecked());
				}
			}
		}
	}
	
	/**
	 * Applies a check change by the item's data type: a target updates all its boards, a board its
	 * whole list, a category node that category of its board, and a leaf one entry found through
	 * its parent node's board. Returns that board, the first board for a target, or null for other
	 * data.
	 */
	private BoardData updateData(TreeItem item){
		Object obj = item.getData();
		BoardData board = null;
		boolean checked = item.getChecked();
		
		if(obj instanceof TargetBoard){
			TargetBoard target = (TargetBoard)obj;
			BoardData[] boards = target.getBoards();
			board  = boards[0];
			for(BoardData bd: boards){
				updateDataForBoard(bd, checked);
			}
		}else if(obj instanceof BoardData){
			board = (BoardData)obj;
			updateDataForBoard(board, checked);
		}else if(obj instanceof NodeData){
			NodeData node = (NodeData)obj;
			board = node.getBoardData();
			updataDataWithNodeData(board, checked, node.getDataType());
		}else if(obj instanceof TargetData){
			TargetData data = (TargetData)obj;
			TreeItem parentItem = item.getParentItem();
			NodeData node = (NodeData)parentItem.getData();
			board = node.getBoardData();
			ArrayList<TargetData> list = dataMap.get(board);
			// No list means the board was not loaded, so nothing changes.
			if(list == null) return board;
			if(checked){
				if(!list.contains(data))
					list.add(data);
			}else{
				list.remove(data);
			}
		}
		
		return board;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updataDataWithNodeData(BoardData board, boolean checked, TargetDataType type) {
		ArrayList<TargetData> list = dataMap.get(board);
		if(list == null) return;
		switch (type) {
			case Memory:
				if(checked){
					for(MemoryData md: Tools.getMemoryData(board)){
						if(!list.contains(md)){
							list.add(md);
						}
					}
				}else{
					for(MemoryData md: Tools.getMemoryData(board)){
						list.remove(md);
					}
				}
				break;
			case Peripheral:
				if(checked){
					for(PeripheralData md: Tools.getPeripheralData(board)){
						if(!list.contains(md)){
							list.add(md);
						}
					}
				}else{
					for(PeripheralData md: Tools.getPeripheralData(board)){
						list.remove(md);
					}
				}
				break;
			case Register:
				if(checked){
					for(IRegisterData md: Tools.getRegisterData(board)){
						if(!list.contains(md)){
							((ArrayList) list).add(md);
						}
					}
				}else{
					for(IRegisterData md: Tools.getRegisterData(board)){
						list.remove(md);
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Copies each board's list into a new array, so later edits to dataMap do not change the
	 * returned map; an unchecked board still appears with an empty array.
	 */
	public HashMap<BoardData, TargetData[]> getData(){
		HashMap<BoardData, TargetData[]> map = new HashMap<BoardData, TargetData[]>();
		for(BoardData board: dataMap.keySet()){
			ArrayList<TargetData> list = dataMap.get(board);
			map.put(board, list.toArray(new TargetData[0]));
		}
		return map;
	}
	
	public boolean originalFormat(){
		return originalFormat;
	}
	
	public boolean addAnnotation(){
		return addAnnotation;
	}
	
	public boolean useStruct(){
		return useStruct;
	}

	/**
	 * Clears the board's list and refills it with all exported data only when checked; the key
	 * stays, so unchecking leaves an empty list.
	 */
	private void updateDataForBoard(BoardData board, boolean checked){
		ArrayList<TargetData> list = dataMap.get(board);
		if(list == null) return;
		list.clear();
		if(checked){
			for(TargetData data: Tools.getAllExportedData(board))
				list.add(data);
		}
	}
	
	/**
	 * Marks every ancestor as checked and grayed; setParentState afterwards settles their real
	 * state.
	 */
	private void setGray(TreeItem item){
		TreeItem parent = item.getParentItem();
		while(parent != null){
			parent.setGrayed(true);
			parent.setChecked(true);
			parent = parent.getParentItem();
		}
	}
	
	/**
	 * Gives the item and its whole subtree the same check and clears gray throughout.
	 */
	private void setWhite(TreeItem item, boolean checked){
		item.setGrayed(false);
		item.setChecked(checked);
		for (TreeItem child : item.getItems()) {
			if (child.getItemCount() > 0) {
				setWhite(child, checked);
			} else {
				child.setGrayed(false);
				child.setChecked(checked);
			}
		}
	}
	
	/**
	 * For each ancestor going up, counts unchecked children and checked non-gray children: all
	 * unchecked leaves it unchecked, otherwise it is checked and grayed unless every child is
	 * fully checked. With 3 children, 2 fully checked and 1 unchecked, it becomes checked and
	 * grayed; the result depends only on the children, not on the passed flag.
	 */
	private void setParentState(TreeItem item, boolean checked){
		TreeItem parent = item.getParentItem();
		while(parent != null){
			int itemLen = 0;
			int checkLen = 0;
			boolean isGray = false;
			for(TreeItem child: parent.getItems()){
				if(!child.getChecked()){
					itemLen ++;
				}else{
					checked = child.getChecked();
					if(!child.getGrayed()){
						checkLen ++;
					}
				}
			}
			if(itemLen == parent.getItems().length) checked = false;
			if(checked){
				if(checkLen == parent.getItems().length){
					isGray = false;
				}else{
					isGray = true;
				}
			}
			parent.setChecked(checked);
			parent.setGrayed(isGray);
			parent = parent.getParentItem();
		}
	}
	
	/**
	 * Opens the same help context that createControl attaches to the page.
	 */
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.belbelio.targetconfigurationeditor.docs.help_cexport_configdata"); //$NON-NLS-1$
	}
	
	/**
	 * Reacts only to checkbox toggles: updates dataMap first, then grays all ancestors, spreads
	 * the check over the subtree and finally recomputes the ancestors from their children.
	 */
	private class TreeSelectionListener implements Listener{
		@Override
		public void handleEvent(Event event) {
			if(event.detail != SWT.CHECK) return;
			TreeItem item = (TreeItem) event.item;
			updateData(item);
			setGray(item);
			setWhite(item, item.getChecked());
			setParentState(item, item.getChecked());
		}
	}
	
	
}
