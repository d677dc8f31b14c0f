/*
 * Provides an abstract spreadsheet-style SWT table for editing rows of board target data.
 * Subclasses supply the columns, the editor flags for each column, the cell values and new row
 * objects. This class supplies navigation, in-place editing, multi-cell selection, clipboard
 * handling and undo. A TableCursor marks the current cell and hosts a Text or CCombo editor
 * through a ControlEditor, and disposing that editor is the point where its value is committed.
 * Mouse and keyboard handlers feed a CellSet that keeps one bitmask per row, either directly on
 * Ctrl clicks or through the anchor-based ShiftCellList for Shift and drag ranges, and custom
 * EraseItem and PaintItem listeners draw that selection. Each data change (cell edit, row insert,
 * delete, paste, fill) is an AbstractOperation run through executeOperation in this table's own
 * undo context, capped at ten entries, and runs, undoes or redoes only while its board is still
 * currentBoard.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.TREActionFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.tabs.ErrorMessages;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The constructor uses cursor and the table straight after the superclass constructor returns, so
 * both must exist by then. Fields with explicit initializers, such as tableHeight, sortIdx and
 * ascend, are assigned only after the superclass constructor finishes; table, cursor and cellSet
 * have no initializers and keep whatever was set during it.
 */
public abstract class BaseTable extends TargetTab {
	
	// Definitions for editor types
	protected final static int editorText = 0x0001;
	/**
	 * The editor flags are bits tested with & in createCursorEditor, in the order read-only, text,
	 * combo. A column flagged both read-only and text therefore gets no editor, and a column with
	 * none of the three gets no editor either.
	 */
	protected final static int editorCombo = 0x0002;
	protected final static int editorReadOnly = 0x0004;
	
	// The table and its viewer
	protected Table table;
	protected TableViewer tableViewer; 
	/**
	 * The cursor is the keyboard-driven current cell. Every in-place editor is a child of it,
	 * placed by the ControlEditor below so that it covers the whole cell.
	 */
	protected TableCursor cursor;
	private ControlEditor editor;
	/**
	 * Shows the full text of the cursor's cell and is updated each time the code moves the cursor
	 * itself or the cursor's selection changes.
	 */
	private DefaultToolTip cursorTip;
	
	private BaseTableContentProvider contentProvider;

	/**
	 * Its length fixes columnNumber, which sizes CellSet and bounds every column loop; index 0 is
	 * the row-header column.
	 */
	private String[] columnNames;
	/**
	 * Tooltip i-1 belongs to data column i, because column 0 has none.
	 */
	private String[] columnToolTips;
	/**
	 * Holds the editor flags indexed by column, read from getCellEditorTypes in createContents.
	 */
	private int[] cellEditors;
	private int columnNumber;
	
	/**
	 * Records the cell where an editor was last opened. moveRight and moveDown compare the cursor
	 * against it, so wrapping to the next row or appending a row needs the editor to have already
	 * been opened on the last column or the last row.
	 */
	private Cell lastCursorPos = null;
	/**
	 * Used as the row height by the MeasureItem listener. It only grows: the constructor raises it
	 * to a combo's client height, and each text editor raises it to its own.
	 */
	protected int tableHeight = 16;
	/**
	 * These are the current sort column and direction. A header click flips ascend before sorting,
	 * so the first click after setInput's ascending sort gives a descending order, and moving to
	 * another column also flips the direction.
	 */
	protected int sortIdx = 1;
	protected boolean ascend = true;
	/**
	 * Set when a PasteOperation is built, by paste() and by processContents.
	 * PasteOperation.execute reads it to choose between pasteManyContents and pasteSingleContents,
	 * so it holds whatever the most recently built operation left there.
	 */
	private boolean hasManyContents = false;
	/**
	 * Set by processContents when the paste target includes column 0. pasteManyContents then
	 * prefixes column 1 values with "Copy_of_".
	 */
	private boolean rowSelected = false;
	/**
	 * True only while cut() runs delete(); DeleteOperation passes it to removeData(board, data,
	 * doCut, firstData) so that overrides can tell a cut from a delete.
	 */
	public boolean doCut;
	
	/**
	 * An immutable cell address. CellSet.getSelection produces cells in row-major order, and
	 * several callers rely on that order.
	 */
	protected static class Cell implements Comparable<Cell>{
		public final int row;
		public final int column;
		/**
		 * Constructor
		 * @param row
		 * @param column
		 */
		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (o instanceof Cell) {
				Cell c = (Cell) o;
				if (row == c.row && column == c.column) {
					return true;
				}
				return false;
			}
			return false;
		}
		
		/**
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			// Hashing on the row alone stays consistent with equals, because equal cells share
			// their row; cells in one row simply share a bucket.
			return row;
		}
		
		public String toString() {
			return new StringBuilder("(").append(row).append(", ").append(column).append(")").toString();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Cell o) {
			// Orders cells by row, then by column: (2,5) sorts before (3,0), and (3,1) before
			// (3,4).
			if (row == o.row) {
				return column - o.column;
			}
			return row - o.row;
		}
	}
	
	// keyboard and mouse mode
	private boolean modeShift = false;
	/**
	 * modeCtrl and modeShift mirror the held modifier keys. While either is true,
	 * createCursorEditor opens no editor and cursor moves extend the selection. modeDrag is true
	 * between a left-button press and its release and enables drag selection in
	 * handleMouseMoveSelection.
	 */
	private boolean modeCtrl = false;
	private boolean modeDrag = false;

	
	/**
	 * cellSet is the single source of the selected cells for painting, menus and clipboard
	 * actions. shiftList writes anchor-to-end rectangles into the same cellSet.
	 */
	private CellSet cellSet;
	private ShiftCellList shiftList;
	/**
	 * The table colours captured when the cursor is created. They are restored for unselected
	 * cells and for an unselected cursor.
	 */
	private Color oldForeground;
	private Color oldBackground;
	private Color colorSelection;
	private Color colorWhite;
	private Image imgUp, imgDn;
	private IAction undoAction;
	private IAction redoAction;
	private IAction cutAction;
	private IAction copyAction;
	private IAction pasteAction;
	private IAction deleteAction;
	private IAction insertAction;
	private IAction selectRowAction;
	private IAction selectColAction;
	private IAction selectAllAction;
	
	protected IJumpListener jumpListener;
	private TargetDataType dataType;
	
	protected Clipboard clipboard;
	
	protected TextTransfer textTransfer;
	/**
	 * The undo context is private to this instance, while the operation history comes from
	 * OperationHistoryFactory; the context separates this table's operations and carries the
	 * limit.
	 */
	private IUndoContext undoContext;
	private IOperationHistory opHistory;
	
	/**
	 * Created on first request in getActionExecutor and reused afterwards.
	 */
	private ITREActionExecutor executor;

	/**
	 * Constructor
	 */
	public BaseTable(File file, Composite parent, boolean needHead) {
		// The boolean false and needHead are passed unchanged to TargetTab.
		super(file, parent, false, needHead);
	
		// clipboard has no initializer, so it is null here unless the superclass constructor
		// assigned it through an overridable method.
		if (clipboard == null) {
			clipboard = new Clipboard(parent.getDisplay());
		}
		
		undoContext = new ObjectUndoContext(this);
		opHistory = OperationHistoryFactory.getOperationHistory();
		// Keeps at most ten undoable operations for this table's context.
		opHistory.setLimit(undoContext, 10);
		
		textTransfer=TextTransfer.getInstance();
		
		initImage();

		// Create and initialize the actions for the Menu.
		createActions(file);

		// Cached so that contentsChanged can ignore notifications about other data types.
		dataType = getSupportedDataType();
		
		// initialize the height of the table
		Combo t = new Combo(cursor, SWT.BORDER|SWT.READ_ONLY);
		// A throwaway read-only Combo created on the cursor is measured, so that rows are at least
		// as tall as a combo editor; it is disposed straight away.
		tableHeight = Math.max(tableHeight, t.getClientArea().height);
		t.dispose();
		
		// Gives subclasses the same extra-listener hook for the cursor that each in-place editor
		// control gets.
		addExtraControlActions(cursor);
	}
	
	private void initImage() {
		imgUp = Images.getImage(Images.ImageType.imgUp);
		imgDn = Images.getImage(Images.ImageType.imgDn);
	}
	
    /** 
     * Clean up the mess. 
     */ 
	public void dispose() {
		// Dispose order matters: the editor is closed while the cursor still exists, because
		// disposeCursorEditor gives focus back to the cursor, and the table goes last before the
		// superclass.
		if (clipboard != null) {
			clipboard.dispose();
		}
		
		// Flushes the undo list, the redo list and the context itself for this table, so that the
		// shared history keeps no operations that point at the disposed widgets.
		opHistory.dispose(undoContext, true, true, true);
		
		cellSet = null;
		shiftList = null;
		disposeCursorEditor();
		if (cursor != null) {
			cursor.dispose();
		}
		if (editor != null) {
			editor.dispose();
		}
		lastCursorPos = null;
		if (table != null) {
			table.dispose();
		}
		
		super.dispose();
	}

	/**
	 * Create the contents of the page
	 * @param container
	 */
	protected Composite createContents(Composite container){
		
		// The table fills the container with a 5-pixel margin on every side through the FormData
		// set at the end.
		container.setLayout(new FormLayout());

		int style = SWT.BORDER | SWT.V_SCROLL; 
		
		table = toolkit.createTable(container, style);
		tableViewer = new TableViewer(table);
		
		// Editor types, names and tooltips are fetched before createTableColumns, because that
		// method reads columnNames and columnToolTips, and columnNumber must be set before
		// addTableCursor sizes CellSet.
		cellEditors = getCellEditorTypes();

		columnNames = getColumnNames();
		columnToolTips = getColumnTooltips();
		this.columnNumber = columnNames.length;
		
		tableViewer.setColumnProperties(columnNames);
		createTableColumns();
		
		// labels
		BaseTableLabelProvider labelProvider = new BaseTableLabelProvider(this);
		tableViewer.setLabelProvider(labelProvider);
		
		//contents
		contentProvider = new BaseTableContentProvider(this);
		tableViewer.setContentProvider(contentProvider);
		
		// set the data map for the label and content provider
		HashMap<TargetData, Integer> dataMap = new HashMap<TargetData, Integer>();
		labelProvider.setDataMap(dataMap);
		contentProvider.setDataMap(dataMap);

		table.setToolTipText("");
		BaseTableToolTip tooltip = new BaseTableToolTip(tableViewer);
		tooltip.activate();

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// The cursor and cellSet are created before the table listeners and the cursor context
		// menu, because both use them.
		addTableCursor();
		addTableActions();
		
		// Context menu
		createContextMenu(table);
		createContextMenu(cursor);
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		fd.bottom = new FormAttachment(100, -5);
		table.setLayoutData(fd);
		
		// Returns null; the table is added to the given container rather than returned.
		return null;
	}
	
