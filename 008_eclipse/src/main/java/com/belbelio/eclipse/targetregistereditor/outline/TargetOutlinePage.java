/*
 * Shows a board file as an outline tree and keeps it in step with the editor pages in both
 * directions. A left click on a node works out which editor page and data object the node stands
 * for, and sends them to the registered selection listener as a TargetSelectionEvent. Going the
 * other way, selectionChanged(TargetSelectionEvent) expands the tree path down to the edited
 * object and selects it. Model change callbacks are merged by a background Runner thread, which
 * then schedules one UI job to refresh the affected nodes. The tree fields are set only by
 * createControl, so most methods assume it has run first.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.basetab.ITargetSelectionListener;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetSelectionEvent;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.IBoardChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * 
 * The implementation of target board outline page controls: including a tree
 * viewer which the root node is file name
 * 
 * 
 */
public class TargetOutlinePage extends ContentOutlinePage implements
		ITargetSelectionListener, IBoardChangeListener, IDataChangeListener,
		IOutlineConstants {
	/**
	 * Tree input and label source. reNew replaces it only when given a non-null file.
	 */
	private File file;

	private TargetBoard targetBoard;
	/**
	 * Board whose subtree is used to build paths and find category nodes. Only boardChanged
	 * assigns it, so it stays null until the model reports an active board.
	 */
	private BoardData currentBoard;
	private TreeViewer viewer;

	private Tree tree;

	private ITargetSelectionListener selectionListener;

	private ContentProvider contentProvider;
	private Runner runner;
	/**
	 * Last mouse button pressed on the tree. Listener acts only when this is 1 (the left button in
	 * SWT), so keyboard moves before any click are ignored.
	 */
	private int mouseDownButton;

	/**
	 * Builds the board model right away, but no widgets exist until createControl calls reNew.
	 */
	public TargetOutlinePage(File file, IJumpListener jumpListener) {
		this.file = file;
		targetBoard = DataFactory.createTargetBoard(file);
	}

	public void reNew(File newFile) {
		if (newFile != null) {
			file = newFile;
			targetBoard = DataFactory.createTargetBoard(file);
		}

		// Each call swaps in a new content provider, a label provider and the input, then adds
		// listeners again. Calling it more than once therefore registers the model and mouse
		// listeners more than once.
		viewer = super.getTreeViewer();
		tree = viewer.getTree();
		contentProvider = new ContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new LabelProvier(file));
		viewer.setInput(file);
		// Level 3 shows the root, the boards and their category nodes without opening individual
		// items.
		viewer.expandToLevel(3);
		targetBoard.addBoardChangeListener(this);
		targetBoard.addDataChangeListener(this);

		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				mouseDownButton = e.button;
			}
		});
		viewer.addSelectionChangedListener(new Listener());
		
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(viewer.getControl(),
						"com.belbelio.targetconfigurationeditor.docs.help_outline");
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// reNew needs the TreeViewer that super.createControl has just made, so the order matters;
		// null keeps the current file.
		reNew(null);
	}

	/**
	 * Returns null before createControl has run.
	 */
	public Control getControl() {
		return tree;
	}

	public void setFocus() {
		tree.setFocus();
	}

	/**
	 * When the selection lies under a different board, that board is made active. currentBoard
	 * changes later, only through the boardChanged callback.
	 */
	private void setCurrentBoard() {
		BoardData board = getRootBoard();
		if (board != currentBoard && board != null) {
			boolean focused = tree.isFocusControl();
			targetBoard.setActiveBoard(board);

			if (focused) {
				// switching the active board may take the focus away
				tree.setFocus();
			}
		}
	}

	private class Listener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			if (mouseDownButton != 1)
				return;

			setCurrentBoard();

			// Programmatic selections made while another control has focus still switch the board,
			// but they send no event back to the editor.
			if (tree.isFocusControl()) {
				handleSelectChange(event);
			}
		}

	}

	private void handleSelectChange(SelectionChangedEvent event) {
		Object[] selects = getSelectedObject(event.getSelection());
		if (selects != null && selects.length == 1) {
			// it's only support single selection for outline view
			notifySelectionChange(selects[0]);
		}
	}

	/**
	 * Returns null for a null selection or any non-tree selection, so the caller's null check
	 * covers both cases.
	 */
	private Object[] getSelectedObject(ISelection select) {
		if (select != null && select instanceof ITreeSelection) {
			return ((ITreeSelection) select).toArray();
		}
		return null;
	}

	/**
	 * Maps the selected node to a page, a data object and a context. For a bit field, the context
	 * is the data of the parent tree item, usually the owning register. File, TargetBoard and
	 * NodeData selections send a null data object. A node type that matches no branch sends a null
	 * page.
	 */
	private void notifySelectionChange(Object select) {
		TargetPageType page = null;
		Object context = null;
		if (select instanceof TargetBoard) {
			page = TargetPageType.Xml;
		} else if (select instanceof TargetData) {
			page = getPageOfData((TargetData) select);
			if (page == TargetPageType.BitField) {
				TreeItem[] items = tree.getSelection();
				if (items != null && items.length > 0) {
					context = items[0].getParentItem().getData();
				}
			}
		} else if (select instanceof PeripheralLibData) {
			page = getPageOfData(((PeripheralLibData) select).getData());
		} else if (select instanceof RefNodeData) {
			RefNodeData rData = (RefNodeData) select;
			TargetData t = rData.getData();
			page = getPageOfData(t);
			if (page == TargetPageType.BitField) {
				TreeItem[] items = tree.getSelection();
				if (items != null && items.length > 0) {
					context = items[0].getParentItem().getData();
				}
			}
		} else if (select instanceof File) {
			page = TargetPageType.Overview;
		} else if (select instanceof NodeData) {
			page = ((NodeData) select).getPageType();
			if (page == TargetPageType.Concat_Register) {
				page = TargetPageType.Concat_Register;
			}
		}
		if (selectionListener != null) {
			TargetData td = null;
			if (select instanceof TargetData) {
				td = (TargetData) select;
			}
			if (select instanceof PeripheralLibData) {
				td = ((PeripheralLibData) select).getData();
			}
			if (select instanceof RefNodeData) {
				td = ((RefNodeData) select).getData();
			}
			selectionListener.selectionChanged(new TargetSelectionEvent(page,
					td, context));
		}
	}

	/**
	 * The instanceof tests run in this order, so the first matching type decides the page. Data of
	 * any other type yields null.
	 */
	private TargetPageType getPageOfData(TargetData data) {
		TargetPageType page = null;
		if (data instanceof BoardData) {
			page = TargetPageType.Overview;
		} else if (data instanceof MemoryData) {
			page = TargetPageType.Memory;
		} else if (data instanceof PeripheralData) {
			page = TargetPageType.Peripheral;
		} else if (data instanceof BitFieldData) {
			page = TargetPageType.BitField;
		} else if (data instanceof EnumerationData) {
			page = TargetPageType.Enumeration;
		} else if (data instanceof MapRuleData) {
			page = TargetPageType.MapRule;
		} else if (data instanceof RegisterData) {
			page = TargetPageType.Register;
		} else if (data instanceof ConcatRegData) {
			page = TargetPageType.Concat_Register;
		} else if (data instanceof PowerDomain) {
			page = TargetPageType.Power_Domain;
		}
		return page;
	}

	@Override
	public void dispose() {
		// Interrupts the runner every 10 ms, up to 100 times, so disposal waits about one second
		// at most. The reference is dropped even if the thread is still alive.
		if (runner != null) {
			int time = 100;
			while (runner.isAlive() && time > 0) {
				runner.interrupt();
				time--;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			runner = null;
		}
		super.dispose();
	}

	/**
	 * Walks up from the first selected item to the nearest item whose data is a BoardData. It
	 * returns null if nothing is selected, if the root is passed, or if an item has no data.
	 */
	private BoardData getRootBoard() {

		TreeItem[] items = tree.getSelection();
		if (items == null || items.length == 0) {
			return null;
		}

		TreeItem item = items[0];
		if (item == null) {
			return null;
		}

		Object data = item.getData();
		while (data != null) {
			if (data instanceof BoardData) {
				return (BoardData) data;
			}
			item = item.getParentItem();
			if (item == null) {
				return null;
			}

			data = item.getData();
		}

		return null;
	}

	/**
	 * Reverse direction: builds the object path root → board → category node → optional parent.
	 * Expanding that path makes the target item exist in the tree before it is selected.
	 */
	public void selectionChanged(TargetSelectionEvent event) {
		if (event == null || contentProvider == null) {
			viewer.setSelection(null);
			return;
		}

		TargetData data = event.getData();
		if (data == null) {
			viewer.setSelection(null);
			return;
		}

		Object context = event.getContext();

		TargetDataType type = data.getDataType();

		NodeData node = contentProvider.getChildrenOfBoard(currentBoard, type);
		if (node == null) {
			return;
		}

		// Default path for top-level kinds such as Memory or Peripheral: the category node itself
		// is the last segment to expand.
		Object[] objs = new Object[] { targetBoard, currentBoard, node };
		boolean bExpand = viewer.getExpandedState(node);
		if (type == TargetDataType.Register) {
			// A register reached from a peripheral lives under that peripheral, so the path is
			// extended to the peripheral and its expanded state is checked instead.
			if (context instanceof PeripheralData) {
				PeripheralData per = (PeripheralData) context;
				node = contentProvider.getChildrenOfBoard(currentBoard,
						per.getDataType());
				objs = new Object[] { targetBoard, currentBoard, node, per };
				bExpand = viewer.getExpandedState(per);
			}
		} else if (type == TargetDataType.BitField) {
			if (context instanceof RegisterData) {
				RegisterData reg = (RegisterData) context;
				// A bit field's register sits either in the board's register list or under its
				// referencing peripheral. For example, a register of peripheral P gives the path
				// targetBoard, currentBoard, peripheral node, P, register.
				PeripheralData perRefData = reg.getRefPeripheral();
				if (perRefData == null) {
					node = contentProvider.getChildrenOfBoard(currentBoard,
							reg.getDataType());
					objs = new Object[] { targetBoard, currentBoard, node, reg };
					bExpand = viewer.getExpandedState(reg);
				} else {
					node = contentProvider.getChildrenOfBoard(currentBoard,
							perRefData.getDataType());
					objs = new Object[] { targetBoard, currentBoard, node,
							perRefData, reg };
					bExpand = viewer.getExpandedState(reg);
				}
			}
		} else if (type == TargetDataType.Concat_Register) {
			objs = new Object[] { targetBoard, currentBoard, node, data };
			bExpand = viewer.getExpandedState(data);
		} else if (type == TargetDataType.MapRule
				||type == TargetDataType.PowerDomain) {
			// Map rules and power domains are nested one level deeper, under the Configurations
			// category node.
			NodeData parent = contentProvider.getChildrenOfBoard(currentBoard,
					TargetDataType.Configurations);
			objs = new Object[] { targetBoard, currentBoard, parent, node, data };
			bExpand = viewer.getExpandedState(data);
		}
		if (viewer.getTree().isDisposed()) {
			return;
		}

		// Expands only when the last path segment is collapsed, so nodes the user already opened
		// keep their state.
		if (!bExpand) {
			TreePath tp = new TreePath(objs);
			viewer.setExpandedState(tp, true);
			viewer.refresh(tp.getLastSegment(), false);
		}

		if (currentBoard.contains(data)) {
			StructuredSelection selection = new StructuredSelection(data);
			// Pretends a left click so Listener does not drop this programmatic selection and
			// still runs setCurrentBoard.
			mouseDownButton = 1;
			viewer.setSelection(selection, true);
			viewer.refresh(data, false);
		}

		// a memory that can not be modified by the user is shown as a
		// reference node under the memory node of the current board
		if (data.getDataType() == TargetDataType.Memory && !data.isEditable()) {
			// Searches only under the first root item: it finds the current board's item, then the
			// memory category item, and selects the RefNodeData child that wraps this data.
			TreeItem[] rootItems = tree.getItems();
			TreeItem topItem = rootItems.length > 0 ? rootItems[0] : null;
			TreeItem[] topItemChildren = topItem != null ? topItem.getItems() : new TreeItem[0];
			TreeItem[] topChildren = topItemChildren;
			int length = topItemChildren.length;
			for (int i = 0; i < length; i++) {
				TreeItem item = topChildren[i];
				if (item.getData() == currentBoard) {
					TreeItem[] childItems;
					int childCount = (childItems = item.getItems()).length;
					for (int k = 0; k < childCount; k++) {
						TreeItem childItem = childItems[k];
						if (childItem.getData() == node) {
							TreeItem[] grandChildItems;
							int grandChildCount = (grandChildItems = childItem.getItems()).length;
							for (int m = 0; m < grandChildCount; m++) {
								TreeItem grandChild = grandChildItems[m];
								if (grandChild.getData() instanceof RefNodeData) {
									RefNodeData refData = (RefNodeData) grandChild
											.getData();
									if (refData.getData() == data) {
										tree.setSelection(grandChild);
									}
								}
							}
						}
					}
				}
			}
		}

		// a non-editable peripheral is shown as a peripheral library node
		if (data.getDataType() == TargetDataType.Peripheral
				&& !data.isEditable()) {
			// Same three-level search as for memory, but it matches PeripheralLibData children of
			// the peripheral category item.
			TreeItem[] rootItems = tree.getItems();
			TreeItem topItem = rootItems.length > 0 ? rootItems[0] : null;
			TreeItem[] topItemChildren = topItem != null ? topItem.getItems() : new TreeItem[0];
			TreeItem[] topChildren = topItemChildren;
			int length = topItemChildren.length;
			for (int i = 0; i < length; i++) {
				TreeItem item = topChildren[i];
				if (item.getData() == currentBoard) {
					TreeItem[] childItems;
					int childCount = (childItems = item.getItems()).length;
					for (int k = 0; k < childCount; k++) {
						TreeItem childItem = childItems[k];
						if (childItem.getData() == node) {
							TreeItem[] grandChildItems;
							int grandChildCount = (grandChildItems = childItem.getItems()).length;
							for (int m = 0; m < grandChildCount; m++) {
								TreeItem grandChild = grandChildItems[m];
								if (grandChild.getData() instanceof PeripheralLibData) {
									PeripheralLibData libData = (PeripheralLibData) grandChild
											.getData();
									if (libData.getData() == data) {
										tree.setSelection(grandChild);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void setSelectionListener(ITargetSelectionListener listener) {
		this.selectionListener = listener;
	}

	public void boardChanged(BoardData oldBoard, BoardData newBoard) {
		this.currentBoard = newBoard;
	}

	/**
	 * The thread is started lazily on the first change. Later calls only bump its counter and
	 * replace the pending data and field, so only the latest pair is applied.
	 */
	public void contentsChanged(TargetData data, Object field) {
		if (tree == null || tree.isDisposed()) {
			return;
		}

		if (runner == null) {
			runner = new Runner();
			runner.start();
		}

		runner.setData(data, field);
	}

	private class Runner extends Thread {
		/**
		 * Starts at 1, so the first pass runs without waiting. Each setData adds one, and the
		 * drain loop removes one every 5 ms.
		 */
		private volatile int cnt = 1;
		private boolean firstRun = true;
		private volatile boolean stop = false;

		@Override
		public void run() {
			while (true) {
				if (!firstRun) {
					waitForData();
				}

				firstRun = false;
				if (stop) {
					return;
				}

				if (tree.isDisposed()) {
					return;
				}

				// Changes that arrive while draining push cnt up and lengthen the wait. For
				// example, after start cnt=1 and the first setData makes it 2, so the update runs
				// about 10 ms later; a burst of changes gives one refresh.
				while (cnt > 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (this) {
						--cnt;
					}
				}

				updateView();
			}
		}

		/**
		 * Blocks until setData raises cnt. An interrupt here sets stop, which run checks right
		 * after waiting.
		 */
		private synchronized void waitForData() {
			try {
				while (cnt == 0) {
					wait();
				}
			} catch (InterruptedException e) {
				stop = true;
			}
		}

		private TargetData data;
		private Object field;

		public synchronized void setData(TargetData data, Object field) {
			++cnt;
			this.data = data;
			this.field = field;
			notifyAll();
		}

		private void updateView() {
			// data and field are read when the job runs on the UI thread, not when it is
			// scheduled, so a newer setData in between replaces them.
			UIJob job = new UIJob("updating tree nodes") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (tree == null || tree.isDisposed()) {
						return Status.OK_STATUS;
					}

					updateTreeNodes(data, field);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	/**
	 * Picks how much to refresh from the changed object and field. It ranges from the whole tree
	 * with labels to one category node.
	 */
	private void updateTreeNodes(TargetData data, Object field) {
		// A null data object with Board or a File as field means the board set or the file itself
		// changed, so everything under the root is refreshed with labels.
		if (data == null
				&& (field == TargetDataType.Board || field instanceof File)) {
			viewer.refresh(targetBoard, true);
			return;
		}
		if (data instanceof BoardData) {
			if (field instanceof TargetDataType) {
				TargetDataType type = (TargetDataType) field;
				NodeData nd = contentProvider.getChildrenOfBoard(currentBoard,
						type);

				// The type check guards against getChildrenOfBoard returning a node of another
				// kind. Types without their own category node get a full refresh anyway.
				if (nd == null || nd.getDataType() != type) {
					// for PowerDomain, BitField, MapRule the current board
					// has no node of that type, refresh anyway
					if (type == TargetDataType.BitField
							|| type == TargetDataType.MapRule
							|| type == TargetDataType.PowerDomain) {
						viewer.refresh();
					}
				} else {
					viewer.refresh();
				}
			} else if (field == DataField.Inherit) {
				viewer.refresh(targetBoard, true);
			} else if (field == DataField.Name) {
				viewer.refresh(); // the board name will be update any how
			} else if (field == DataField.PowerDomainSupport) { 
				viewer.refresh(); // enable editable, values are reset,
				// should refresh
			} else if (field == DataField.PeripheralLib) {
				// Only the peripheral category node depends on the peripheral library, so only its
				// subtree is refreshed.
				viewer.refresh(contentProvider.getChildrenOfBoard(
						currentBoard, TargetDataType.Peripheral));
			}
		} else {
			if (data instanceof ConcatRegData) {
				NodeData node = contentProvider.getChildrenOfBoard(
						currentBoard, TargetDataType.Concat_Register);
				// if first concat register is added to current board, need
				// to refresh
				// for all, otherwise just refresh the upper node is enough
				if (node == null && currentBoard.getConcatReg().length > 0) {
					// No concat register category node exists yet, but the board now has concat
					// registers. A new content provider is installed before the full refresh
					// below.
					contentProvider = new ContentProvider();
					viewer.setContentProvider(contentProvider);
				}
			}
			viewer.refresh();
		}
	}

	/**
	 * Safe to call after disposal, but it needs createControl to have run, since tree is null
	 * before that.
	 */
	public void refresh() {
		if (!tree.isDisposed()) {
			viewer.refresh();
		}
	}
}