	/**
	 * Installed on each in-place editor control, so that Ctrl, Shift and drag actions that start
	 * inside an editor feed the same selection as actions on the cursor.
	 */
	private void addEditorControlActions(Control c) {
		
		c.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				cursor.setFocus();
				TableItem item = cursor.getRow();
				if (item == null) {
					return;
				}
				int row = table.indexOf(item);
				int col = cursor.getColumn();
				// Pressing Ctrl inside an editor marks the cursor's cell as selected and enters
				// Ctrl mode. Pressing Shift instead anchors a range at that cell.
				if (e.keyCode == SWT.CTRL) {
					// do selection
					validateMenuActions();
					cellSet.set(row, col);
					modeCtrl = true;
					return;
				}
				if (e.keyCode == SWT.SHIFT) {
					shiftList.add(row, col);
					modeShift = true;
					return;
				}
			}

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					modeCtrl = false;
					return;
				}
				if (e.keyCode == SWT.SHIFT) {
					modeShift = false;
					return;
				}
			}
		});

		c.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// A right click in an editor closes, and so commits, the editor, then selects the
				// cursor's cell so that the context menu acts on it.
				if (e.button == 3) {
					disposeCursorEditor();
					TableItem item = cursor.getRow();
					if (item == null) {
						return;
					}
					// do selection
					int row = table.indexOf(item);
					int col = cursor.getColumn();
					cellSet.set(row, col);
					return;
				}
				if (e.button == 1) {
					modeDrag = true;
				}

			}

			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					modeDrag = false;
				}

			}

		});

		c.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				handleMouseMoveSelection(e, null);
			}

		});
		
		addExtraControlActions(c);
	}
	
	/**
	 * Empty hook called for the cursor and for every in-place editor control.
	 */
	protected void addExtraControlActions(Control c) {
		// do nothing
	}

	/**
	 * Extends a range selection while the left button is dragged. The reference point pt comes in
	 * as null from every caller, so the cursor's display origin decides the drag direction.
	 */
	private void handleMouseMoveSelection(MouseEvent e, Point pt) {
		Point p = null;

		// Runs only between a left-button press and its release, with button 1 still held.
		if (modeDrag && (e.stateMask & SWT.BUTTON1) != 0) {
			p = e.display.getCursorLocation();
			Point pCursor = cursor.toDisplay(0, 0);
			Rectangle rt = cursor.getClientArea();
			rt.x = pCursor.x;
			rt.y = pCursor.y;
			// Nothing changes while the pointer is still inside the cursor's own cell.
			if (rt.contains(p)) {
				return;
			}

			Point ptTable = table.toDisplay(0, 0);

			// check if we are over a table cell
			int num = table.getItemCount();
			if (num == 0) {
				return;
			}
			TableItem firstItem = table.getItem(0);
			TableItem lastItem = table.getItem(num - 1);

			Rectangle rtMin = firstItem.getBounds(0);
			Rectangle rtEnd = firstItem.getBounds(columnNumber - 1);
			Rectangle rtMax = lastItem.getBounds(0);

			// Ignores pointer positions outside the box running from the first row's column-0 left
			// edge to its last column's right edge, and from the top of the first row to the
			// bottom of the last row, all in display coordinates.
			if (p.x < rtMin.x + ptTable.x
					|| p.x > rtEnd.x + ptTable.x + rtEnd.width
					|| p.y < rtMin.y + ptTable.y
					|| p.y > rtMax.y + ptTable.y + rtMax.height) {
				return;
			}

			TableItem item = cursor.getRow();
			if (item == null) {
				return;
			}
			int row = table.indexOf(item);
			int col = cursor.getColumn();

			// Without Ctrl the range restarts at the cursor cell (reset also clears cellSet). With
			// Ctrl only the anchor moves, so cells already selected with Ctrl stay selected.
			if (pt == null) {
				if ((e.stateMask & SWT.CONTROL) == 0) {
					shiftList.reset();
					shiftList.add(row, col);
					
				} else {
					shiftList.setFirstCell(row, col);
				}
				pt = pCursor;
			}

			// Scanning starts at the cursor cell and heads toward the pointer. With the cursor
			// origin at (100,200) and the pointer at (300,150), rowDelta is -1 and colDelta is +1,
			// so rows are scanned upward and columns rightward.
			int rowDelta = pt.y >= p.y ? -1 : 1;
			int colDelta = pt.x >= p.x ? -1 : 1;
			
			int cnt = table.getItemCount();

			// The first cell whose display bounds contain the pointer becomes the range end. Only
			// the quadrant in the drag direction is searched.
			outer: for (int i = row; i >= 0 && i < cnt; i += rowDelta) {
				item = table.getItem(i);
				for (int j = col; j >= 0 && j < columnNumber; j += colDelta) {
					Rectangle r = item.getBounds(j);
					r.x = ptTable.x + r.x;
					r.y = ptTable.y + r.y;
					if (r.contains(p)) {
						shiftList.add(i, j);
						// An open editor is closed once a selection exists, so the drag does not
						// leave an editor on a selected cell.
						if (cellSet.isSet()) {
							disposeCursorEditor();
						}
						break outer;
					}
				}
			}
		} else {
			pt = null;
		}

	}
	
	/**
	 * Disposing the editor fires its dispose listener, which commits a changed value as a
	 * ModifyOperation; focus then returns to the cursor. The editor must already have been created
	 * by addTableCursor.
	 */
	protected void disposeCursorEditor(){
		Control c = editor.getEditor();
		if (c != null && !c.isDisposed()) {
			c.dispose();
			cursor.setFocus();
		}
	}
	
	private void addTableActions() {
		table.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_TAB_NEXT) {
					char character = e.character;
				}
			}
		});

		// The valid flag blocks re-entry while resizeColumn itself changes column widths.
		table.addControlListener(new ControlAdapter() {
			
			boolean valid = true;
			
			public void controlResized(ControlEvent e) {
				if (!valid) {
					return;
				}
				valid = false;
				resizeColumn();
				valid = true;
			}
		});

		// Arrow keys pressed on the table are replayed to the cursor through notifyCursor, so
		// navigation follows the cursor's rules.
		table.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				validateMenuActions();
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_LEFT ||e.keyCode == SWT.ARROW_RIGHT) {
					notifyCursor(e);
				}
			}

			public void keyReleased(KeyEvent e) {
			}

		});

		// When the table itself gains focus, any open editor is closed and its value committed.
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				disposeCursorEditor();
			}
		});

		table.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

				// A left click below the last row, or on an empty table, may first append a new
				// row and move the cursor into it.
				tryAddNewRow(e);
				
				TableItem item = cursor.getRow();
				if (item == null) {
					return;
				}
				
				// Clears the viewer's native selection so that only the cellSet painting marks
				// selected cells.
				tableViewer.setSelection(null);
				
				int row = table.indexOf(item);
				int col = cursor.getColumn();
				
				if (row >= 0 && col >= 0) {
					// A right click on a cell that is already selected keeps the whole selection
					// for the context menu. Without modifiers the selection restarts at the
					// clicked cell.
					if (e.button == 3) { // right button click
						if (cellSet.isSet(row, col)) {
							return;
						}
						
						if ((e.stateMask & SWT.CONTROL) == 0
								&& (e.stateMask & SWT.SHIFT) == 0) {
							BaseTable.this.modeCtrl = false;
							BaseTable.this.modeShift = false;
							cellSet.clearAll();
						}
						
						cellSet.set(row, col);
						
						reportError(item);

						return;
					}
					
					// Left-click rules: Ctrl toggles the cell, Shift extends the range from the
					// anchor, and a plain click resets the range. A plain click on column 0
					// selects the whole row and opens no editor; on any other column it opens the
					// editor.
					if (e.button == 1) {// left button clicked
						modeDrag = true;
						if ((e.stateMask & SWT.CONTROL) != 0) {
							if (cellSet.isSet(row, col)) {
								cellSet.clear(row, col);
							} else {
								// do selection
								cellSet.set(row, col);
							}
							BaseTable.this.modeCtrl = true;
							return;
						} else if ((e.stateMask & SWT.SHIFT) != 0) {
							
							// do cell selection
							cellSet.clearAll();

							// update selected cell list
							shiftList.add(row, col);

							BaseTable.this.modeShift = true;
							return;

						} else {
							BaseTable.this.modeCtrl = false;
							BaseTable.this.modeShift = false;
							shiftList.reset();

							if (col == 0) {
								reportError(item);
								shiftList.add(row, col);
								cellSet.set(row, col);
								
								return;
							}
							
						}
						createCursorEditor(item, row, col);
					}

				} else {
					modeCtrl = false;
					modeShift = false;
				}

			}

			// Appends a row for left clicks only, when the table is empty or the click's y lies
			// below column 0's text bounds in the last row. For example, with 5 rows the new row
			// gets index 5 (the old count) and the cursor moves to its first editable column.
			private void tryAddNewRow(MouseEvent e) {
				
				if (e.button != 1) {
					return;
				}
				
				int cnt = table.getItemCount();
				
				boolean addNew = cnt == 0;
				
				if (cnt > 0) {
					TableItem item = table.getItem(table.getItemCount() - 1); 
					Rectangle rect = item.getTextBounds(0);
					addNew = e.y > rect.y + rect.height;
				}
				
				if (addNew) {
					boolean added = addNewData();
					
					if (added) {
						cursor.setSelection(cnt, getFirstEditableColumn());
						cursorTip.setText(table.getItem(cnt).getText(getFirstEditableColumn()));
					}
				}
				
			}

			public void mouseUp(MouseEvent e) {
				if (e.button == 1) { // left button clicked
					modeDrag = false;
				}

			}
		});

		table.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				handleMouseMoveSelection(e, null);
			}
		});

		// Handle the measure callback in order to get the row hight accordingly
		table.addListener(SWT.MeasureItem, new Listener() {
			// Forces every row to tableHeight, so rows fit the tallest editor measured so far.
			public void handleEvent(Event e) {
				e.height = tableHeight;
			}
		});

		// Paints the cell backgrounds itself. Clearing BACKGROUND and HOT stops native selection
		// and hover drawing, and clearing FOREGROUND for selected cells leaves their text to the
		// PaintItem listener.
		table.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event e) {
				TableItem item = (TableItem) e.item;
				int column = e.index;
				GC gc = e.gc;
				int row = table.indexOf(item);
				
				boolean contained = cellSet.isSet(row, column);
				
				// Unselected data cells take the table background, while an unselected column 0
				// takes the widget background so that it looks like a header.
				if (column > 0) {
					if (contained) {
						gc.setBackground(colorSelection);
						e.detail &= ~SWT.FOREGROUND;

					} else {
						gc.setBackground(oldBackground);
					}

				} else {
					// first column needs special handling
					if (contained) {
						gc.setBackground(colorSelection);
						e.detail &= ~SWT.FOREGROUND;

					} else {
						gc.setBackground(table.getDisplay().getSystemColor(
								SWT.COLOR_WIDGET_BACKGROUND));
					}
				}
				e.detail &= ~SWT.BACKGROUND;
				e.detail &= ~SWT.HOT;

				gc.fillRectangle(e.x, e.y, e.width, e.height);
				// Draws a white bottom line under each column-0 cell to separate the header cells.
				if (column == 0) {
					gc.setForeground(colorWhite);
					int x = e.x + e.width - 1;
					int y = e.y + e.height - 1;
					gc.drawLine(e.x, y, x, y);
				}
			}
		});

		// Draws the text of selected cells only, in white, at a 5,4 offset. In column 0 the row
		// image comes first and the text shifts right by the image width plus 1.
		table.addListener(SWT.PaintItem, new Listener() {
			
			public void handleEvent(Event e) {
				TableItem item = (TableItem) e.item;
				int column = e.index;

				if (column < 0) {
					return;
				}

				int row = table.indexOf(item);
				boolean contained = cellSet.isSet(row, column);
				
				// Unselected cells keep native text drawing in the saved colours.
				if (contained) {
					e.gc.setForeground(colorWhite);
					e.gc.setBackground(colorSelection);
					
					int x = e.x;
					int y = e.y;
					if (column == 0) {
						Image img = item.getImage();
						if (img != null) {
							e.gc.drawImage(img, x, y);
							x += img.getBounds().width + 1;
							y += 1;
						}
					}
					e.gc.drawText(item.getText(column), x + 5, y + 4);
					
				} else {
					e.gc.setForeground(oldForeground);
					e.gc.setBackground(oldBackground);
				}

			}
		});
		
	}
	
	/**
	 * Column 0 gets a fixed 50 pixels and the remaining width is split evenly. With a client width
	 * of 650 and 5 columns, num is 4 and 600/4 gives 150 for columns 1 to 3, and the last column
	 * takes the remainder 600-450=150. With ignoreLastColumn the hidden last column gets width 0
	 * and num drops to 3.
	 */
	private void resizeColumn() {
		int totalWidth = table.getClientArea().width;
		
		int num = columnNames.length - 1;
		
		TableColumn lastCol = table.getColumn(num);
		
		if (ignoreLastColumn()) {
			lastCol.setWidth(0);
			lastCol.setResizable(false);
			num--;
		} else {
			lastCol.setResizable(true);
		}
		
		int numWidth = 50;
		table.getColumn(0).setWidth(numWidth);
		totalWidth -= numWidth;
		
		int width = totalWidth / num;
		
		for (int i = 1; i < num; i++) {
			table.getColumn(i).setWidth(width);
		}
		table.getColumn(num).setWidth(totalWidth - width * (num-1));
	}
	
	/**
	 * Hook. When it returns true the last column is hidden and not resizable, and keyboard
	 * wrapping treats the second-to-last column as the last.
	 */
	protected boolean ignoreLastColumn() {
		return false;
	}
	
	/**
	 * Refuses while any row counts as empty, so at most one blank row is added at a time.
	 * Otherwise it appends getRowData() through an undoable InsertRowOperation.
	 */
	protected boolean addNewData() {
		if (hasEmptyData()) {
			return false;
		}
		
		TargetData data = getRowData();
		AbstractOperation op = new InsertRowOperation(currentBoard, data, table.getItemCount());
		executeOperation(op);
		return true;
	}
	
	private boolean hasEmptyData() {
		if (table.getItemCount() == 0) {
			return false;
		}
		TableItem[] items = table.getItems();
		for (TableItem item: items) {
			TargetData data = (TargetData)item.getData();
			if (isEmptyData(data)) {
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * By default a row is empty when its name is empty according to Tools.isEmpty.
	 */
	protected boolean isEmptyData(TargetData data) {
		if (Tools.isEmpty(data.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * columnNumber must be set before this runs, because it sizes the CellSet masks.
	 */
	private void addTableCursor(){
		cellSet = new CellSet(columnNumber);
		shiftList = new ShiftCellList(cellSet);
		cursor = new TableCursor(table, SWT.NONE);
		editor = new ControlEditor(cursor);
		cursorTip = new DefaultToolTip(cursor);
		cursorTip.setShift(new Point(12, 3));
		// The editor is stretched over the full cursor cell in both directions.
		editor.grabHorizontal = true; 
		editor.grabVertical = true;
		
		colorSelection = table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		colorWhite = table.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		oldForeground = table.getForeground();
		oldBackground = table.getBackground();

		cursor.addSelectionListener(new SelectionAdapter() {

			// This will simulate the selection of a cell in a normal Table
			// widget when the TableCursor is moved using the keyboard
			public void widgetSelected(SelectionEvent e) {

				TableItem item = cursor.getRow();
				Object obj = item.getData();
				// Each cursor move reports the row's data to selection listeners and updates the
				// cell tooltip.
				if (obj instanceof TargetData) {
					TargetData data = (TargetData)obj;
					notifySelection(data, getSelectionContext(data));
					cursorTip.setText(item.getText(cursor.getColumn()));
				}
			}
		});
		
		// Tab or Enter on the cursor becomes a synthetic Right arrow KeyDown, which goes through
		// the navigation in the key listener below.
		cursor.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.character == '\r') {
					Event evt = new Event();
					evt.keyCode = SWT.ARROW_RIGHT;
					cursor.notifyListeners(SWT.KeyDown, evt);
				}
			}
		});

		/* Cursor key handlers */
		cursor.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					modeCtrl = false;
				} else if (e.keyCode == SWT.SHIFT) {
					modeShift = false;
				}
			}

			// F1 is ignored. The modifier modes come from the key code or from the state mask, so
			// arrows pressed while Ctrl or Shift is held add to the selection instead of
			// navigating. Any other key ends by reopening an editor at the cursor cell.
			public void keyPressed(KeyEvent e) {

				if (e.keyCode == SWT.F1) {
					return;
				}
				// The Delete key only refreshes which menu actions are enabled here.
				if (e.character == SWT.DEL) {
					validateMenuActions();
					return;
				}

				if (e.keyCode == SWT.CTRL) {
					validateMenuActions();
				}

				// Both flags are recomputed on every key press, so releasing a modifier while the
				// cursor is unfocused cannot leave a mode stuck past the next key.
				modeCtrl = (e.keyCode == SWT.CTRL || (e.stateMask & SWT.CTRL) != 0);
				modeShift = (e.keyCode == SWT.SHIFT || (e.stateMask & SWT.SHIFT) != 0);

				TableItem item = cursor.getRow();
				if (item == null) {
					return;
				}
				// do selection
				int row = table.indexOf(item);
				int col = cursor.getColumn();

				if (modeCtrl) {
					cellSet.set(row, col);
					return;
				}

				if (modeShift) {
					// update selected cell list
					shiftList.add(row, col);
					return;
				}

				if (e.keyCode == SWT.ARROW_LEFT) {
					// checking if moving left
					moveLeft(item, row, col);

				} else if (e.keyCode == SWT.ARROW_RIGHT) {
					// checking if moving right
					moveRight(item, row, col);

				} else if (e.keyCode == SWT.ARROW_UP) {
					// checking if moving up
					moveUp(item, row, col);

					// Clears any selected cells in the row below the cursor row, checking column
					// indexes 0 through 10.
					int selRow = row + 1;
					boolean highlighted = false;
					
					for (int i = 0; i < 11; i++) {
						highlighted = cellSet.isSet(selRow, i);
						if (highlighted) {
							cellSet.clear(selRow, i);
						}
					}

				} else if (e.keyCode == SWT.ARROW_DOWN) {
					// checking if moving down
					moveDown(item, row, col);
					
					// Clears any selected cells in the row above the cursor row, over the same
					// column indexes 0 through 10.
					int selRow = row - 1;
					boolean highlighted = false;
					
					for (int i = 0; i < 11; i++) {
						highlighted = cellSet.isSet(selRow, i);
						if (highlighted) {
							cellSet.clear(selRow, i);
						}
					}
				} 

				// Reopening the editor also calls shiftList.reset, which clears the cell selection
				// and records lastCursorPos.
				createCursorEditor();
			}

			// Acts only in the last column, and wraps to column 1 of the next row only when
			// lastCursorPos is also in the last column or the last column is ignored.
			private void moveRight(TableItem item, int row, int col) {
				if (col != columnNumber - 1) {
					return;
				}

				if (lastCursorPos == null) {
					return;
				}

				if (lastCursorPos.column == columnNumber - 1 || ignoreLastColumn()) {
					int num = table.getItemCount();
					row += 1;
					col = 1;
					
					boolean moveToNextRow = true;
					
					// Wrapping from the last row first appends a row. If addNewData refuses
					// because an empty row exists, the cursor stays where it is.
					if (row == num) {
						moveToNextRow = addNewData();
					}
					
					if (moveToNextRow) {
						cursor.setSelection(row, col);
						cursorTip.setText(table.getItem(row).getText(col));
					}
				}

			}

			// From column 0 it moves to the previous row's last visible column. With 5 columns,
			// (3,0) goes to (2,4), or to (2,3) when the last column is ignored. On row 0 it goes
			// to (0,1).
			private void moveLeft(TableItem item, int row, int col) {
				if (col == 0) {
					if (row > 0) {
						row = row - 1;

						col = ignoreLastColumn() ? columnNumber - 2 : columnNumber - 1;
					} else {
						col = 1;
						
					}

					cursor.setSelection(row, col);
					cursorTip.setText(table.getItem(row).getText(col));
				}
			}

			private void moveUp(TableItem item, int row, int col) {

			}

			// On the last row, and only when the editor was last opened on that row, it appends a
			// row and moves to the same column in it.
			private void moveDown(TableItem item, int row, int col) {
				int num = table.getItemCount() - 1;
				if (row != num) {
					return;
				}

				if (lastCursorPos != null && lastCursorPos.row == num) {
					row += 1;
					
					boolean added = addNewData();
					
					if (added) {
						cursor.setSelection(row, col);
						cursorTip.setText(table.getItem(row).getText(col));
					}
				}
			}
		});

		// Same rules as the table's mouse handler, except that a right click here always adds the
		// cell to the selection, and a plain click clears both cellSet and the range first.
		cursor.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				TableItem item = cursor.getRow();

				if (item == null) {
					return;
				}

				int row = table.indexOf(item);
				int col = cursor.getColumn();

				if (e.button == 1) { // left button clicked
					modeDrag = true;
				}

				// The cursor takes focus on a right click so that menu actions see the cursor as
				// the focused control.
				if (e.button == 3) { // right button click
					if (!cursor.isFocusControl()) {
						cursor.setFocus();
					}
					cellSet.set(row, col);
					return;
				}

				if ((e.stateMask & SWT.CONTROL) == 0
						&& (e.stateMask & SWT.SHIFT) == 0) {
					cellSet.clearAll();
					shiftList.reset();
				}

				if ((e.stateMask & SWT.CONTROL) != 0) {
					if (cellSet.isSet(row, col)) {
						cellSet.clear(row, col);
					} else {
						cellSet.set(row, col);
					}
					modeCtrl = true;
					return;
				} else if ((e.stateMask & SWT.SHIFT) != 0) {
					// do cell selection
					cellSet.clearAll();
					// update selected cell list
					shiftList.add(row, col);
					modeShift = true;
					return;

				} else {
					modeCtrl = false;
					modeShift = false;

					if (col == 0) {
						shiftList.add(row, col);
						cellSet.set(row, col);
						return;
					}

					createCursorEditor(item, row, col);
				}
			}

			public void mouseUp(MouseEvent e) {
				if (e.button == 1) { // left button clicked
					modeDrag = false;
				}

			}

		});

		cursor.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(MouseEvent e) {
				handleMouseMoveSelection(e, null);
			}

		});
	}
	
	/**
	 * Hook for the context object passed with notifySelection; the default is null.
	 */
	protected Object getSelectionContext(TargetData data) {
		return null;
	}
	
	/**
	 * Opens the editor at the cursor's current cell, or does nothing when the cursor has no row.
	 */
	protected void createCursorEditor() {
		TableItem item = cursor.getRow();
		if (item == null) {
			return;
		}
		// do selection
		int row = table.indexOf(item);
		int col = cursor.getColumn();
		createCursorEditor(item, row, col);
	}
	
	/**
	 * Always closes, and so commits, the previous editor first. Under Ctrl or Shift mode no editor
	 * opens. The row's selection notice and error report happen even for column 0, which gets no
	 * editor.
	 */
	private void createCursorEditor(TableItem item, int row, int col) {
		disposeCursorEditor();
		
		if (item == null || item.isDisposed()) {
			return;
		}
		
		// Opening no editor here keeps keyboard selection from being interrupted by an editor
		// grabbing focus.
		if (modeCtrl || modeShift) {
			return;
		}
		
		Object obj = item.getData();
		Control c = null;
		if (obj instanceof TargetData) {
			TargetData data = (TargetData)obj;
			notifySelection(data, getSelectionContext(data));
		}
		
		reportError(item);
		
		if (col == 0) {
			return;
		}
		
		// Read-only takes precedence over text, and text over combo. A column with none of these
		// flags gets a null editor.
		int type = cellEditors[col];
		
		if ((type & editorReadOnly) != 0) {
			c = createNullEditor(item, row, col);
			
		} else if ((type & editorText) != 0) {
			c = createTextEditor(item, row, col);
			
		} else if ((type & editorCombo) != 0) {
			c = createComboEditor(item, row, col);
		}
		
		editor.setEditor(c);
		// reset also clears every selected cell, so opening an editor ends any multi-cell
		// selection.
		shiftList.reset();
		lastCursorPos = new Cell(row, col);
	}
	
	private Control createNullEditor(TableItem item, int row, int col) {
		return null;
	}
	
	/**
	 * Replays the key as a KeyDown on the cursor so that the cursor's key listener performs the
	 * navigation. The range is dropped afterwards unless a modifier mode is still active.
	 */
	protected void notifyCursor(KeyEvent e){
		// simulating a key pressed event on the cursor
		Event evt = new Event();
		evt.character = e.character;
		evt.data = e.data;
		evt.keyCode = e.keyCode;
		evt.stateMask = e.stateMask;
		
		tableViewer.setSelection(null);
		cursor.notifyListeners(SWT.KeyDown, evt);
		
		if (!modeCtrl && !modeShift) {
			shiftList.reset();
		}
	}
	
	/**
	 * The combo's current text is kept in newVal[0] by its listeners and committed once, when the
	 * combo is disposed.
	 */
	private Control createComboEditor(TableItem item, int row, int col) {
		// createing a combo editor
		final CCombo combo = new CCombo(cursor, SWT.BORDER|SWT.READ_ONLY);
		
		String initalVal = getValue((TargetData)item.getData(), col);
		final String[] newVal = { initalVal };

		// In DS5 mode, a row holding IMemoryData makes the combo typeable only when that data is
		// flagged as an expression.
		if (isDS5Mode()) {
			TargetData data = (TargetData) item.getData();
			if (data instanceof IMemoryData) {
				IMemoryData imd = (IMemoryData) data;
				if (imd.isExpression()) {
					combo.setEditable(true);
				} else {
					combo.setEditable(false);
				}
			}
		}

		addEditorControlActions(combo);

		combo.setVisibleItemCount(10);
		// This flag is shared by the key and focus listeners. It is set by F1 and consumed by the
		// next focus loss.
		final Boolean[] b = new Boolean[] { false };

		combo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				newVal[0] = combo.getText();

				setControlToolTipText(combo, newVal[0]);

				if (col == 3) {
					// For DS5 mode, modify the values of Memory only. Expression checked
					// or not is provided.
					// For DS-Eclipse mode, the values list can not be modified
					if (isDS5Mode()) {
						if (item.getData() instanceof IMemoryData) {
							// Choosing the item at index 1 sets the expression flag on the row's
							// IMemoryData and makes the combo editable; any other item clears it.
							// The flag is written straight to the data, outside the undo history.
							if (combo.getSelectionIndex() == 1) {
								IMemoryData pd = (IMemoryData) item.getData();
								pd.setIsExpression(true);
								combo.setEditable(true);
							} else {
								IMemoryData pd = (IMemoryData) item.getData();
								pd.setIsExpression(false);
								combo.setEditable(false);
							}
						}
					} else {
						combo.setEditable(false);
					}
				}
			}
		});

		// this listener is called when the user types in the combo
		combo.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				newVal[0] = combo.getText();

				setControlToolTipText(combo, newVal[0]);
			}

		});

		combo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.character == '\r') {
					Event evt = new Event();
					evt.keyCode = SWT.ARROW_RIGHT;
					cursor.notifyListeners(SWT.KeyDown, evt);
				}
			}
		});

		combo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				// Left and Right close the combo, which commits the value, and then move the
				// cursor through notifyCursor.
				if (e.keyCode == SWT.ARROW_LEFT) {
					combo.dispose();
					notifyCursor(e);
					return;
				}

				if (e.keyCode == SWT.ARROW_RIGHT) {
					combo.dispose();
					notifyCursor(e);
					return;
				}
				
				// Escape closes the combo through the same dispose path, so a changed value is
				// still committed.
				if (e.character == '\u001B') { // Escape character
					combo.dispose();
				}

				if (e.keyCode == SWT.F1) { // skip disposing on the next focus loss
					b[0] = true;
				}
			}

		});

		combo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (b[0]) {
					b[0] = false;
					return;
				}

				combo.dispose();
			}
		});

		// Compares the original and final text, treating null as "". A change becomes a
		// ModifyOperation from initalVal to newVal[0].
		combo.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				String sourceValue = initalVal;
				String newValue = newVal[0];

				if (sourceValue == null) {
					sourceValue = "";
				}
				
				if (newValue == null) {
					newValue = "";
				}
				
				// For an expression row an empty result is recorded as "Expression", but the
				// comparison still uses the empty newValue. With "abc" going to "", the operation
				// stores "Expression"; with "" going to "", nothing is recorded.
				if (Tools.isEmpty(newValue) && isDS5Mode()) {
					if (item.getData() instanceof IMemoryData) {
						IMemoryData pd = (IMemoryData) item.getData();
						if (pd.isExpression()) {
							newVal[0] = "Expression";
						}
					}
				}
				
				if (!newValue.equals(sourceValue)) {
					AbstractOperation op = new ModifyOperation(currentBoard, row, col, initalVal, newVal[0]);
					executeOperation(op);
					newVal[0] = initalVal;
				}
			}
		});

		// Sets the values corresponding to a specific column.
		String[] ss = getComboItemsOfColumn(item, col);
		
		// Preselects the item equal to the cell's current value; when none matches, sel stays -1
		// and no item is selected.
		int sel = -1;
		if (ss != null) {
			combo.setItems(ss);
			if (initalVal != null) {
				// Set the combo text to be same with the cell
				for (int i = 0; i < ss.length; i++) {
					String t = ss[i];
					if (initalVal.equals(t)) {
						sel = i;
						break;
					}
				}
			}
		} else {
			combo.setItems(new String[0]);
		}

		if (sel >= 0) {
			combo.select(sel);
		}
		
		setControlToolTipText(combo, newVal[0]);

		combo.setFocus();
		return combo;
	}

	private Control createTextEditor(TableItem item, int row, int col) {
		return createTextEditor(item, cursor, row, col, true);
	}
	
	/**
	 * The Text sits inside a Composite with 3-pixel margins, and that Composite is the control
	 * returned to the ControlEditor. getOpControl and isFocused therefore look at its first child.
	 * When isDisposeOnFocusLost is false, the caller decides when the editor closes.
	 */
	protected Control createTextEditor(TableItem item, Composite c, int row, int col, boolean isDisposeOnFocusLost) {
		// create and initialize a text editor
		Composite comp = new Composite(c, SWT.NONE);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		comp.setLayout(layout);
		
		final Text text = new Text(comp, SWT.NONE);
		comp.setBackground(text.getBackground());
		final String initialVal = getValue((TargetData)item.getData(), col);
				
		final String[] newVal = { initialVal };
		text.setText(initialVal);
		text.selectAll();
		// SWT Text.setText rejects null, so getValue must return non-null for text columns.
		tableHeight = Math.max(tableHeight, text.getClientArea().height);
		
		addEditorControlActions(text);
		
		final Boolean[] b = new Boolean[] { false };
		text.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				String s = text.getText();
				newVal[0] = s;

				setControlToolTipText(text, s);
			}
		});
		
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.character == '\r') {
					Event evt = new Event();
					evt.keyCode = SWT.ARROW_RIGHT;
					cursor.notifyListeners(SWT.KeyDown, evt);
				}
			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				// Up and Down always leave the editor, while Left and Right leave only at the
				// text's edge. With "abc" and the caret at 1, Left moves the caret; at 0, or with
				// all text selected, it moves the cursor one cell left.
				if (e.keyCode == SWT.ARROW_UP 
						|| e.keyCode == SWT.ARROW_DOWN) 
				{
					text.dispose();
					notifyCursor(e);
				}
				
				if (e.keyCode == SWT.ARROW_LEFT && (text.getSelectionCount() == text.getCharCount() || text.getCaretPosition() == 0)) {
					text.dispose();
					notifyCursor(e);
				}
				
				if (e.keyCode == SWT.ARROW_RIGHT && text.getCaretPosition() == text.getCharCount()) {
					text.dispose();
					notifyCursor(e);
				}
				
				if (e.character == '\u001B') { // Escape character
					text.dispose();
				}
				if (e.keyCode == SWT.F1) { // skip disposing on the next focus loss
					b[0] = true;
				}
			}
		});
		
		// Losing focus closes the editor, which commits the value, and re-reports the row's error
		// state, except right after F1.
		if (isDisposeOnFocusLost) {
			text.addFocusListener(new FocusAdapter() {
	
				public void focusLost(FocusEvent e) {
					if (b[0]) {
						b[0] = false;
						return;
					}
					text.dispose();
					
					reportError(item);
				}
			});
		}
		
		// A changed text is committed as an undoable ModifyOperation before the wrapping Composite
		// is disposed.
		text.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (!newVal[0].equals(initialVal)) {
					AbstractOperation op = new ModifyOperation(currentBoard, row, col, initialVal, newVal[0]);
					executeOperation(op);
					newVal[0] = initialVal;
				}
				
				comp.dispose();
			}
		});
		
		text.setFocus();
		String s = newVal[0];

		setControlToolTipText(text, s);

		return comp;
	}
	
	/**
	 * When Tools.isEmpty reports s empty, a single space is used instead, so the control's tooltip
	 * text is never empty.
	 */
	protected void setControlToolTipText(Control c, String s) {
		if (Tools.isEmpty(s)) {
			s = " ";
		}
		c.setToolTipText(s);
	}
	
	/**
	 * Ignores columns at or beyond columnNumber and rows at or beyond the item count, and writes
	 * only rows whose data is TargetData.
	 */
	private void setValue(int row, int col, String newVal) {
		if (col >= columnNumber) {
			return;
		}
		if (row < table.getItemCount()) {
			TableItem item = table.getItem(row);
			if (item != null) {
				Object o = item.getData();
					if (o != null && o instanceof TargetData) {
					setValue((TargetData) o, col, newVal);
				}
			}
		}
	}

	/**
	 * Creates the columns for the table
	 */
	private void createTableColumns() {
		// Column 0 gets a blank header that runs select-all when clicked. Each data column gets a
		// wrapped tooltip and a sort-on-click listener.
		for (int i = 0; i < columnNames.length; i++) {

			// creating the column
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
			
			String name = columnNames[i];
			
			column.setLabelProvider(new ColumnLabelProvider());
			TableColumn tableColumn = column.getColumn();
			
			if (i == 0) {
				tableColumn.setText("");
				tableColumn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						selectAllAction.run();
					}
				});
			}
			
			if (i > 0) {
				final int idx = i;
				tableColumn.setText(name);
				
				String toolTip = columnToolTips[i-1];
				tableColumn.setToolTipText(Tools.wrap(toolTip));
				
				// Adding listener to column so that the table is sorted by
				// column when clicked
				tableColumn.addSelectionListener(new SelectionAdapter() {

					/**
					 * When column is clicked table is sorted way depends on
					 * previous sort way
					 */
					public void widgetSelected(SelectionEvent e) {
						
						// Remembers the data object under the cursor, so that the cursor can
						// follow it to its new row after sorting.
						Object sel = null;
						
						TableItem item = cursor.getRow();
						if (item != null) {
							sel = item.getData();
						}
						
						int col = cursor.getColumn();
						if (col == 0) {
							col = 1;
						}
						
						tableViewer.setSelection(null);
						disposeCursorEditor();
						
						clearColumnImage();
						
						// Clears every header image first, then toggles the direction, sorts
						// currentBoard, and puts the arrow on the clicked column only.
						ascend = !ascend; 
						currentBoard.sort(getSorterKey(), getColumnComparator(idx, ascend));
						sortIdx = idx;
						
						if (ascend) {
							tableColumn.setImage(imgUp);
						} else {
							tableColumn.setImage(imgDn);
						}
						
						tableViewer.refresh(true, true);
						
						item = null;
						
						// Finds the remembered row by object identity. The cursor returns to it at
						// the same column, or at column 1 if it was on column 0, which reopens the
						// editor there.
						TableItem[] items = table.getItems();
						for (int i = 0; i < items.length; i++) {
							if (items[i].getData() == sel) {
								item = items[i];
								break;
							}
						}
						
						if (item != null) {
							int row = table.indexOf(item);
							table.showItem(item);
							refresh(row, col);
						}
					}

				});
			}
		}
	}
	
	/**
	 * Hook for the key passed to currentBoard.sort; the default is this table's data type.
	 */
	protected Object getSorterKey() {
		return getSupportedDataType();
	}
	
	/**
	 * Hook for the column comparator; by default rows are compared as strings on the given column
	 * and direction.
	 */
	protected Comparator<TargetData> getColumnComparator(int columnIdx, boolean ascend) {
		return new StringComparator(this, columnIdx, ascend);
	}
	
	/**
	 * Any exception from clearing an image is ignored, so every remaining column is still
	 * processed.
	 */
	protected void clearColumnImage() {
		TableColumn[] columns = table.getColumns();
		if (columns == null) {
			return;
		}
		for (int i=0;i<columns.length;i++) {
			try {
				columns[i].setImage(null);
			} catch (Exception e) {
			}
		}
	}

	/** 
	 * Sets the input to the table
	 * @param input
	 */
	public void setInput(Object input) {
		// A null input closes the editor and empties the table without touching the viewer input.
		if (input == null) {
			disposeCursorEditor();
			table.removeAll();
			return;
		}
		
		if (tableViewer.getContentProvider() == null
				|| tableViewer.getLabelProvider() == null) {
			return;
		}
		
		// After the input is set, currentBoard is sorted on the current column and direction and
		// that column shows the matching arrow.
		tableViewer.setInput(input);
		currentBoard.sort(getSorterKey(), getColumnComparator(sortIdx, ascend));
		
		table.getColumn(sortIdx).setImage(ascend ? imgUp : imgDn);
	}

	/**
	 * Each action is created through the factory with the command id it is bound to; the insert
	 * and select-row/column actions use this plugin's own ids.
	 */
	private void createActions(File file) {
		undoAction = TREActionFactory.undo.create(file, "org.eclipse.ui.edit.undo"); 
		redoAction = TREActionFactory.redo.create(file, "org.eclipse.ui.edit.redo");
		
		cutAction = TREActionFactory.cut.create(file, "org.eclipse.ui.edit.cut");
		copyAction = TREActionFactory.copy.create(file, "org.eclipse.ui.edit.copy");
		pasteAction = TREActionFactory.paste.create(file, "org.eclipse.ui.edit.paste");
		deleteAction = TREActionFactory.delete.create(file, "org.eclipse.ui.edit.delete");
		
		insertAction = TREActionFactory.insert.create(file, "com.belbelio.eclipse.targetregistereditor.action.insert");
		
		selectRowAction = TREActionFactory.selectRow.create(file, "com.belbelio.eclipse.targetregistereditor.action.moveup");
		selectColAction = TREActionFactory.selectCol.create(file, "com.belbelio.eclipse.targetregistereditor.action.movedown");
		selectAllAction = TREActionFactory.selectAll.create(file, "org.eclipse.ui.edit.selectAll");
		
	}

	/**
	 * Enable rules: cut, copy, delete and select row/column need selected cells or a cursor row;
	 * paste needs a text type on the clipboard; undo and redo follow the history for this context;
	 * select all needs at least one row. The method returns early if the table is disposed or the
	 * CellSet does not exist yet.
	 */
	@Override
	public void validateMenuActions() {
		if (this.table.isDisposed()) {
			return;
		}
		if (cellSet == null) {
			return;
		}
		
		// isSet can stay true after individual cells are cleared, because only clearAll resets it.
		boolean b = cellSet.isSet();
		
		if (!b) {
			TableItem item = cursor.getRow();
			b = item != null;
		}

		cutAction.setEnabled(b);
		copyAction.setEnabled(b);
		deleteAction.setEnabled(b);		
		
		selectRowAction.setEnabled(b);
		selectColAction.setEnabled(b);
		
		b = false;
		TransferData[] available = clipboard.getAvailableTypes();
		for (int i = 0; i < available.length; i++) {
			if (textTransfer.isSupportedType(available[i])) {
				b = true;
				break;
			}
		}
		pasteAction.setEnabled(b);

		b = opHistory.canRedo(undoContext);
		redoAction.setEnabled(b);
		
		b = opHistory.canUndo(undoContext);
		undoAction.setEnabled(b);
		
		selectAllAction.setEnabled(table.getItemCount() > 0);
	}

	/**
	 * Refreshes the enablement before adding the groups. The fill-with submenu appears between
	 * paste and insert only when addFillWithMenu finds values.
	 */
	@Override
	public void fillContextMenu(IMenuManager mgr) {
		validateMenuActions();
		
		mgr.add(undoAction);
		mgr.add(redoAction);
		
		mgr.add(new Separator("additions"));
		
		mgr.add(cutAction);
		mgr.add(copyAction);
		mgr.add(pasteAction);
		
		mgr.add(new Separator("additions"));
		
		addFillWithMenu(mgr, null, null);
		mgr.add(insertAction);
		mgr.add(deleteAction);
		
		mgr.add(new Separator("additions"));
		
		mgr.add(selectRowAction);
		mgr.add(selectColAction);
		mgr.add(selectAllAction);
	}
	
	/**
	 * With cs null, the current selection is used and every selected cell must share one column:
	 * (2,3),(5,3) gives column 3, while (2,3),(2,4) or an empty selection adds no submenu. With cs
	 * given, its first cell's column is used.
	 */
	protected void addFillWithMenu(IMenuManager mgr, final Cell[] cs, String message) {
	
		final Cell[] cells = (cs == null) ? getSelection() : cs;
		
		int col = -1;
		if (cs == null) {
			for (Cell c : cells) {
				if (c.column != col) {
					if (col >= 0) {
						return;
					}
					col = c.column;
				}
			}
			if (col < 0) {
				return;
			}
		} else {
			col = cs[0].column;
		}

		// Values come from the getFillWithValues hook; null or empty adds no submenu.
		final String[] values = getFillWithValues(col, cells);
			
		if (values != null && values.length > 0) {
			final MenuManager xMgr = new MenuManager(
					message == null ? Messages.getString("BaseTable.MenuFillWith") : message);
			
			for (int r = 0; r < values.length; r++) {
		
				final String val = values[r];
				
				// Each action builds a newline-separated column. Selected rows get the chosen
				// value, and unselected rows between them keep their current value. For selected
				// rows 2 and 5 and the value X, the text is X, v3, v4, X, pasted over rows 2 to 5.
				Action action = new Action() {
					@Override
					public void run() {
						StringBuffer sb = new StringBuffer();
						Cell lastCell = cells[0];
						sb.append(val + "\r\n");
						
						int num = cells.length;
						
						for (int i = 1; i < num; i++) {
							for (int j = lastCell.row + 1; j < cells[i].row; j++) {
								sb.append(getValue(j, lastCell.column) + "\r\n");
							}
							sb.append(val + "\r\n");
							lastCell = cells[i];
						}
						// The whole text is trimmed before TREPaster splits it, then applied as
						// one undoable PasteOperation over the selected cells.
						TREPaster p = new TREPaster(sb.toString().trim());
						String[][] cs = p.getCellStrings();
						PasteOperation op = new PasteOperation(currentBoard, cells, cs);
						executeOperation(op);
					}
				};
				action.setText(val);

				xMgr.add(action);
			}
		
			mgr.add(xMgr);
			mgr.add(new Separator("additions"));
			return;
		}
	}
	
	/**
	 * Returns the rows whose every column is selected, but only when the selection consists of
	 * whole rows. With 3 columns, all cells of rows 1 and 4 give [1,4]; if row 1 had only columns
	 * 1 and 2, reaching (4,0) empties the list. It relies on getSelection's row-major order.
	 */
	protected Integer[] getFullSelecionRow() {
		Cell[] cs = getSelection();
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		int row = -1;
		int colNum = 0;
		
		for (Cell c : cs) {
			if (row == -1) {
				row = c.row;
				colNum = 1;
			} else if (c.row != row) {
				if (c.column > 0 || colNum != columnNumber) {
					list.clear();
					break;
				} else {
					row = c.row;
					colNum = 1;
				}
			} else {
				colNum++;
				if (colNum == columnNumber) {
					list.add(row);
				}
			}
		}
		
		return list.toArray(new Integer[0]);
	}
	
	/**
	 * Hook for the fill-with menu values; the default null means no submenu.
	 */
	protected String[] getFillWithValues(int column, Cell[] selCells) {
		return null;
	}

	/**
	 * The data type shown by this table; contentsChanged compares notifications against it.
	 */
	protected abstract TargetDataType getSupportedDataType();

	/**
	 * Creates a fresh row object; it is used for new rows from clicks, arrow keys, insert and
	 * pastes past the last row.
	 */
	protected abstract TargetData getRowData();
	
	/**
	 * Must return one editor-flag value per column, indexed like getColumnNames.
	 */
	protected abstract int[] getCellEditorTypes();
	
	/**
	 * The returned length sets the number of columns; the name at index 0 is not shown.
	 */
	protected abstract String[] getColumnNames();
	
	/**
	 * Index i-1 holds the tooltip for column i.
	 */
	protected abstract String[] getColumnTooltips();
	
	/**
	 * Returning null gives the combo an empty item list.
	 */
	protected abstract String[] getComboItemsOfColumn(TableItem item, int column);

	/**
	 * One executor is created per table on first request and returned on later calls.
	 */
	@Override
	public ITREActionExecutor getActionExecutor() {
		if (executor == null) {
			executor = new TableActionExecutor();
		}
		return executor;
	}
	
	/**
	 * Returns true when the table, the cursor, or a Text or Combo inside the open editor has
	 * keyboard focus.
	 */
	protected boolean isFocused() {
		if (editor != null) {
			Control c = editor.getEditor();
			if (c != null && !c.isDisposed()) {
				if (c instanceof Composite) {
					Composite comp = (Composite) c;
					Control[] children = comp.getChildren();
					for (Control con : children) {
						if (con instanceof Text) {
							if (con.isFocusControl()) {
								return true;
							}
						}
						if (con instanceof Combo) {
							if (con.isFocusControl()) {
								return true;
							}
						}
					}
				}
				
				if (c instanceof Combo) {
					if (c.isFocusControl()) {
						return true;
					}
				}
			}
		}
		
		if (table.isFocusControl() || cursor.isFocusControl()) {
			return true;
		}
		return false;
	}

	/**
	 * A change to currentBoard for this data type refreshes the whole viewer. A change to one row
	 * of this type is skipped while the table or the cursor has focus; otherwise that row is
	 * refreshed, and the tooltip is also updated unless the open editor has focus.
	 */
	public void contentsChanged(TargetData data, Object field) {
		if (data == null) {
			return;
		}
		
		if (data == currentBoard) {
			if (field == dataType) {
				tableViewer.refresh(true, true);
			}
		} else {
			TargetDataType type = data.getDataType();
			if (type == dataType) {
				if (table.isFocusControl()) {
					return;
				}
				
				if (cursor.isFocusControl()) {
					return;
				}
				
				Control c = editor.getEditor();
				if (c != null && !c.isDisposed() && c.isFocusControl()) {
					// The editor is in focus
					tableViewer.refresh(data, true);
				}
				
				else {
					tableViewer.refresh(data, true);
					TableItem item = cursor.getRow();
					if (item != null) {
						cursorTip.setText(item.getText(cursor.getColumn()));
					}
				}
			}
		}
	}

	/**
	 * Resizes the columns, refreshes the viewer (ignoring failures), reports the cursor row's
	 * error state, and gives focus to the cursor.
	 */
	public void setFocus() {
		
		if (table == null || table.isDisposed()) {
			return;
		}
		
		resizeColumn();
		table.setFocus();
		
		try {
			tableViewer.refresh(true,true);
		} catch (Exception e) {
		}
		
		TableItem item = cursor.getRow();
		reportError(item);
		cursor.setVisible(false);
		cursor.setVisible(true);
		cursor.setFocus();
		super.setFocus();
	}

	/**
	 * Keeps the cell selection only under Ctrl mode and the range only under Shift mode. If the
	 * cursor row already holds the data, only the tooltip and error state are updated.
	 */
	@Override
	public void setSelection(TargetData data, Object context) {
		if (!modeCtrl) {
			cellSet.clearAll();
		}
		
		if (!modeShift) {
			shiftList.reset();
		}

		TableItem item = cursor.getRow();
		tableViewer.setSelection(null);
		
		if (item != null && item.getData() == data) {
			cursorTip.setText(item.getText(1));
			reportError(item);
			return;
		}
		
		int cnt = table.getItemCount();
		
		// Finds the row by object identity and puts the cursor on column 1 in selection colours.
		// If no row matches, the cursor stays where it is.
		for (int i=0;i<cnt;i++) {
			item = table.getItem(i);
			if (item.getData() == data) {
				
				disposeCursorEditor();

				cursor.setSelection(i, 1);
				cursor.setBackground(colorSelection);
				cursor.setForeground(colorWhite);
				cursorTip.setText(item.getText(1));
				reportError(item);
				return;
			}
		}
	}

	/**
	 * Resets the error, loads the new board, and clears both selections before touching the
	 * cursor; an empty or disposed table stops there.
	 */
	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		resizeColumn();
		setErrorMessage(null);
		setInput(newBoard);
		cellSet.clearAll();
		shiftList.reset();
		
		if (table.isDisposed()) {
			return;
		}
		
		if(table.getItemCount() == 0){
			return;
		}
		
		// Any exception while restoring the cursor state is ignored.
		try {
			if (isFocused()) {
				refresh();
			}
			
			TableItem item = cursor.getRow();
			if (item != null) {
				cursorTip.setText(item.getText(cursor.getColumn()));
				reportError(item);
			} else {
				setWarningMessage(getWarning());
			}
			cursor.setFocus();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Works out one message and publishes it in the finally block, which also runs on each early
	 * return. No item gives getWarning as a warning; no errors give "Conditional data" or
	 * getWarning as a warning; otherwise the first error's text is shown as an error. Null data or
	 * non-TargetData clears the error.
	 */
	protected void reportError(TableItem item) {
		String err = null;
		boolean warning = false;
		try {	
			try {
				if (item == null || item.isDisposed()) {
					setErrorMessage(null);
					err = getWarning();
					if (err != null) {
						warning = true;
					}
					return;
				}
				
				TargetData data = (TargetData)item.getData();
				if (data == null) {
					return;
				}
				
				ErrorType[] errMsg = data.getErrors();
				if (errMsg  == null) {
					if (data.isConditional()) {
						err = "Conditional data";
						warning = true;
					} else {
						err = getWarning();
						if (err != null) {
							warning = true;
						}
					}
					return;
				}
				
				for (ErrorType t : errMsg) {
					err = ErrorMessages.getErrorMsg(t);
					break;
				}
			} catch (ClassCastException e) {
			}
		} finally {
			// A null err with warning false clears the error message; the viewer is refreshed
			// afterwards in every case.
			if (warning) {
				setWarningMessage(err);
			} else {
				setErrorMessage(err);
			}
			try {
				tableViewer.refresh(true, true);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Hook for a table-wide warning; null means no warning.
	 */
	protected String getWarning() {
		return null;
	}
	
	public void setJumpListener(IJumpListener listener) {
		this.jumpListener = listener;
		super.setJumpListener(listener);
	}
	
	/**
	 * Writes a cell value. The column index follows getColumnNames, and data columns start at 1.
	 */
	protected abstract void setValue(TargetData data, int column, String value);
	
	/**
	 * Reads a cell value for editors, copy, sorting and undo records.
	 */
	protected abstract String getValue(TargetData data, int column);
	
	/**
	 * The column that the cursor lands on after a click appends a new row.
	 */
	protected int getFirstEditableColumn() {
		return 1;
	}

	/**
	 * Every operation adds and removes rows through these two hooks, so overrides apply to undo
	 * and redo as well.
	 */
	protected void insertData(BoardData board, TargetData data, int pos) {
		board.insertData(data, pos);
	}
	
	protected void removeData(BoardData board, TargetData data) {
		board.removeData(data);
	}
	
	
	/**
	 * Any exception from the clipboard is ignored.
	 */
	protected void setClipboardContents(Object[] contents, Transfer[] transfers) {
		try {
			clipboard.setContents(contents, transfers);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Called by CellSet after each change. It repaints the table and, only while the cursor has
	 * focus, colours the cursor as selected when its cell is selected or in column 0. With no
	 * cursor row, indexOf throws and the exception is swallowed.
	 */
	private void redraw() {
		table.redraw();
		try {
			TableItem item = cursor.getRow();
			int row = table.indexOf(item);
			int col = cursor.getColumn();
			if (cursor.isFocusControl()) {
				if (col != 0 && !cellSet.isSet(row, col)) {
					cursor.setBackground(oldBackground);
					cursor.setForeground(oldForeground);
					
				} else {
					cursor.setBackground(colorSelection);
					cursor.setForeground(colorWhite);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Keeps one int per row, with bit i standing for column i. Column masks stay distinct only for
	 * up to 32 columns, because int shifts wrap modulo 32.
	 */
	private class CellSet {
		
		private final int cnt;
		/**
		 * The backing array starts at 64 rows and doubles whenever a row at or past its end is
		 * set.
		 */
		private int length = 64;
		private int[] bitSet;
		private int[] masks;
		private int rowMask;
		
		/**
		 * Means that something was set since the last clearAll; clear() leaves it unchanged, so it
		 * can stay true with no bits set.
		 */
		boolean isSet = false;
		
		/**
		 * With 4 columns the masks are 1, 2, 4 and 8, and rowMask is 0xF.
		 */
		CellSet(int columnCount) {
			cnt = columnCount;
			bitSet = new int[length];
			masks = new int[columnCount];
			for (int i = 0;i<cnt;i++) {
				masks[i] = 0x1 << i;
				rowMask |= masks[i];
			}
		}
		
		/**
		 * Grows the array, for example from 64 to 128 entries, keeping the existing rows.
		 */
		private void expand(){
			int[] tmp = new int[bitSet.length * 2];
			System.arraycopy(bitSet, 0, tmp, 0, bitSet.length);
			bitSet = tmp;
			length = bitSet.length;
		}
		
		/**
		 * The array grows before the column check, so an out-of-range column still enlarges it.
		 * Column 0 sets every column of the row.
		 */
		void set(int row, int col) {
			
			while(length <= row) {
				expand();
			}
			
			if (col >= cnt) {
				return;
			}
			
			if (col == 0) {
				bitSet[row] = bitSet[row] | rowMask;
			} else {
				bitSet[row] = bitSet[row] | masks[col];
			}
			
			redraw();
			isSet = true;
		}
		
		/**
		 * Column 0 clears the whole row.
		 */
		void clear(int row, int col) {
			if (row >= length || col >= cnt) {
				return;
			}
			if (col == 0) {
				bitSet[row] = 0;
			} else {
				bitSet[row] = bitSet[row] & (~masks[col]);	
			}
			redraw();
		}

		/**
		 * Normalises the corners first: (5,3) to (2,1) marks rows 2 to 5 with the mask 0b1110 for
		 * columns 1 to 3.
		 */
		void set(int rowStart, int colStart, int rowEnd, int colEnd) {
			
			int rowMin = Math.min(rowStart, rowEnd);
			int rowMax = Math.max(rowStart, rowEnd);
			int colMin = Math.min(colStart, colEnd); 
			int colMax = Math.max(colStart, colEnd);
			
			while(length <= rowMax) {
				expand();
			}
			
			// A corner of -1 marks nothing; selectAll on an empty table reaches this with row -1.
			if (rowMin == -1 || colMin == -1) {
				return;
			}
			
			int mask = 0;
			
			for (int i = colMin; i <= colMax; i++) {
				mask |= masks[i];
			}
			
			for (int i = rowMin; i <= rowMax; i++) {
				bitSet[i] = bitSet[i] | mask;
			}
			isSet = true;
			redraw();
		}
		
		/**
		 * Does nothing when nothing was set since the last clear, which also skips the redraw.
		 */
		void clearAll() {
			if (!isSet) {
				return;
			}
			for (int i = 0; i<length; i++) {
				bitSet[i] = 0;
			}
			redraw();
			isSet = false;
		}
		
		boolean isSet(){
			return isSet;
		}

		/**
		 * Out-of-range rows and columns count as not selected.
		 */
		boolean isSet(int row, int col) {
			if (row < 0 || row >= length || col >= cnt) {
				return false;
			}
			int mask = masks[col];
			if ((bitSet[row] & mask) != 0) {
				return true;
			}
			return false;
		}
		
		// return the list of the cells that is in selected state
		Cell[] getSelection() {
			// Cells come out in row-major order with columns ascending, and a row selected through
			// column 0 yields every column including 0. copy, delete, computeValidColumn and
			// getFullSelecionRow depend on this order.
			ArrayList<Cell> list = new ArrayList<Cell>();
			
			for (int r = 0, n = bitSet.length; r < n; r++) {
				int v = bitSet[r];
				if (v == 0) {
					continue;
				}
				
				for (int c = 0; c < cnt; c++) {
					if ((v & masks[c]) != 0) {
						Cell x = new Cell(r, c);
						list.add(x);
					}
				}
			}
			return list.toArray(new Cell[0]);
		}
	}
	
	/**
	 * Holds an anchor cell. Each later cell adds the rectangle between the anchor and that cell to
	 * the CellSet, and an earlier larger rectangle stays marked until reset clears everything.
	 */
	private class ShiftCellList {
		private int firstRow;
		private int firstCol;
		private int minRow, maxRow, minCol, maxCol;
		private boolean entireRow;
		CellSet cs;
		
		public ShiftCellList(CellSet cs) {
			this.cs = cs;
			reset();
		}
		
		/**
		 * Fields start at 0, so the first reset also initialises them. Every reset clears the
		 * shared CellSet, even when no anchor is set.
		 */
		void reset() {
			if (firstRow >= 0) {
				firstRow = -1;
				firstCol = -1;
				minRow = Integer.MAX_VALUE;
				maxRow = 0;
				minCol = Integer.MAX_VALUE;
				maxCol = 0;
			}
			cs.clearAll();
		}
		
		/**
		 * The first cell after a reset becomes the anchor without selecting anything; later cells
		 * span a rectangle. entireRow reflects the column of the latest cell.
		 */
		public void add(int row, int column) {
			if (column == 0) {
				entireRow = true;
			} else {
				entireRow = false;
			}
			
			if (firstRow < 0) {
				setFirstCell(row, column);
			} else {
				setLastCell(row, column);
			}
		}
		
		void setFirstCell(int row, int column) {
			firstRow = row;
			firstCol = column;
		}
		
		/**
		 * Either end on column 0 spans all columns. Anchor (1,2) with end (3,3) marks rows 1 to 3
		 * and columns 2 to 3; anchor (1,2) with end (4,0) marks rows 1 to 4 across every column.
		 */
		void setLastCell(int row, int column) {
			minRow = Math.min(row, firstRow);
			maxRow = Math.max(row, firstRow);
			minCol = Math.min(column, firstCol);
			maxCol = Math.max(column, firstCol);
			if (entireRow) {
				minCol = 0;
				maxCol = columnNumber-1;
			}
			
			if (firstCol == 0) {
				maxCol = columnNumber-1;
			}
			cs.set(minRow, minCol, maxRow, maxCol);
		}
		
	}

	protected Cell[] getSelection() {
		return cellSet.getSelection();
	}
	
	private String getValue(Cell c) {
		return getValue(c.row, c.column);
	}
	
	/**
	 * Returns "" for rows past the end and for rows whose data is not TargetData.
	 */
	private String getValue(int row, int col) {
		if (row < table.getItemCount()) {
			TableItem item = table.getItem(row);
			if (item != null) {
				Object o = item.getData();
				if (o != null && o instanceof TargetData) {
					return getValue((TargetData) o, col);
				}
			}
		}
		return "";
	}

	/**
	 * Re-reports the error state. Without a cursor row it goes to (0,1) if rows exist, or reports
	 * an empty selection otherwise. With a cursor row it reopens the editor at the cursor cell,
	 * moving column 0 to column 1.
	 */
	protected void refresh() {
		TableItem item = cursor.getRow();
		reportError(item);
		
		if (item == null) {
			if (table.getItemCount() > 0) {
				refresh(0, 1);
			} else {
				notifySelection(null, null);
			}
			return;
 		}
		
		int row = table.indexOf(item);
		int col = cursor.getColumn();
		if (col == 0) { // show the first data column if the cursor is not in data column
			col = 1;
		}
		refresh(row, col);
	}

	/**
	 * Hook for row removal in DeleteOperation. Returning false stops the removal of further rows;
	 * firstData is true only for the first row removed.
	 */
	protected boolean removeData(BoardData board, TargetData data, boolean doCut, boolean firstData) {
		removeData(board, data);
		return true;
	}

	/**
	 * Valid only for data cells inside the table. It moves the cursor, closes and commits any
	 * editor, then opens a new one; the viewer is refreshed in every case.
	 */
	private void refresh(int row, int col) {
		if (row >= 0 && row < table.getItemCount() 
				&& col > 0 && col < columnNumber) {
			
			cursor.setSelection(row, col);
			cursorTip.setText(table.getItem(row).getText(col));
			Control ctrl = editor.getEditor();
			if (ctrl != null && !ctrl.isDisposed()) {
				ctrl.dispose();
			}
			
			createCursorEditor();
		}
		tableViewer.refresh(true, true);
	}
	
	/**
	 * Tagging the operation with this table's context puts it under the ten-entry limit and this
	 * table's undo and redo. Execution failures are ignored, and menu enablement is updated
	 * afterwards.
	 */
	protected void executeOperation(AbstractOperation op) {
		op.addContext(undoContext);
		try {
			opHistory.execute(op, null, null);
		} catch (ExecutionException e) {
		}
		validateMenuActions();
	}
	
	/**
	 * Stores the row's data object when the operation is created, so undo and redo follow that
	 * object after re-sorting. If the row is out of range the element stays null and execute and
	 * undo change nothing.
	 */
	protected class ModifyOperation extends AbstractOperation{
		
		private Object element;
		private int col;
		private String oldVal;
		private String newVal;
		private BoardData board;
		
		public ModifyOperation(BoardData board, int row, int col, String oldVal, String newVal) {
			super("modify");
			this.board = board;
			this.col = col;
			this.oldVal = oldVal;
			this.newVal = newVal;
			// The row index is resolved only once, here.
			if (row < table.getItemCount()) {
				try {
					this.element = table.getItem(row).getData();
				} catch (Exception e) {
				}
			}
		}

		public boolean canExecute() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canRedo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canUndo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (element instanceof TargetData) {
				setValue((TargetData)element, col, newVal);
				tableViewer.refresh(element, true);
			}
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (element instanceof TargetData) {
				setValue((TargetData)element, col, oldVal);
				tableViewer.refresh(element, true);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Undo removes the same object that execute inserted, wherever it sits at that time.
	 */
	private class InsertRowOperation extends AbstractOperation {
		
		private BoardData board;
		private TargetData data; 
		private int row;
		
		/**
		 * Constructor
		 * @param board
		 * @param data
		 * @param row
		 */
		InsertRowOperation(BoardData board, TargetData data, int row) {
			super("insert");
			this.board = board;
			this.data = data;
			this.row = row;
		}

		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canExecute()
		 */
		public boolean canExecute() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canRedo()
		 */
		public boolean canRedo() {
			return canExecute();
		}

		/**
		 * @see org.eclipse.core.commands.operations.AbstractOperation#canUndo()
		 */
		public boolean canUndo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			int pos = table.getItemCount();
			
			// Clamps the position to the row count: row 7 with 5 rows inserts at 5, which appends.
			if (row < pos) {
				pos = row;
			}
			
			insertData(board, data, pos);
			refresh();
			return Status.OK_STATUS;
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			removeData(board, data);
			refresh();
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * cells are the cells to blank and list holds the rows to remove. The first run records what
	 * it changed; redo replays those records, and undo puts the rows back and restores the blanked
	 * values.
	 */
	private class DeleteOperation extends AbstractOperation {
		
		private ArrayList<DataValues> oldValues = new ArrayList<DataValues>();
		private HashMap<TargetData, String[]> oldData = new HashMap<TargetData, String[]>();
		private boolean firstExecution = true;
		private ArrayList<DataValues> newValues = new ArrayList<DataValues>();
		private ArrayList<TargetData> newDatas = new ArrayList<TargetData>(); 
		private ArrayList<Cell> cells;
		private ArrayList<Integer> list;
		
		private BoardData board;
		
		/**
		 * Constructor
		 */
		DeleteOperation(BoardData board, ArrayList<Cell> cells, ArrayList<Integer> list) {
			super("delete");
			this.board = board;
			this.cells = cells;
			this.list = list;
		}

		public boolean canExecute() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canRedo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canUndo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

			// On the first run the old value and the blank value of each cell are recorded before
			// it is blanked, so redo needs no table lookups.
			for(Cell c : cells) {
				if (firstExecution) {
					DataValues newData = new DataValues();
					DataValues oldData = new DataValues();
					
					int col = c.column;
					
					TargetData data = (TargetData)table.getItem(c.row).getData();
					
					newData.col = col;
					oldData.col = col;
					
					newData.data = data;
					oldData.data = data;
					
					newData.value = "";
					oldData.value = getValue(c);
					
					newValues.add(newData);
					oldValues.add(oldData);
				}
				setValue(c.row, c.column, "");
			}
			// delete() builds list in ascending order, so walking it backwards removes higher rows
			// first and the lower indexes still point at the intended rows.
			int size = list.size();
			boolean first = true;
			for (int i = size; (--i) >= 0; ) {
				int row = list.get(i);
				if (row < table.getItemCount()) {
					TableItem item = table.getItem(row);
					if (item != null) {
						Object o = item.getData();
						if (o instanceof TargetData) {
							TargetData data = (TargetData)o;
							// Snapshots columns 1 onward before removal; undo writes these back.
							String[] vs = new String[columnNumber];
							
							for (int k = 1; k < columnNumber; k++) {
								vs[k] = getValue(data, k);
							}
							
							// A false result from the hook stops further removals.
							boolean b = removeData(board, data, doCut, first);
							first = false;
							
							if (!b) {
								break;
							}

							if (firstExecution) {
								if (b) {
									oldData.put(data, vs);
									newDatas.add(data);
								}
							}
						}
					}
				}
			}
			this.firstExecution = false;
			
			// The viewer is refreshed only while rows remain, then the cursor is re-placed.
			if (table.getItemCount() > 0) {
				tableViewer.refresh();
			}
			
			BaseTable.this.refresh();
			
			return Status.OK_STATUS;
		}

		/**
		 * Re-applies the recorded blanks and removes the same objects again, passing firstData
		 * true only for the first.
		 */
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (newValues.size() > 0) {
				for (DataValues dv : newValues) {
					setValue(dv.data, dv.col, dv.value);
				}
			}
			
			if (newDatas != null && newDatas.size() > 0) {
				boolean first = true;
				for (TargetData data : newDatas) {
					removeData(board, data, doCut, first);
					first = false;
				}
			}
			
			if (table.getItemCount() > 0) {
				tableViewer.refresh();
			}
			
			BaseTable.this.refresh();
			return Status.OK_STATUS;
		}

		/**
		 * Removed rows are appended at the end in HashMap iteration order rather than at their
		 * former positions; then their snapshotted values and the blanked cells are restored.
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			int size = oldData.size();
			
			if (size > 0) {
				for (TargetData data : oldData.keySet()) {
					String[] vs = oldData.get(data);
					
					int pos = table.getItemCount();
					
					insertData(currentBoard, data, pos);
				
					for (int k = 1; k < columnNumber; k++) {
						setValue(data, k, vs[k]);
					}
				}
			}
			
			if (oldData.size() > 0) {
				tableViewer.refresh(true, true);
			}
			
			for (DataValues old : oldValues) {
				setValue(old.data, old.col, old.value);
			}
			
			if (table.getItemCount() > 0) {
				tableViewer.refresh();
			}
			BaseTable.this.refresh();
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * A record of one data object, column and value, used to replay pastes and deletes.
	 */
	private static class DataValues {
		TargetData data;
		int col;
		String value;
	}
	
	/**
	 * contents is the grid of strings to write. minRow and minCol are set by processContents and
	 * used by pasteSingleContents.
	 */
	private class PasteOperation extends AbstractOperation {
		
		private ArrayList<DataValues> oldValues = new ArrayList<DataValues>();
		private HashMap<TargetData, Integer> added = new HashMap<TargetData, Integer>();
		private ArrayList<DataValues> newValues = new ArrayList<DataValues>();
		private boolean firstExecution = true;
		private Cell[] cells;
		private String[][] contents;
		private BoardData board;
		private int minRow, minCol;
		
		/**
		 * Constructor
		 */
		PasteOperation(BoardData board, Cell[] cells, String[][] contents) {
			super("paste");
			this.board = board;
			this.cells = cells;
			this.contents = processContents(cells, contents);
		}
		
		private int minRow(Cell[] cells) {
			int min = cells[0].row;
			int length = cells.length;
			if (length == 1) {
				return min;
			}
			for (int i = 1; i < length; i++) {
				min = Math.min(min, cells[i].row);
			}
			return min;
		}
		
		private int maxRow(Cell[] cells) {
			int max = cells[0].row;
			int length = cells.length;
			if (length == 1) {
				return max;
			}
			for (int i = 1; i < length; i++) {
				max = Math.max(max, cells[i].row);
			}
			return max;
		}
		
		private int minCol(Cell[] cells) {
			int min = cells[0].column;
			int length = cells.length;
			if (length == 1) {
				return min;
			}
			for (int i = 1; i < length; i++) {
				min = Math.min(min, cells[i].column);
			}
			return min;
		}
		
		private int maxCol(Cell[] cells) {
			int max = cells[0].column;
			int length = cells.length;
			if (length == 1) {
				return max;
			}
			for (int i = 1; i < length; i++) {
				max = Math.max(max, cells[i].column);
			}
			return max;
		}
		
		/**
		 * With no target cells, or a target that includes column 0 (which sets rowSelected),
		 * contents pass through unchanged and hasManyContents keeps the caller's value.
		 */
		private String[][] processContents(Cell[] cells, String[][] contents) {
			rowSelected = false;
			if (cells == null || cells.length == 0) {
				return contents;
			}
			
			minCol = minCol(cells);
			
			if (minCol == 0) {
				rowSelected = true;
				return contents;
			}
			
			minRow = minRow(cells);
			int maxRow = maxRow(cells);
			int maxCol = maxCol(cells);

			int row = maxRow - minRow + 1;
			int col = maxCol - minCol + 1;
			
			if (row == 0) {
				row = 1;
			}
			
			if (col == 0) {
				col = 1;
			}
			
			String[][] temp = new String[row][col];
			
			// One value pasted over several cells becomes a grid covering their bounding box. For
			// cells (2,1) and (3,2) and the value 7, the grid is [7, v(2,2)] over [v(3,1), 7], so
			// unselected cells keep their values.
			if (contents.length == 1 && contents[0].length == 1 && cells.length > 1) {
				String s = contents[0][0];
				boolean hasCell = false;
				
				for (int i = 0; i < row; i++) {
					for (int j = 0; j < col; j++) {
						hasCell = false;
						
						Cell cell = new Cell(i+minRow, j+minCol);
						for (Cell c : cells) {
							if (c.equals(cell)) {
								hasCell = true;
								break;
							}
						}
						if (hasCell) {
							temp[i][j] = s;
						} else {
							temp[i][j] = getValue(i+minRow, j+minCol);
						}
					}
				}
				hasManyContents = false;
				return temp;
			}
			// Any other shape is pasted from the first selected cell onward.
			hasManyContents = true;
			return contents;
		}
		
		public boolean canExecute() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canRedo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		public boolean canUndo() {
			if (board == currentBoard) {
				return true;
			}
			return false;
		}
		
		/**
		 * Writes grid cell (i,j) at (minRow+i, minCol+j), moved onto a selected column by
		 * computeValidColumn. Rows past the end are appended, and old values are recorded only on
		 * the first run.
		 */
		private void pasteSingleContents() {
			int len = contents.length;
			for (int i = 0; i < len; i++) {
				String[] ss = contents[i];
				int n = ss.length ;
				for (int j = 0; j < n; j++) {
					
					int r = minRow + i;
					// The column is mapped again further down after a row may have been appended.
					int c = computeValidColumn(r, minCol + j);
					
					int num = table.getItemCount();
					
					if (r >= num) {
						TargetData d = getRowData();
						insertData(currentBoard, d, num);
						
						tableViewer.refresh(true, true);
						
						if (firstExecution) {
							added.put(d, num);
						}
					} else {
						if (firstExecution) {
							DataValues old = new DataValues();
							old.data = (TargetData)table.getItem(r).getData();
							old.col = c;
							old.value = getValue(r, c);
							oldValues.add(old);
						}
					}
					c = computeValidColumn(r, c); // adjust paste start column, based on selected cells
					
					String v = ss[j];
				
					if (v != null) {
						setValue(r, c, v.trim());
						DataValues dataValue = new DataValues();
						dataValue.col = c;
						
						dataValue.data = (TargetData)table.getItem(r).getData();
						dataValue.value = v.trim();
						newValues.add(dataValue);
					}
				}
			}
		}
		
		/**
		 * Starts at the first selected cell, using column 1 when that cell is in column 0.
		 * Clipboard text "a\tb\nc\td" pasted at (3,2) writes a, b, c and d at (3,2), (3,3), (4,2)
		 * and (4,3), each column adjusted by computeValidColumn.
		 */
		private void pasteManyContents() {
			int row = 0;
			int col = 1;
			
			if (cells.length > 0) {
				row = cells[0].row;
				col = cells[0].column;
			}
			
			if (col == 0) {
				col = 1;
			}
			
			int len = contents.length;
			
			for (int i = 0; i < len; i++) {
				String[] ss = contents[i];
				
				// An empty clipboard line becomes a single null entry, so it still advances one
				// row (appending one if needed) but writes nothing.
				if (ss.length == 0) {
					ss = new String[1];
				}
				
				int n = ss.length;
				
				for (int j = 0; j < n; j++) {
					int r = row + i;
					int c = computeValidColumn(r, col + j);
					
					int num = table.getItemCount();
					
					if (r >= num) {
						TargetData d = getRowData();
						insertData(currentBoard, d, num);
						
						tableViewer.refresh(true, true);
						
						if (firstExecution) {
							added.put(d, num);
						}
					} else {
						if (firstExecution) {
							DataValues old = new DataValues();
							old.data = (TargetData)table.getItem(r).getData();
							old.col = c;
							old.value = getValue(r, c);
							oldValues.add(old);
						}
					}
					
					c = computeValidColumn(r, c); // adjust paste start column, based on selected cells
					
					String v = ss[j];
					if (v != null) {
						if (r >= table.getItemCount()) { // check if new data are added
							continue;
						}
						DataValues dataValue = new DataValues();
						dataValue.col = c;
						setValue(r, c, v.trim());
						TargetData d = (TargetData)table.getItem(r).getData();
						// When whole rows were selected, the value in column 1 is prefixed with
						// "Copy_of_" in both the table and the redo record.
						if (rowSelected && c == 1) {
							final String copyPrefix = "Copy_of_";
							setValue(r, c, copyPrefix+v.trim());
							dataValue.value = copyPrefix + v.trim();
						} else {
							dataValue.value = v.trim();
						}
						dataValue.data = d;
						newValues.add(dataValue);
					}
				}
			}
		}

		/**
		 * firstExecution is cleared after the first run, so later runs add no undo records.
		 */
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (hasManyContents) {
				pasteManyContents();
			} else {
				pasteSingleContents();
			}
			
			firstExecution = false;
			
			refresh();
			
			return Status.OK_STATUS;
		}
		
		/**
		 * Moves a target column right onto the next selected cell in the same row. With (4,1) and
		 * (4,3) selected, column 2 becomes 3 and column 4 stays 4; the scan stops once it passes
		 * the row.
		 */
		private int computeValidColumn(int row, int col) {
			for (Cell c : cells) {
				if (c.row == row && c.column >= col) {
					return c.column;
				} else if (c.row > row){
					break;
				}
			}
			return col;
		}
		
		/**
		 * Appended rows go back in the order of their recorded indexes: each pass inserts the row
		 * whose index equals the current count, so rows 10 and 11 return as 10 and then 11.
		 */
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			if (added.size() > 0) {
				for (int i = 0; i < added.size(); i++) {
					for (TargetData d : added.keySet()) {
						if (added.get(d) == table.getItemCount()) {
							insertData(board, d, added.get(d));
							break;
						}
					}
				}
			}
			for (DataValues newData : newValues) {
				setValue(newData.data, newData.col, newData.value);
			}
			
			tableViewer.refresh();
			
			return Status.OK_STATUS;
		}

		/**
		 * Restores the overwritten values first, then removes the rows the paste appended.
		 */
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			for (DataValues old : oldValues) {
				setValue(old.data, old.col, old.value);
			}
			
			for (TargetData d : added.keySet()) {
				removeData(currentBoard, d);
			}
			
			BaseTable.this.refresh();
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * When an in-place editor holds focus, cut, copy, paste and delete act on the editor's text.
	 * Otherwise they act on the selected cells through undoable operations.
	 */
	protected class TableActionExecutor implements ITREActionExecutor {

		/**
		 * For a Composite editor, such as the Text wrapper, the operation acts on its first child.
		 */
		private Control getOpControl(Control c) {
			if (c instanceof Composite) {
				if (!c.isDisposed()) {
					Composite comp = (Composite)c;
					if (comp.getChildren().length > 0) {
						c = comp.getChildren()[0];
					}
				}
			}
			return c;
		}
		
		protected boolean doCut(Control c){
			c = getOpControl(c);
			if (c == null || c.isDisposed()) {
				return false;
			}
			if (c instanceof Text) {
				((Text)c).cut();
				return true;
			}
			if (c instanceof Combo) {
				((Combo)c).cut();
				return true;
			}
			return false;
		}
		
		/**
		 * Removes the selected editor text with cut, then writes the earlier clipboard content
		 * back, so deleting does not replace the clipboard.
		 */
		protected boolean doDelete(Control c){
			c = getOpControl(c);
			Object obj = clipboard.getContents(textTransfer);
			if (c == null || c.isDisposed()) {
				return false;
			}
			if (c instanceof Text) {
				((Text)c).cut();
				setClipboardContents(new Object[]{obj}, new Transfer[]{textTransfer});
				return true;
			}
			if (c instanceof Combo) {
				((Combo)c).cut();
				setClipboardContents(new Object[]{obj}, new Transfer[]{textTransfer});
				return true;
			}
			return false;
		}
		
		protected boolean doCopy(Control c) {
			c = getOpControl(c);
			if (c == null || c.isDisposed()) {
				return false;
			}
			
			if (c instanceof Text) {
				((Text)c).copy();
				return true;
			}
			
			// For a Combo the text is copied but false is returned, so copy() also copies the cell
			// selection.
			if (c instanceof Combo) {
				((Combo)c).copy();
				return false;
			}
			
			return false;
		}
		
		protected boolean doPaste(Control c) {
			c = getOpControl(c);
			if (c == null || c.isDisposed()) {
				return false;
			}
			if (c instanceof Text) {
				((Text)c).paste();
				return true;
			}
			
			if (c instanceof Combo) {
				((Combo)c).paste();
				return true;
			}
			return false;
		}
		
		/**
		 * When the editor cannot cut, or the cursor has focus, the selection is copied and then
		 * deleted, with doCut raised for the removeData hooks during the delete.
		 */
		public void cut() {
			if (BaseTable.this.cursor.isFocusControl() || !doCut(BaseTable.this.editor.getEditor())) {
				doCut = true;
				copy();
				delete();
				doCut = false;
			}
		}

		/**
		 * Builds tab- and newline-separated text from the selection, skipping column-0 cells. For
		 * cells (2,1), (2,3) and (3,2) with minCol 1 the result is "a\t\tc\n\tb": tabs pad from
		 * the previous cell, or from minCol on a new row.
		 */
		public void copy() {
			
			if (cursor.isFocusControl() || !doCopy(editor.getEditor())) {
				Cell[] cc = getSelection();
				
				// The search for the smallest column stops early at 1, since column 0 is mapped to
				// 1 anyway.
				int minCol = Integer.MAX_VALUE;
				
				for (Cell c : cc) {
					minCol = Math.min(c.column, minCol);
					if (minCol == 1) {
						break;
					}
				}
				
				if (minCol == 0) {
					minCol = 1;
				}
				
				StringBuilder sb = new StringBuilder();
				
				Cell oldCell = null;
				
				for (Cell c : cc) {
					int start = minCol;
					
					int end = c.column;
					if (end == 0) {
						continue;
					}
					
					if (oldCell != null) {
						if (c.row > oldCell.row) {
							sb.append("\n");
							start = minCol;
						} else {
							start = oldCell.column;
						}
					}
					
					for (int k=start; k < end; k++) {
						sb.append("\t");
					}
					
					String v = getValue(c);
					sb.append(v == null ? "" : v);
					
					oldCell = c;
				}
				
				setClipboardContents(new String[]{sb.toString()}, new Transfer[] {textTransfer});
			}
		}

		/**
		 * A single clipboard value goes into the open editor when the cursor does not have focus.
		 * Anything else becomes a PasteOperation over the current selection.
		 */
		public void paste() {
			Object object = clipboard.getContents(textTransfer);
			
			if (object != null) {
				
				if (object instanceof String) {
					TREPaster p = new TREPaster((String)object);
					
					String[][] cs = p.getCellStrings();
					
					if (cs.length == 1
							&& cs[0].length == 1
							&& !cursor.isFocusControl()
							&& table.getItemCount() > 0
							&& doPaste(editor.getEditor())) {
						return;
					} else {
						// The cells are captured before the selection is cleared; processContents
						// may still reset hasManyContents.
						hasManyContents = true;
						
						Cell[] cells = getSelection();
						
						cellSet.clearAll();
						shiftList.reset();
						
						PasteOperation op = new PasteOperation(currentBoard, cells, cs);
						executeOperation(op);
					}
				}
			}
		}

		/**
		 * Column-0 cells mark rows for removal, and other cells are blanked unless their row is
		 * already marked. Because getSelection lists column 0 first in each row, a whole-row
		 * selection yields only a row removal.
		 */
		public void delete() {
			if (cursor.isFocusControl() || !doDelete(editor.getEditor())) {
				
				Cell[] cc = getSelection();
				ArrayList<Cell> cells = new ArrayList<Cell>();
				ArrayList<Integer> list = new ArrayList<Integer>();
				
				for (Cell c : cc) {
					if (c.column == 0) {
						if (!list.contains(c.row)) {
							list.add(c.row);
						}
					} else if (!list.contains(c.row)) { 
						cells.add(c);
					}
				}
				
				cellSet.clearAll();
				shiftList.reset();
				
				DeleteOperation op = new DeleteOperation(currentBoard, cells, list);
				executeOperation(op);
			}
		}

		/**
		 * Inserts the new row at the first selected cell's row, or at 0 without a selection,
		 * pushing that row down.
		 */
		public void insert() {
			Cell[] cc = getSelection();

			cellSet.clearAll();
			shiftList.reset();
			
			int row = 0;
			if (cc.length > 0) {
				row = cc[0].row;
			}
			
			TargetData data = getRowData();
			
			AbstractOperation op = new InsertRowOperation(currentBoard, data, row);
			executeOperation(op);
		}

		
		/**
		 * After redoing, the action states are refreshed, the cursor is re-placed, and a leftover
		 * selection is cleared if the table became empty.
		 */
		public void redo() {
			if (opHistory.canRedo(undoContext)) {
				try {
					opHistory.redo(undoContext, null, null);
					
					undoAction.setEnabled(opHistory.canUndo(undoContext));
					redoAction.setEnabled(opHistory.canRedo(undoContext));
					refresh();
					
					if (table.getItemCount() == 0) {
						cellSet.clearAll();
					}
					
					validateMenuActions();
				} catch (ExecutionException e) {
					// not handled
				}
			}
		}
		
		
		/**
		 * Mirrors redo: refreshes the actions and the cursor, and clears the selection on an empty
		 * table.
		 */
		public void undo() {
			if (opHistory.canUndo(undoContext)) {
				try {
					opHistory.undo(undoContext, null, null);
					undoAction.setEnabled(opHistory.canUndo(undoContext));
					redoAction.setEnabled(opHistory.canRedo(undoContext));
					refresh();

					if (table.getItemCount() == 0) {
						cellSet.clearAll();
					}
					
					validateMenuActions();
					
				} catch (ExecutionException e) {
					// not handled
				}
			}
		}
		
		
		/**
		 * Marks the cursor's column in every row; on column 0 this selects every row in full.
		 */
		public void selectCol() {
			int col = cursor.getColumn();
			int num = table.getItemCount();
			for (int i = 0; i < num; i++) {
				cellSet.set(i, col);
			}
		}
		
		/**
		 * Marks every column of the cursor's row, one call per column.
		 */
		public void selectRow() {

			TableItem item = cursor.getRow();
			if (item == null) {
				return;
			}
			
			int row = table.indexOf(item);
		
			for (int i = 0; i < columnNumber; i++) {
				cellSet.set(row, i);
			}
		}
		
		/**
		 * Selects from (0,0) to the last cell through the range helper; with no rows the end row
		 * is -1 and nothing is marked. Any editor is closed, and the cursor cell is marked again.
		 */
		public void selectAll() {
			cellSet.clearAll();
			shiftList.reset();

			shiftList.add(0, 0);
			shiftList.add(table.getItemCount()-1, columnNumber-1);
			
			TableItem item = cursor.getRow();
			
			Control c = editor.getEditor();
			if (c != null && !c.isDisposed()) {
				c.dispose();
			}
			
			if (item == null) {
				tableViewer.refresh();
				return;
			}
			
			int row = table.indexOf(item);
			int col = cursor.getColumn();
			cellSet.set(row, col);
			
			tableViewer.refresh();
		}
		
		public void duplicateData() {
			
		}
		
	}
}
