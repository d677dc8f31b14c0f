package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CompositeUtils;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.Geometry;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.ScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;
import com.belbelio.eclipse.toolkit.widget.selection.ReadOnlyStdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import gnu.trove.TIntArrayList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class Outline extends ScrollCanvas implements DragSourceListener, ISelectionProvider, ThemeResponder,
	OutlineModelListener, Runnable
{
	@SuppressWarnings("javadoc")
	public static final int DOUBLE_CLICK_STATE = 0x80000000;

	private static final int MORE_H_MARGIN = 4;
	private static final int MORE_V_MARGIN = 0;
	private static final int MORE_OFFSET = 4;
	private static final int DIVIDER_SLOP = 5;

	private static final int CONFIG_VERSION = 1;
	private static final String CONFIG_MARKER = "OutlineConfig"; //$NON-NLS-1$

	public static enum MouseState
	{
		NORMAL,
		MORE_UP,
		MORE_DOWN,
		CUSTOM;
	};

	private List<OutlineListener> mListeners = new ArrayList<OutlineListener>();
	private Set<ISelectionChangedListener> mSelectionListeners = new HashSet<ISelectionChangedListener>();
	private Rectangle mMoreUpArea = new Rectangle(0, 0, 0, 0);
	private Rectangle mMoreDownArea = new Rectangle(0, 0, 0, 0);
	private OutlineModel mModel;
	private Header mHeader;
	private String mDefaultConfig;
	private boolean mShowColumnLines = true;
	private boolean mAllowColumnResize = true;

	private int mResizeColumn = -1;
	private int mResizeColumnBaseline;
	private int mResizeColumnSize;
	private int mSelectOnMouseUp;
	private boolean mPermitDragSelect = true;
	private boolean mDragSelectOK;
	private boolean mWasSelectedBeforeDrag;
	private int mInitialMouseY;
	private long mInitialMouseTime;
	private StdSelection mPreservedSelection;
	private boolean mAdjustPending;
	private boolean mNoScrollOnSelect;
	private boolean mAllowLazyAdjust = true;
	private CellEditor mEditor;
	private boolean mCanEdit;
	private boolean mIgnoreMouse;
	private MouseState mMouseHandlingState = MouseState.NORMAL;
	private	Row mDropParentRow;
	private	int mDropChildInsertIndex = -1;
	private boolean mColumnFill;
	private boolean mDropHighlight;

	/** Creates a double-buffered outline with both scroll bars. */
	public Outline(Composite parent, OutlineModel model, boolean showIndent)
	{
		this(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL, model, showIndent);
	}
	
	public Outline(Composite parent, int style, OutlineModel model, boolean showIndent)
	{

		super(parent, style);

		mModel = model;
		mModel.setShowIndent(showIndent);
		mModel.setIndentWidth(15);

		addListener(SWT.KeyDown, this);
		addListener(SWT.FocusIn, this);
		addListener(SWT.FocusOut, this);
		addListener(SWT.MouseDown, this);
		addListener(SWT.MouseUp, this);
		addListener(SWT.MouseDoubleClick, this);
		addListener(SWT.MouseMove, this);
		addListener(SWT.MouseEnter, this);
		addListener(SWT.Dispose, this);

		setBackground(Colors.getSystemWhite());

		mModel.addListener(this);
		ThemeTracker.getInstance().register(this);
	}

	/**
	 * The default is <code>false</code>.
	 * 
	 * @see #setCanEdit(boolean)
	 */
	public boolean canEdit()
	{
		return mCanEdit;
	}

	/**
	 * Set whether editing by the user is allowed. The default is
	 * <code>false</code>.
	 * <p>
	 * If while an editor is active this is passed false to switch off editing,
	 * the editor is first closed. (This is immediate, no closing choice of SAVE
	 * or CANCEL is presented.)
	 */
	public void setCanEdit(boolean canEdit)
	{
		// The editor is closed before the flag changes because setEditor does nothing once editing
		// is off.
		if (canEdit != mCanEdit)
		{
			setEditor(null);
			mCanEdit = canEdit;
		}
	}

	/** See {@link #setEditor(CellEditor)} */
	public CellEditor getEditor()
	{
		return mEditor;
	}

	/**
	 * Set the cell editor.
	 * <p>
	 * If there is an active editor, it is <code>dispose</code>d before
	 * switching to the new editor.
	 * 
	 * @param editor NULLABLE
	 */
	public void setEditor(CellEditor editor)
	{
		// Only acts when editing is allowed, so with editing off a null argument does not clear an
		// existing editor. Listeners hear of a change only when an editor was closed or opened.
		if (mCanEdit)
		{
			boolean wasNull = mEditor == null;
			if (!wasNull)
			{
				mEditor.dispose();
			}
			mEditor = editor;
			if (mEditor != null)
			{
				// The row selection is cleared and the edited cell scrolled into view before the
				// editor positions itself over it.
				mModel.deselect();
				scrollRectIntoView(
					getCellBounds(mEditor.getRow(), mEditor.getColumn()), false);
				mEditor.adjustToOutline();
			}
			if (!wasNull || mEditor != null)
			{
				notifyOfEditorChange();
			}
		}
	}

	private void notifyOfEditorChange()
	{
		for (OutlineListener listener : getCurrentOutlineListeners())
		{
			listener.editorChanged(this);
		}
	}
	
	/**
	 * Option for subclasses to determine the state of the mouse. If the state of
	 * the mouse is such that the default mouse handling should occur (like
	 * selection), then <code>NORMAL</code> should be returned. If the mouse
	 * event is completely handled, then <code>CUSTOM</code> should be
	 * returned (and {@link #handleCustomMouseUp(int, int, int)} will be called
	 * later). (The default behavior, and only that, can handle the
	 * <code>MORE_</code> states. Subclasses should not return these states
	 * unless they are calling the default behavior rather than supplying custom
	 * behavior.)
	 * <p>
	 * The default implementation returns <code>MORE_UP</code> or
	 * <code>MORE_DOWN</code> if those zones are hit with the mouse
	 * respectively, else <code>NORMAL</code>.
	 */
	protected MouseState determineMouseState(int x, int y, int stateMask)
	{
		if (mMoreUpArea.contains(x, y))
		{
			return MouseState.MORE_UP;
		}
		if (mMoreDownArea.contains(x, y))
		{
			return MouseState.MORE_DOWN;
		}
		return MouseState.NORMAL;
	}

	protected void handleCustomMouseUp(int x, int y, int stateMask)
	{
		// Nothing: subclasses can do something fun.
	}

	protected void checkOverCustomArea(int x, int y, int stateMask)
	{
		// Nothing: subclasses may track custom areas.
	}

	/**
	 * Dispose drops references held by this outline. FocusIn also closes any editor. Focus changes
	 * repaint the selection because its colour depends on whether the outline is active.
	 */
	@Override
	public void handleEvent(Event event)
	{
		super.handleEvent(event);

		switch (event.type)
		{
			case SWT.KeyDown:
				handleKeyDown(event);
				break;

			case SWT.MouseDown:
				mMouseHandlingState = determineMouseState(event.x, event.y, event.stateMask);
				if (mMouseHandlingState == MouseState.NORMAL)
				{
					handleMouseDown(
						toVirtual(new Point(event.x, event.y)), event.stateMask, event.button);
				}
				break;

			case SWT.MouseUp:
				switch (mMouseHandlingState)
				{
					case NORMAL:
						handleMouseUp();
						break;
					case MORE_UP:
						scrollMoreUp();
						break;
					case MORE_DOWN:
						scrollMoreDown();
						break;
					case CUSTOM:
						handleCustomMouseUp(event.x, event.y, event.stateMask);
						break;
				}
				break;

			case SWT.MouseDoubleClick:
				if (mMouseHandlingState == MouseState.NORMAL)
				{
					// The sign bit is added to the state mask so cells can tell a double-click
					// from a single click in handleClick.
					handleDoubleClick(
						toVirtual(new Point(event.x, event.y)), event.stateMask | DOUBLE_CLICK_STATE, event.button);
				}
				break;

			case SWT.MouseMove:
			case SWT.MouseEnter:
				if (!mIgnoreMouse)
				{
					checkOverCustomArea(event.x, event.y, event.stateMask);
					handleMouseMove(
						toVirtual(new Point(event.x, event.y)), event.stateMask);
				}
				break;

			case SWT.Dispose:
				mListeners = null;
				mSelectionListeners = null;
				mMoreUpArea = null;
				mMoreDownArea = null;
				mModel = null;
				mHeader = null;
				mDefaultConfig = null;
				mPreservedSelection = null;
				break;

			case SWT.Selection:
				redrawHeader();
				break;

			case SWT.FocusIn:
				setEditor(null);
				repaintSelection();
				break;

			case SWT.FocusOut:
				repaintSelection();
				break;
			
			case SWT.MouseWheel:
				// Shift with the wheel is taken as horizontal scrolling. The header is redrawn to
				// follow it only when the pointer is inside the control.
				if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT)
				{
					Point size = getSize();
					if (event.x >= 0 && event.x < size.x &&
						event.y >= 0 && event.y < size.y)
					{
						redrawHeader();
					}
				}
				break;
		}
	}

	/**
	 * Handles key bindings governing traversal around the outline.
	 * <p>
	 * If from viewing the source of this class you don't understand why the
	 * event's <code>type</code> field is not checked, that is because the
	 * event is constrained to only be the type that has been registered.
	 */
	protected void handleKeyDown(Event event)
	{
		boolean doit = false;
		boolean shiftDown = (event.stateMask & SWT.SHIFT) != 0;

		switch (event.keyCode)
		{
			case SWT.BS:
			case SWT.DEL:
				if (mModel.hasSelection())
				{
					notifyOfDeleteSelectionRequest();
				}
				break;
			case SWT.LF:
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if (mModel.hasSelection())
				{
					notifyOfOpenSelectionRequest();
				}
				break;

			case SWT.ARROW_UP:
				keyScroll(mModel.getSelection().selectUp(shiftDown, false));
				break;

			case SWT.ARROW_DOWN:
				keyScroll(mModel.getSelection().selectDown(shiftDown, false));
				break;

			case SWT.ARROW_LEFT:
				// Left and right close or open rows only when the outline is shown. With Shift
				// they act recursively.
				if (showOutline())
				{
					closeSelectedRows(shiftDown);
				}
				break;

			case SWT.ARROW_RIGHT:
				if (showOutline())
				{
					openSelectedRows(shiftDown);
				}
				break;

			case SWT.PAGE_UP:
				keyScroll(
					mModel.getSelection().selectToPageUp(
						Math.max(1, getClientArea().height / (mModel.getRowHeight() + 1) - 2), 
						shiftDown));
				break;

			case SWT.PAGE_DOWN:
				keyScroll(
					mModel.getSelection().selectToPageDown(
						Math.max(1, getClientArea().height / (mModel.getRowHeight() + 1) - 2), 
						shiftDown));
				break;

			case SWT.HOME:
				keyScroll(mModel.getSelection().selectToHome(shiftDown));
				break;

			case SWT.END:
				keyScroll(mModel.getSelection().selectToEnd(shiftDown));
				break;

			default:
				doit = true;
				break;
		}

		// Handled keys are consumed. Any other key is left for normal processing.
		event.doit = doit;
	}

	/** Recursively opens all top-level rows (and thus all rows). */
	public void openAllRows()
	{
		// Redraw and lazy adjustment are held off for the whole bulk operation and always restored
		// in finally. This leaves one adjustment and one repaint instead of one per row.
		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		mModel.setAccumulateRowOpens(true);
		
		try
		{
			for (Row row : mModel.getTopLevelRows())
			{
				setOpenRecursively(row, true);
			}
		}
		finally
		{
			mModel.setAccumulateRowOpens(false);
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
		}
	}

	/**
	 * Open selected rows.
	 *
	 * @param all If true, all open using a depth-first traversal. If false, only open the selected rows.
	 */
	public void openSelectedRows(boolean all)
	{
		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		if (all)
		{
			mModel.setAccumulateRowOpens(true);
		}
		try
		{
			if (all)
			{
				for (Row row : mModel.getSelectionAsList(true))
				{
					setOpenRecursively(row, true);
				}
			}
			else
			{
				for (Row row : mModel.getSelectionAsList(false))
				{
					row.setOpen(true);
				}
			}
		}
		finally
		{
			if (all)
			{
				mModel.setAccumulateRowOpens(false);
			}
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
		}
	}
	

	
	/**
	 * @return <code>true</code> if there is at least one unselected row that is open.
	 * @see #closeUnselectedRows()
	 */
	public boolean areUnselectedRowsClosable()
	{
		// The exclusion set holds every selected row and all of its ancestors. The open/close
		// checks and bulk operations stop there and do not descend, so the path down to a
		// selection is left alone.
		Set<Row> exclude = getSelectedRowExclusionSet();
		for (Row row : mModel.getTopLevelRows())
		{
			if (hasOpenState(row, exclude))
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean hasOpenState(Row row, Set<Row> exclude)
	{
		if (row.canHaveChildren())
		{
			if (exclude.contains(row))
			{
				return false;
			}
			if (row.isOpen())
			{
				return true;
			}
			for (int i = 0, count = row.getChildCount(); i < count; i++)
			{
				if (hasOpenState(row.getChild(i), exclude))
				{
					return true;
				}
			}
		}
		return false;
	}

	private Set<Row> getSelectedRowExclusionSet()
	{
		Set<Row> exclude = new HashSet<Row>();
		for (Row row : mModel.getSelectionAsList())
		{
			exclude.add(row);
			row = row.getParent();
			while (row != null)
			{
				exclude.add(row);
				row = row.getParent();
			}
		}
		return exclude;
	}

	/**
	 * @return <code>true</code> if there is at least one unselected row that can be opened.
	 * @see #openUnselectedRows()
	 */
	public boolean areUnselectedRowsOpenable()
	{
		Set<Row> exclude = getSelectedRowExclusionSet();
		for (Row row : mModel.getTopLevelRows())
		{
			if (hasClosedState(row, exclude))
			{
				return true;
			}
		}
		return false;
	}

	private boolean hasClosedState(Row row, Set<Row> exclude)
	{
		if (row.canHaveChildren())
		{
			if (exclude.contains(row))
			{
				return false;
			}
			if (!row.isOpen())
			{
				return true;
			}
			for (int i = 0, count = row.getChildCount(); i < count; i++)
			{
				if (hasClosedState(row.getChild(i), exclude))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Open all unselected rows using a depth-first traversal. */
	public void openUnselectedRows()
	{
		Set<Row> exclude = getSelectedRowExclusionSet();

		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		try
		{
			for (Row row : mModel.getTopLevelRows())
			{
				open(row, exclude);
			}
		}
		finally
		{
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
		}
	}

	private void open(Row row, Set<Row> exclude)
	{
		if (row.canHaveChildren())
		{
			if (exclude.contains(row))
			{
				return;
			}
			row.setOpen(true);
			for (int i = 0, count = row.getChildCount(); i < count; i++)
			{
				open(row.getChild(i), exclude);
			}
		}
	}
	
	/** Recursively close all unselected rows. */ 
	public void closeUnselectedRows()
	{
		// The selection, and which selected rows are open, are captured before everything is
		// collapsed. They are then disclosed and reopened, and reselected once the layout has been
		// adjusted.
		List<Row> selection = mModel.getSelectionAsList();
		List<Row> openRows = new ArrayList<Row>();
		for (Row row : mModel.getSelectionAsList())
		{
			if (row.canHaveChildren() && row.isOpen())
			{
				openRows.add(row);
			}
		}
		
		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		try
		{
			for (Row row : mModel.getTopLevelRows())
			{
				setOpenRecursively(row, false);
			}
		}
		finally
		{
			for (Row row : selection)
			{
				row.disclose();
			}
			for (Row row : openRows)
			{
				row.setOpen(true);
			}
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
			UITask.callOnUIThread(new Runnable()
			{
				@Override
				public void run()
				{
					getModel().select(selection, false);
					scrollSelectionIntoView(true);
				}
			});
		}
	}

	/** Recursively close all top-level rows (and thus all rows). */
	public void closeAllRows()
	{
		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		try
		{
			for (Row row : mModel.getTopLevelRows())
			{
				setOpenRecursively(row, false);
			}
		}
		finally
		{
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
		}
	}

	/**
	 * Close selected rows.
	 *
	 * @param all If true, all close using a depth-first traversal. If false,
	 * only close the selected rows.
	 */
	public void closeSelectedRows(boolean all)
	{
		CompositeUtils.setRedraw(this, false);
		setAllowLazyAdjust(false);
		try
		{
			if (all)
			{
				for (Row row : mModel.getSelectionAsList(true))
				{
					setOpenRecursively(row, false);
				}
			}
			else
			{
				for (Row row : mModel.getSelectionAsList(false))
				{
					row.setOpen(false);
				}
			}
		}
		finally
		{
			setAllowLazyAdjust(true);
			lazyAdjust();
			CompositeUtils.setRedraw(this, true);
		}
	}

	void setOpenRecursively(Row row, boolean open)
	{
		row.setOpen(open);
		if (row.hasChildren())
		{
			for (Row child : row.getChildren())
			{
				setOpenRecursively(child, open);
			}
		}
	}

	/**
	 * Takes the focus and scrolls the row at <code>scrollTo</code> into view,
	 * unless it is -1.
	 *
	 * @param scrollTo
	 */
	protected void keyScroll(int scrollTo)
	{
		// -1 means the selection did not move, so neither focus nor scroll changes.
		if (scrollTo != -1)
		{
			setFocus();
			scrollRectIntoView(getRowIndexBounds(scrollTo), true);
		}
	}

	/**
	 * @param where the mouse location in virtual coordinates
	 * @param stateMask
	 * @param button
	 */
	private void handleMouseDown(Point where, int stateMask, int button)
	{
		if (mEditor != null)
		{
			mEditor.commit(false);
		}
		setEditor(null);
		setFocus();

		mSelectOnMouseUp = -1;

		Column column = overColumn(where.x);
		Row row = overRow(where.y);

		// Save a useful state for use in mouse dragging and releasing, a
		// state that will be valid throughout the entire drag: should this
		// drag ever be a drag or should it just be a cancelled click?
		mWasSelectedBeforeDrag = row != null ? mModel.isRowSelected(row) : false;

		if (button == 1)
		{
			if (column != null && row != null
				&& overDisclosureControl(where.x, where.y, column, row))
			{
				Rectangle bounds = getCellBounds(row, column);
				bounds.width = mModel.getIndentWidth(row, column);
				redrawVirtual(bounds);
				row.setOpen(!row.isOpen());
				return;
			}

			if (mAllowColumnResize)
			{
				mResizeColumn = overColumnDivider(where.x);
				if (mResizeColumn != -1)
				{
					mResizeColumnBaseline = where.x;
					mResizeColumnSize = getColumnWidth(mModel
						.getColumns().get(mResizeColumn));
					return;
				}
			}
		}

		if (column != null && row != null)
		{
			Cell cell = column.getRowCell(row);
			if (cell.handleClick(
				this, where, stateMask, button, getCellBounds(row, column), row, column))
			{
				// A cell consumed the click, so mouse moves and the matching mouse-up are ignored
				// until handleMouseUp re-enables tracking.
				mIgnoreMouse = true;
				disableMouseTracking();
				return;
			}
		}

		// Bit 1 means Shift extends the selection and bit 2 means the command key toggles a row.
		// The command key counts only for the primary button.
		int method = 0;
		int rowIndexHit = overRowIndex(where.y);
		if ((stateMask & SWT.SHIFT) != 0)
		{
			method |= 1; // Shift
		}

		if (button == 1 && (stateMask & Platform.getCommandKey()) != 0)
		{
			method |= 2; // Command key
		}

		// Suppresses the scroll-to-selection in selectionDidChange while the click is processed,
		// so a click never scrolls the view. handleMouseUp clears it.
		mNoScrollOnSelect = true;
		// selectByMouse may defer part of the selection to mouse-up, returning a row index or -1.
		// Only the primary button keeps that deferred row.
		mSelectOnMouseUp = mModel.getSelection().selectByMouse(rowIndexHit, method);
		if (button != 1)
		{
			mSelectOnMouseUp = -1;
		}
		mDragSelectOK = mPermitDragSelect && button == 1;
		if (mDragSelectOK)
		{
			mInitialMouseY = where.y;
			mInitialMouseTime = System.currentTimeMillis();
		}
	}

	/**
	 * Redraws an area given in virtual coordinates. The <code>bounds</code>
	 * are converted for the redraw and converted back before returning.
	 * 
	 * @param bounds
	 */
	private void redrawVirtual(Rectangle bounds)
	{
		fromVirtual(bounds);
		redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
		toVirtual(bounds);
	}

	/**
	 * Regular handle mouse up.
	 */
	private void handleMouseUp()
	{
		mNoScrollOnSelect = false;
		mDragSelectOK = false;
		mPreservedSelection = null;
		if (!mIgnoreMouse && mSelectOnMouseUp != -1)
		{
			// A deferred selection is not applied while a column resize is in progress.
			if (!mAllowColumnResize || mResizeColumn == -1)
			{
				mModel.select(mSelectOnMouseUp, false);
				mSelectOnMouseUp = -1;
			}
		}
		if (mIgnoreMouse)
		{
			enableMouseTracking();
		}
		mIgnoreMouse = false;
		mResizeColumn = -1;
	}

	/**
	 * @param where
	 * @param stateMask
	 * @param button
	 */
	private void handleDoubleClick(Point where, int stateMask, int button)
	{
		if (mIgnoreMouse)
		{
			// A cell is handling the mouse.
			return;
		}

		if (mAllowColumnResize && mResizeColumn != -1)
		{
			Column column = mModel.getColumns().get(mResizeColumn);
			// The preferred width stored by a drag resize is cleared before the preferred width is
			// read back. This is the double-click-on-divider auto-size, using the resize column
			// recorded by the mouse-down of the same click.
			column.setPreferredWidth(0);
			column.setWidth(column.getPreferredWidth(this));
			adjustScrollBarsForContent();
			redrawAll();
		}
		else
		{
			Row row = overRow(where.y);
			if (row != null)
			{
				Column column = overColumn(where.x);
				if (column != null)
				{
					Cell cell = column.getRowCell(row);
					if (cell.handleClick(
						this, where, stateMask, button, getCellBounds(row, column), row, column))
					{
						mIgnoreMouse = true;
						disableMouseTracking();
						return;
					}
				}
				if ((column == null || !overDisclosureControl(where.x, where.y, column, row))
					&& mModel.isRowSelected(row))
				{
					notifyOfOpenSelectionRequest();
					handleMouseUp();
				}
			}
		}
	}

	private void handleMouseMove(Point where, int stateMask)
	{
		if (mIgnoreMouse)
		{
			return;
		}

		if (mDragSelectOK && (stateMask & Platform.getCommandKey()) == 0)
		{
			if (mInitialMouseTime != 0)
			{
				// A drag-select starts only once the pointer has moved at least 4 pixels
				// vertically or 250 ms have passed. Zeroing the time afterwards makes this
				// threshold apply only once per press.
				if (Math.abs(mInitialMouseY - where.y) < 4
					&& System.currentTimeMillis() - mInitialMouseTime < 250)
				{
					return;
				}
				mInitialMouseTime = 0;
			}
			// Each move rebuilds the selection from a copy taken at the start of the drag, so rows
			// left behind by the pointer drop out again. The copy does not notify, so only the
			// final select on the model reports a change.
			if (mPreservedSelection == null)
			{
				mPreservedSelection = new StdSelection(mModel
					.getSelection());
				mPreservedSelection.setNotify(false);
			}
			StdSelection newSel = new StdSelection(mPreservedSelection);
			int line = overRowIndex(where.y);
			if (line == -1)
			{
				// A pointer above the rows clamps to the first row. Anything else off the rows
				// clamps to the last.
				line = where.y < 0 ? 0 : mModel.getRowCount() - 1;
			}
			// Method 1 is the shift-extend, so the selection stretches from the anchor to the row
			// under the pointer.
			mSelectOnMouseUp = newSel.selectByMouse(line, 1);
			mModel.getSelection().select(newSel);
		}
		else if (mAllowColumnResize && (mResizeColumn != -1 || overColumnDivider(where.x) != -1))
		{
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_SIZEWE));
			if (mResizeColumn != -1)
			{
				// The new width is the width at mouse-down plus the horizontal drag distance,
				// never below 10. Starting at 100 with a baseline at x = 200, moving to 150 gives
				// 50, and moving to 50 gives 10. Setting the preferred width as well keeps the
				// dragged size from being replaced by a later size-to-fit.
				int size = Math.max(mResizeColumnSize + where.x - mResizeColumnBaseline, 10);
				Column column = mModel.getColumns().get(mResizeColumn);
				column.setPreferredWidth(size);
				column.setWidth(size);
				adjustScrollBarsForContent();
				redrawAll();
			}
		}
		else
		{
			setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}

		// Handle tool tips.
		//
		String tip = null;
		Column column = overColumn(where.x);
		if (column != null)
		{
			Row row = overRow(where.y);
			if (row != null)
			{
				tip = TextFilter.filterForToolTip(column.getRowCell(row).getToolTipText(row, column));
			}
		}
		String oldTip = getToolTipText();
		// The tooltip is reset only when its text changes.
		if (tip == null ? oldTip != null : !tip.equals(oldTip))
		{
			setToolTipText(tip);
		}
	}

	public OutlineModel getModel()
	{
		return mModel;
	}

	/** See {@link OutlineModel#showIndent()} */
	public boolean showIndent()
	{
		return mModel.showIndent();
	}

	/** See {@link OutlineModel#showOutline()} */
	public boolean showOutline()
	{
		return mModel.showOutline();
	}

	/**
	 * @param columnID
	 * @return the color of the divider after the column
	 */
	public Color getColumnDividerColor(int columnID)
	{
		return Colors.getOutlineDivider();
	}

	/**
	 * @param rowIndex
	 * @return the color of the divider below the row
	 */
	public Color getRowDividerColor(int rowIndex)
	{
		return Colors.getOutlineDivider();
	}

	/**
	 * Override of regular method, returns the extent of the visible columns
	 * and of the rows.
	 * 
	 * @param wHint
	 * @param hHint
	 * @param changed
	 * @return exent of both rows and columns
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// size.y holds the row count until it is converted to pixels below. The width and height
		// hints are ignored.
		Point size = new Point(0, mModel.getRowCount());

		int minX = 0;
		int minY = 0;

		List<Column> columns = mModel.getColumns();

		for (Column col : columns)
		{
			int width = col.getWidth();
			if (width == -1)
			{
				width = col.getPreferredWidth(this);
				col.setWidth(width);
			}
			if (col.isVisible())
			{
				size.x += width + (mShowColumnLines ? 1 : 0);
			}
		}

		if (size.x < minX)
		{
			size.x = minX;
		}

		if (size.y > 0)
		{
			int extra = size.y;
			int height = mModel.getRowHeight();
			// A row height of 0 means it is not yet known. It is measured from the first row and
			// stored in the model. The scroll bars are adjusted on a later event-loop pass because
			// their increment depends on this height.
			if (height == 0)
			{
				height = mModel.getRowAtIndex(0).getPreferredHeight(columns);
				mModel.setRowHeight(height);
				// Adjust the scroll bars later, once the row height is known.
				getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (!isDisposed())
						{
							adjustScrollBarsForContent();
						}
					}
				});
			}
			// Height is rows × rowHeight plus one divider pixel per row. For example, 10 rows of
			// height 16 give 160 + 10 = 170. This must agree with the stride used by overRowIndex
			// and getRowIndexStart.
			size.y *= height;
			size.y += extra; // One divider pixel per row
		}
		if (size.y < minY)
		{
			size.y = minY;
		}

		return size;
	}

	/**
	 * Override of regular method. Paints the rows within the clipping of
	 * <code>gc</code>.
	 * 
	 * @param gc
	 */
	@Override
	protected void paintCanvas(OriginGraphics gc)
	{
		// Adjust the editor.
		//
		if (mEditor != null)
		{
			mEditor.adjustToOutline();
		}

		// Cache stuff common to each row.
		//
		boolean active = CompositeUtils.isFocus(this);
		int rowHeight = mModel.getRowHeight();
		boolean showIndent = showIndent();
		boolean showOutline = showOutline();

		// Determine which rows to draw vertically.
		// Note that because of the clip contents, the last might actually be
		// mModel.getRowCount()-1.
		//
		Rectangle clipBounds = gc.getClipping();
		// overRowIndex returns -1 when the clip's bottom lies below the last row, so the +1 makes
		// last 0. That case is handled just below by painting through to the final row.
		int last = overRowIndex(clipBounds.y + clipBounds.height - 1) + 1;
		int rowIndex = overRowIndex(clipBounds.y);

		// Paint the outline, clearing the background, and drawing the visible
		// rows.
		//
		gc.fillRectangle(clipBounds);
		if (last == 0)
		{
			last = mModel.getRowCount();
		}
		// A clip that starts below the last row gives -1. Only the background fill above and the
		// overlays below are then painted.
		if (rowIndex > -1)
		{
			List<Row> topLevelRows = mModel.getTopLevelRows();
			Row lastTopParent = topLevelRows.get(topLevelRows.size() - 1);
			Row firstRow = mModel.getRowAtIndex(0);
			int indentWidth = mModel.getIndentWidth();
			int top = getRowIndexBounds(rowIndex).y;
			for (; rowIndex < last; rowIndex++)
			{
				Row row = mModel.getRowAtIndex(rowIndex);
				boolean rowSelected = mModel.isRowSelected(row);
				Rectangle colBounds = new Rectangle(0, top, 0, rowHeight);
				Color rowBackground = getBackground(rowIndex, rowSelected, active);
				int shift = 0;

				// HORIZONTAL BORDER
				gc.setForeground(getRowDividerColor(rowIndex));
				gc.drawLine(
					clipBounds.x, top + rowHeight,
					clipBounds.x + clipBounds.width, top + rowHeight);

				// HORIZONTAL CLIP, ie. AS COLUMNS ARE LOOKED AT, THEIR WIDTHS
				// ARE ADDED TO THE LEFT TO POSITION THE START OF THE NEXT ONE
				// TO CHECK.
				//
				for (Column col : mModel.getColumns())
				{
					if (col.isVisible())
					{
						colBounds.width = getColumnWidth(col);
						if (clipBounds.intersects(colBounds))
						{
							// BACKGROUND CELL COLOR
							gc.setBackground(rowBackground);
							gc.fillRectangle(colBounds);
							if (showIndent && col.isPrimary())
							{
								int depth = row.getDepth();
								shift = mModel.getIndentWidth(row, col);

								colBounds.x += shift;
								colBounds.width -= shift;

								if (showOutline)
								{
									Image clickHere = getDisclosureControl(row);
									Rectangle imageBounds = clickHere.getBounds();

									// WIDTH OF IMAGE IS CENTERED IN THE INDENT
									// PROVIDED.
									int disclosureLeft = colBounds.x - ((indentWidth - imageBounds.width) / 2 + imageBounds.width);

									// STARTING COORDINATES OF THE LINES.
									int x = disclosureLeft + imageBounds.width / 2;
									int y = colBounds.y + colBounds.height / 2;

									// DRAW HORIZONTAL LINE CONNECTING STRUCTURAL
									// LINE TO CELL.
									gc.setForeground(Colors.getOutlineHierarchy());
									gc.drawLine(x, y, colBounds.x - 1, y);
									x += indentWidth;

									int lastY = y;
									y = colBounds.y + colBounds.height;

									Row parent = row.getParent();
									Row child = row;
									// Walks from the row up through depth + 1 levels, moving one
									// indent left each time. At an ancestor level that is the last
									// child, no vertical line is drawn because nothing follows it
									// at that level. At the row's own level, being the last child
									// stops the line at the row's middle rather than its bottom.
									for (int i = 0; i <= depth; i++)
									{
										int yend = y;
										boolean isLastChild = false;
										// ADJUST X START AND END TO GO UP NEXT
										// LEVEL
										x -= indentWidth;
										if (parent != null)
										{
											isLastChild = (parent
												.getChild(parent
													.getChildCount() - 1) == child);
											child = parent;
											parent = parent.getParent();
										}
										else
										{
											isLastChild = lastTopParent == child;
										}
										if (isLastChild)
										{
											// IF LAST CHILD AND THE FIRST LEVEL,
											// THEN THE LINE CONNECTS CLOSER
											// BECAUSE THE LINES AREN'T ACROSS
											// THE ROW.
											if (i != 0)
											{
												continue;
											}
											yend = lastY;
										}
										int ys = colBounds.y;
										// The very first row has nothing above it, so its vertical
										// line starts at mid-height instead of the top.
										if (firstRow == row)
										{
											ys += colBounds.height / 2;
										}
										gc.drawLine(x, ys, x, yend);
									}
									if (row.canHaveChildren())
									{
										gc.drawImage(clickHere, disclosureLeft, 
											colBounds.y + (colBounds.height - imageBounds.height) / 2);
									}
								}
							}

							// The primary column's bounds are shifted right by the indent only
							// while drawing, and restored afterwards. This keeps colBounds.x
							// accumulating true column positions.
							col.drawRowCell(gc, colBounds, row, rowSelected, active);
							if (showIndent && col.isPrimary())
							{
								colBounds.x -= shift;
								colBounds.width += shift;
							}
						}

						// MOVE TO THE NEXT COLUMN, SKIPPING THE VERTICAL
						// BORDER IF SHOWN.
						colBounds.x += colBounds.width + (mShowColumnLines ? 1 : 0);
					}
				}

				// Fills with the row colour any part of the clip to the right of the last visible
				// column.
				if (clipBounds.x + clipBounds.width > colBounds.x)
				{
					gc.setBackground(rowBackground);
					gc.fillRectangle(colBounds.x, colBounds.y, clipBounds.x
						+ clipBounds.width - colBounds.x, colBounds.height);
				}

				top += rowHeight + 1;
			}
		}

		// Paint column boundaries last, ie. outside of and on top of all rows.
		//
		drawColumnDividers(gc, clipBounds);

		// ROW DRAG
		if (mDropChildInsertIndex != -1)
		{
			drawDragRowInsertionMarker(gc, mDropParentRow, mDropChildInsertIndex);
		}

		Rectangle bounds = toVirtual(getClientArea());

		// Draws a two-pixel frame around the view. The bounds are restored afterwards because the
		// "more" indicators below reuse them.
		if (mDropHighlight)
		{
			gc.setForeground(Colors.getSystemSelection(true));
			gc.drawWithinRectangle(bounds);
			bounds.x ++;
			bounds.y ++;
			bounds.width -= 2;
			bounds.height -= 2;
			if (bounds.width > 0 && bounds.height > 0)
			{
				gc.drawWithinRectangle(bounds);
			}
				
			bounds.x --;
			bounds.y --;
			bounds.width += 2;
			bounds.height += 2;
		}

		StdSelection selection = mModel.getSelection();
		// The "more" indicators count selected rows above the first visible row and below the row
		// at the bottom edge. A width of 0 hides an indicator and also makes its hit area empty
		// for determineMouseState.
		if (!selection.isEmpty())
		{
			// MORE UP
			//
			rowIndex = overRowIndex(bounds.y);
			int remaining = rowIndex > -1 ? 
				selection.getCountOfSelectedIndexesBefore(rowIndex) : 0;
			if (remaining > 0)
			{
				drawMore(gc.getGC(), true, remaining);
			}
			else
			{
				mMoreUpArea.width = 0;
			}

			// MORE DOWN
			//
			rowIndex = overRowIndex(bounds.y + bounds.height);
			remaining = rowIndex > -1 ? 
				selection.getCountOfSelectedIndexesAfter(rowIndex) : 0;
			if (remaining > 0)
			{
				drawMore(gc.getGC(), false, remaining);
			}
			else
			{
				mMoreDownArea.width = 0;
			}
		}
		else
		{
			// HIDE MORE
			//
			mMoreUpArea.width = 0;
			mMoreDownArea.width = 0;
		}
	}

	/** See {@link #setDropHighlight(boolean)}. */
	public boolean hasDropHighlight()
	{
		return mDropHighlight;
	}
	
	/**
	 * Set whether there should be a drop highlight for external drag and drop.
	 * Default is <code>false</code>.
	 *
	 * @param highlight
	 */
	public void setDropHighlight(boolean highlight)
	{
		if (mDropHighlight != highlight)
		{
			mDropHighlight = highlight;
			redraw();
		}
	}
	/**
	 * @param gc
	 * @param up
	 * @param amt
	 */
	protected void drawMore(GC gc, boolean up, int amt)
	{
		Rectangle clientArea = getClientArea();
		Image img = ToolkitPlugin.getImage(up ? "UpArrow.png" : "DownArrow.png"); //$NON-NLS-1$ //$NON-NLS-2$
		Rectangle imgBounds = img.getBounds();

		gc.setFont(Fonts.getSmall());

		String text = MessageFormat.format(Outline_LS.MORE, NumberUtils.format(amt));
		Point fontSize = gc.stringExtent(text);

		// Width is three margins plus the text and the arrow. With a margin of 4, text 60 wide and
		// an arrow 8 wide, w = 80 and the box's left edge sits 84 pixels from the client area's
		// right edge.
		int w = MORE_H_MARGIN + fontSize.x + MORE_H_MARGIN + imgBounds.width + MORE_H_MARGIN;
		int x = clientArea.x + clientArea.width - (w + MORE_OFFSET);
		int h = Math.max(imgBounds.height, fontSize.y) + (2 * MORE_V_MARGIN);
		int y = up ?
			MORE_OFFSET :
			clientArea.x + clientArea.height - (h + MORE_OFFSET);

		if (up)
		{
			mMoreUpArea.x = x;
			mMoreUpArea.y = y;
			// The hit area is one pixel larger than w × h because drawRectangle covers w + 1 by h
			// + 1 pixels.
			mMoreUpArea.width = w + 1;
			mMoreUpArea.height = h + 1;
		}
		else
		{
			mMoreDownArea.x = x;
			mMoreDownArea.y = y;
			mMoreDownArea.width = w + 1;
			mMoreDownArea.height = h + 1;
		}

		gc.setBackground(Colors.getSystemInfoBackground());
		gc.fillRectangle(x, y, w, h);

		gc.setForeground(Colors.getSystemBlack());
		gc.drawRectangle(x, y, w, h);

		gc.setForeground(Colors.getSystemInfoForeground());
		gc.drawString(
			text, 
			x + MORE_H_MARGIN, y + MORE_V_MARGIN + 1 + (h - MORE_V_MARGIN - fontSize.y) / 2, true);
			
			gc.drawImage(img, x + w - (imgBounds.width + MORE_H_MARGIN), 
				y + (h - imgBounds.height) / 2);
	}

	private void drawColumnDividers(OriginGraphics gc, Rectangle bounds)
	{
		if (mShowColumnLines)
		{
			// Run across the given clip bounds and draw any lines we find.
			//
			int x = 0; // LEFT X POSITION OF CURRENT COLUMN
			int y = bounds.y;
			int bottom = y + bounds.height;
			int right = bounds.x + bounds.width;

			for (Column col : mModel.getColumns())
			{
				if (col.isVisible())
				{
					x += getColumnWidth(col);
					if (x >= bounds.x)
					{
						gc.setForeground(getColumnDividerColor(col.getID()));
						gc.drawLine(x, y, x, bottom);
					}
					x++; // JUST TO MATCH PAINTING OF ROW CELLS.
					if (x >= right)
					{
						break;
					}
				}
			}
		}
	}

	int overColumnDivider(int x)
	{
		if (mShowColumnLines)
		{
			int pos = 0;

			for (int i = 0, count = mModel.getColumnCount(); i < count; i++)
			{
				Column col = mModel.getColumnAtIndex(i);
				if (col.isVisible())
				{
					pos += getColumnWidth(col) + 1;
					// The hit zone is 9 pixels wide, centred on the divider. After a first column
					// 100 wide, pos is 101, and x from 97 to 105 returns column 0. The returned
					// value is an index into all columns, hidden ones included.
					if (x > pos - DIVIDER_SLOP && x < pos + DIVIDER_SLOP)
					{
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Redraws the area of the given row.
	 */
	public void redrawRow(Row row)
	{
		redrawVirtual(getRowBounds(row));
	}

	/**
	 * Repaints the tree, but faster than the regular redraw, only the selected
	 * items are repainted. This is much faster for very large number of rows.
	 */
	public void repaintSelection()
	{
		repaintSelectionInternal();
	}

	protected Rectangle repaintSelectionInternal()
	{
		Rectangle area = toVirtual(getClientArea());

		int top = area.y;
		int max = area.height;
		int bottom = area.y + max;

		StdSelection selection = mModel.getSelection();
		int index = selection.firstSelectedIndex();

		// No rows count as 0 height selection for our area.
		//
		area.y = area.height = 0;

		Rectangle bounds = new Rectangle(area.x, 0, area.width,
			mModel.getRowHeight() + 1);

		while (index != -1)
		{
			bounds.y = getRowIndexStart(index);
			// Only selected rows inside the view are redrawn. The returned union of all selected
			// rows, starting from an empty rectangle at y = 0, tells selectionDidChange what to
			// scroll to. The walk stops once a row lies below the view and the union is taller
			// than the view.
			if (bounds.y + bounds.height >= top && bounds.y < bottom)
			{
				redrawVirtual(bounds);
			}

			area = Geometry.union(area, bounds);
			index = selection.nextSelectedIndex(index + 1);
			if (bounds.y > bottom && area.height > max)
			{
				break;
			}
		}

		if (mMoreUpArea.width > 0)
		{
			redraw(mMoreUpArea.x, mMoreUpArea.y, mMoreUpArea.width,
				mMoreUpArea.height, false);
		}
		if (mMoreDownArea.width > 0)
		{
			redraw(mMoreDownArea.x, mMoreDownArea.y, mMoreDownArea.width,
				mMoreDownArea.height, false);
		}

		return area;
	}

	/** @see Row#getBackgroundColor(Display, boolean, boolean) */
	public Color getBackground(int rowIndex, boolean selected, boolean active)
	{
		Color color = mModel.getRowAtIndex(rowIndex).getBackgroundColor(getDisplay(), selected, active);
		// A row's own colour wins, then the selection colour, then banding by index.
		if (color != null)
		{
			return color;
		}

		if (selected)
		{
			return Colors.getSystemSelection(active);
		}

		return getBackgroundBandingColor(rowIndex);
	}

	/**
	 * Returns the background color for a row that is not the current selection.
	 * <p>
	 * The default implementation returns {@link Colors#getPrimaryBanding()} for
	 * even row indexes and {@link Colors#getSecondaryBanding()} for odd.
	 * 
	 * @param rowIndex
	 */
	public Color getBackgroundBandingColor(int rowIndex)
	{
		return rowIndex % 2 == 0
			? Colors.getPrimaryBanding()
			: Colors.getSecondaryBanding();
	}

	/**
	 * @param x
	 * @return column object, or <null> if off the space
	 */
	public Column overColumn(int x)
	{
		int pos = 0;
		for (int i = 0, count = mModel.getColumnCount(); i < count; i++)
		{
			Column col = mModel.getColumnAtIndex(i);
			if (col.isVisible())
			{
				// The divider pixel after a column counts as part of that column.
				pos += getColumnWidth(col) + (mShowColumnLines ? 1 : 0);
				if (x < pos)
				{
					return col;
				}
			}
		}
		return null;
	}

	/**
	 * See {@link #getColumnWidth(Column)}
	 * 
	 * @return whether columns should fill the client area
	 */
	public boolean isColumnFill()
	{
		return mColumnFill;
	}

	/**
	 * See {@link #getColumnWidth(Column)}
	 */
	public void setColumnFill(boolean fill)
	{
		mColumnFill = fill;
	}

	/**
	 * @param column There is no <code>null</code> check
	 * @return if {@link #mColumnFill} then this returns the larger of the
	 * column's width or the width of the client area, else it simply returns
	 * the column's width
	 */
	public int getColumnWidth(Column column)
	{
		int width = column.getWidth();
		if (mColumnFill)
		{
			// In fill mode a column narrower than the client area reports the full client width.
			// With a client width of 500, a column of width 120 reports 500, and one of width 600
			// reports 600.
			int total, diff = (total = getClientArea().width) - width;
			if (diff > 0)
			{
				width = total;
			}
		}
		return width;
	}

	/**
	 * @param x
	 * @return column index, or -1 if not over a column or if the table is empty
	 */
	public int overColumnIndex(int x)
	{
		int pos = 0;

		for (int i = 0, count = mModel.getColumnCount(); i < count; i++)
		{
			Column col = mModel.getColumnAtIndex(i);
			if (col.isVisible())
			{
				pos += getColumnWidth(col) + (mShowColumnLines ? 1 : 0);
				if (x < pos)
				{
					return i;
				}
			}
		}

		return -1;
	}

	private Image getDisclosureControl(Row row)
	{
		if (row.isOpen())
		{
			return ToolkitPlugin.getImage("Collapse.gif"); //$NON-NLS-1$
		}
		return ToolkitPlugin.getImage("Expand.gif"); //$NON-NLS-1$
	}

	/**
	 * @param x
	 * @param y
	 * @param column
	 * @param row
	 * @return true if <code>column.isPrimary()</code> and <code>x,y</code> is
	 * over the left part of the row cell where the control appears.
	 */
	public boolean overDisclosureControl(int x, int y, Column column, Row row)
	{
		if (showIndent() && showOutline() && column != null && row != null
			&& row.canHaveChildren() && column.isPrimary())
		{
			// The hit zone is the last indent-width before the cell's content, where the
			// disclosure image is painted.
			int right = getCellBounds(row, column).x + mModel.getIndentWidth(row, column);
			int left = right - mModel.getIndentWidth();
			if (x >= left && x <= right)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param columnIndex start of the index to find
	 * @return the pixel location
	 */
	public int getColumnIndexStart(int columnIndex)
	{
		int pos = 0;

		for (int i = 0; i < columnIndex; i++)
		{
			Column column = mModel.getColumnAtIndex(i);
			if (column.isVisible())
			{
				pos += getColumnWidth(column) + (mShowColumnLines ? 1 : 0);
			}
		}
		return pos;
	}

	/**
	 * @param column
	 * @return the pixel location of the start for the column.
	 */
	public int getColumnStart(Column column)
	{
		int pos = 0;

		for (int i = 0, count = mModel.getColumnCount(); i < count; i++)
		{
			Column col = mModel.getColumnAtIndex(i);
			if (col == column)
			{
				// A column not found yields the total width of the visible columns.
				return pos;
			}
			if (col.isVisible())
			{
				pos += getColumnWidth(col) + (mShowColumnLines ? 1 : 0);
			}
		}

		return pos;
	}

	/**
	 * @param y
	 * @return the row, or <null> if off the space
	 */
	public Row overRow(int y)
	{
		int which = overRowIndex(y);
		if (which != -1)
		{
			return mModel.getRowAtIndex(which);
		}
		return null;
	}

	/**
	 * @param y the area to be hit tested
	 * @return the row at <code>y</code>, or -1 if off the rows
	 */
	public int overRowIndex(int y)
	{
		if (y >= 0)
		{
			// Each row takes rowHeight + 1 pixels, the extra one being the divider line below it.
			// With a row height of 16 the stride is 17, so y = 40 falls in row 2 and y = 34 starts
			// row 2. A y past the last row, or a negative y, gives -1.
			int which = y / (mModel.getRowHeight() + 1);
			if (which < mModel.getRowCount())
			{
				return which;
			}
		}
		return -1;
	}

	/**
	 * @param index
	 * @return the pixel location of the start.
	 */
	public int getRowIndexStart(int index)
	{
		return index * (mModel.getRowHeight() + 1);
	}

	/**
	 * @param row
	 * @return the pixel location of the start for <code>row</code>.
	 */
	public int getRowStart(Row row)
	{
		return getRowIndexStart(mModel.getRows().indexOf(row));
	}

	/**
	 * Returns the absolute bounds of the row at the <code>rowIndex</code> cell. 
	 * 
	 * @param rowIndex
	 * @return a new rectangle for your use
	 */
	public Rectangle getRowIndexBounds(int rowIndex)
	{
		Rectangle bounds = toVirtual(getClientArea());
		bounds.y = getRowIndexStart(rowIndex);
		bounds.height = mModel.getRowHeight();
		return bounds;
	}

	/**
	 * @param row
	 * @return a new rectangle for your use
	 */
	public Rectangle getRowBounds(Row row)
	{
		Rectangle bounds = toVirtual(getClientArea());
		bounds.y = getRowStart(row);
		bounds.height = mModel.getRowHeight();
		return bounds;
	}

	/**
	 * @param row
	 * @param column the row's column
	 * @return a new rectangle for your use
	 */
	public Rectangle getCellBounds(Row row, Column column)
	{
		Rectangle bounds = getRowBounds(row);
		bounds.x = getColumnStart(column);
		bounds.width = getColumnWidth(column);
		return bounds;
	}

	/**
	 * This adjusts the shift caused by indent (if supported) and disclosure
	 * (if any). This is semantically equivalent to
	 * {@link #getCellBounds(Row, Column)} if the column is not
	 * {@link Column#isPrimary()}.
	 * 
	 * @param row
	 * @param column
	 * @return a new rectangle for your use
	 */
	public Rectangle getAdjustedCellBounds(Row row, Column column)
	{
		Rectangle bounds = getCellBounds(row, column);

		if (column.isPrimary())
		{
			int indent = mModel.getIndentWidth(row, column);
			bounds.x += indent;
			bounds.width -= indent;
			// A deep indent can exceed the column width, so at least 1 pixel is kept.
			if (bounds.width < 1)
			{
				bounds.width = 1;
			}
		}

		return bounds;
	}

	/**
	 * Size the visible columns to their preferred widths, and redraw.
	 */
	public void sizeColumnsToFit()
	{
		try
		{		
			for (Column column : mModel.getColumns())
			{
				if (column.isVisible())
				{
					int width = column.getPreferredWidth(this);
					if (width != column.getWidth())
					{
						column.setWidth(width);
					}
				}
			}
		}
		finally
		{
			redrawAll(); 
		}
	}

	public void setColumnOrder(List<Column> columns)
	{
		// The given columns come first in the given order, then the rest in their previous order.
		// With A B C D and a list D B, the result is D B A C.
		List<Column> list = new ArrayList<Column>(columns);
		List<Column> cols = mModel.getColumns();
		cols.removeAll(columns);
		list.addAll(cols);
		cols.clear();
		cols.addAll(list);
		redrawAll();
	}

	public Header getHeader()
	{
		return mHeader;
	}

	public void setHeader(Header header)
	{
		mHeader = header;
		if (header != null)
		{
			header.setOwner(this);
		}
	}

	/**
	 * Convenience method that converts the point passed is in to two integers.
	 * Does not alter the <code>viewPt</code> parameter in any way.
	 * <p>
	 * <code>null</code> is returned if the point is outside of a column or a
	 * row.
	 * 
	 * @param viewPt
	 * @return the cell, or <code>null</code>
	 */
	public Cell getCellAt(Point viewPt)
	{
		return getCellAt(viewPt.x, viewPt.y);
	}

	/**
	 * See {@link #getCellAt(Point)}.
	 * 
	 * @param x
	 * @param y
	 * @return the cell, or <code>null</code>
	 * @see #getCellAt(Point)
	 */
	public Cell getCellAt(int x, int y)
	{
		Column column = overColumn(x);
		if (column != null)
		{
			Row row = overRow(y);
			if (row != null)
			{
				return column.getRowCell(row);
			}
		}
		return null;
	}

	/** See {@link #setAllowLazyAdjust(boolean)}. */
	public boolean allowLazyAdjust()
	{
		return mAllowLazyAdjust;
	}

	/**
	 * The default is <code>true</code>. If <code>true</code>, when any observed
	 * outline model changes occur (rows added or removed), the outline is
	 * adjusted, ie. columns are re-sized to fit and the scroll
	 * bars adjusted.
	 * <p>
	 * The typical circumstance to set this <code>false</code> is when adding a
	 * substantial number of rows and columns at one time and where a visual
	 * update after each change results in annoying or performance-consumptive
	 * re-paints.
	 * 
	 * @param allowLazyAdjust
	 */
	public void setAllowLazyAdjust(boolean allowLazyAdjust)
	{
		mAllowLazyAdjust = allowLazyAdjust;
	}

	/**
	 * Call this method to <u>lazily</u> call
	 * {@link #adjustScrollBarsForContent()} and {@link #sizeColumnsToFit()},
	 * ie. to queue calling them.
	 */
	public void lazyAdjust()
	{
		if (mAllowLazyAdjust && !mAdjustPending && !isDisposed())
		{
			// The pending flag folds many requests into one queued run. run() clears it first, so
			// a request made during the adjustment queues another.
			mAdjustPending = true;
			getDisplay().asyncExec(this);
		}
	}

	/**
	 * Performs the adjustment queued by {@link #lazyAdjust()}.
	 */
	@Override
	public void run()
	{
		mAdjustPending = false;
		if (!isDisposed())
		{
			sizeColumnsToFit(); // also redraws
			adjustScrollBarsForContent();
			// Listeners are told after sizing and scrolling, because rows added or removed may
			// have changed what the selection holds.
			notifyOfSelectionChange();
		}
	}

	/**
	 * Sets the scroll bar increments and then calls
	 * <code>adjustScrollBars()</code>.
	 */
	public void adjustScrollBarsForContent()
	{
		// GROSS HARD CODED VALUES...
		getHorizontalBar().setIncrement(50);
		// One vertical step is one row plus its divider.
		getVerticalBar().setIncrement(mModel.getRowHeight() + 1);
		adjustScrollBars();
	}

	public void setSort(Column column, boolean ascending, boolean add)
	{
		int count = mModel.getColumnCount();
		
		if (!add)
		{
			// There is only one sort criteria, so the rest are cleared.
			//
			for (int i = 0; i < count; i++)
			{
				Column col = mModel.getColumnAtIndex(i);
				if (column == col)
				{
					col.setSortCriteria(0, ascending);
				}
				else
				{
					col.setSortCriteria(-1, col.isSortAscending());
				}
			}
		}
		else
		{
			// For an add, if there is no sort criteria already set, start with
			// a 1st criteria.
			//
			if (column.getSortSequence() == -1)
			{
				int highest = -1;
				for (int i = 0; i < count; i++)
				{
					int sortOrder = mModel.getColumnAtIndex(i).getSortSequence();
					if (sortOrder > highest)
					{
						highest = sortOrder;
					}
				}
				column.setSortCriteria(highest + 1, ascending);
			}
			else
			{
				column.setSortCriteria(column.getSortSequence(), ascending);
			}
		}

		mModel.sort();
	}

	/** @see OutlineModelListener#rowsAdded(OutlineModel, Row[]) */
	public void rowsAdded(OutlineModel model, Row[] rows)
	{
		lazyAdjust();
	}

	/** @see OutlineModelListener#rowsWillBeRemoved(OutlineModel, Row[]) */
	public void rowsWillBeRemoved(OutlineModel model, Row[] rows)
	{
		/* NO-OP */;
	}

	/** @see OutlineModelListener#rowsWereRemoved(OutlineModel, Row[]) */
	public void rowsWereRemoved(OutlineModel model, Row[] rows)
	{
		lazyAdjust();
	}

	/** @see OutlineModelListener#sortCleared(OutlineModel) */
	public void sortCleared(OutlineModel model)
	{
		redrawHeader();
	}

	/** @see OutlineModelListener#sorted(OutlineModel, boolean) */
	public void sorted(OutlineModel model, boolean restoring)
	{
		if (!restoring && CompositeUtils.isFocus(this))
		{
			scrollSelectionIntoView(true);
		}
		redrawAll();
	}

	/**
	 * @param rows the rows to scroll into view
	 * @param verticalOnly <code>true</code> for vertical only scrolling, else <code>false</code>
	 */
	public void scrollRowsIntoView(Collection<? extends Row> rows, boolean verticalOnly)
	{
		Rectangle bounds = null;
		int i = 0;
		for (Row row : rows)
		{
			++i;
			Rectangle rect = getRowBounds(row);
			if (rect != null && !rect.isEmpty())
			{
				if (bounds == null)
				{
					bounds = rect;
				}
				else
				{
					bounds.add(rect);
				}
			}
			// At most 201 rows are combined into the bounds.
			if (i > 200)
			{
				break; // If lots and lots of rows... it ain't going nowhere.
			}
		}
		if (bounds != null && !bounds.isEmpty())
		{
			scrollRectIntoView(bounds, verticalOnly);
		}
	}

	/**
	 * Scrolls a range of rows into view.
	 * @param first the first row (if not a valid row index then nothing happens)
	 * @param last the last row
	 * @param verticalOnly <code>true</code> for vertical only scrolling, else <code>false</code>
	 */
	public void scrollRowsIntoView(int first, int last, boolean verticalOnly)
	{
		if (first >= 0 && first <= mModel.getRowCount() - 1)
		{
			int max = mModel.getRowCount() - 1;
			if (first != -1 && first <= max)
			{
				Rectangle bounds = getRowIndexBounds(first); 
				if (first != last)
				{
					bounds = Geometry.union(bounds, getRowIndexBounds(last));
				}
				scrollRectIntoView(bounds, verticalOnly);
			}
		}
	}

	/**
	 * Scrolls the selected rows into view.
	 */
	public void scrollSelectionIntoView(boolean verticalOnly)
	{
		int first = mModel.getFirstSelectedRowIndex();
		if (first >= 0 && first <= mModel.getRowCount() - 1)
		{
			scrollSelectionIntoViewInternal(verticalOnly);
		}
	}

	private void scrollSelectionIntoViewInternal(boolean verticalOnly)
	{
		StdSelection selection = mModel.getSelection();
		int first = selection.nextSelectedIndex(0);
		int max = mModel.getRowCount() - 1;
		if (first != -1 && first <= max)
		{
			Rectangle bounds = getRowIndexBounds(first); 
			// Finds the last selected row within the row count and scrolls the span from the first
			// selected row to it.
			for (int val = first, tmp; val != -1 && val <= max; )
			{
				tmp = val;
				val = selection.nextSelectedIndex(val + 1);
				if (val == -1 || val > max)
				{
					if (first != tmp)
					{
						Rectangle r = getRowIndexBounds(tmp); 
						bounds = Geometry.union(bounds, r);
					}
					scrollRectIntoView(bounds, verticalOnly);
					break;
				}
			}
		}
	}

	private void scrollMoreUp()
	{
		StdSelection selection = mModel.getSelection();
		if (!selection.isEmpty())
		{
			Rectangle bounds;
			int first = overRowIndex(toVirtual(getClientArea()).y);

			TIntArrayList list = new TIntArrayList();
			for (int index = -1; ;)
			{
				index = selection.nextSelectedIndex(index + 1);
				if (index != -1 && index < first)
				{
					list.add(index);
				}
				else
				{
					break;
				}
			}

			// Compute how many rows can be seen on the screen. Then work
			// backwards from the last row searching for a gap. Once found, then
			// scroll into view all the rows starting with the row after the gap
			// found.
			//
			int max = getClientArea().height / (mModel.getRowHeight() + 1);
			int last = list.size() - 1;
			int rangeEnd = list.get(last--), rangeStart = rangeEnd;
			first = rangeStart;
			while (last >= 0)
			{
				first = list.get(last--);
				if (rangeEnd - first > max)
				{
					break;
				}
				rangeStart = first;
			}

			bounds = getRowIndexBounds(rangeStart);
			bounds = bounds.union(getRowIndexBounds(rangeEnd));
			scrollRectIntoView(bounds, true);
		}
	}
	
	private void scrollMoreDown()
	{
		StdSelection selection = mModel.getSelection();
		if (!selection.isEmpty())
		{
			Rectangle bounds = toVirtual(getClientArea());
			int max = getClientArea().height / (mModel.getRowHeight() + 1);
			// Starts at the first selected row below the bottom edge and extends to further
			// selected rows within one view height of it. With 20 rows per view and selections at
			// 50, 60 and 75, rows 50 to 60 are shown.
			int first = selection.nextSelectedIndex(overRowIndex(bounds.y + bounds.height) + 1);
			int last = first;
			int index = first;
			for (;;)
			{
				index = selection.nextSelectedIndex(index + 1);
				if (index != -1 && index - first <= max)
				{
					last = index;
				}
				else
				{
					bounds = getRowIndexBounds(first);
					bounds = bounds.union(getRowIndexBounds(last));
					scrollRectIntoView(bounds, true);
					break;
				}
			}
		}
	}

	/** @see OutlineModelListener#selectionWillChange(OutlineModel) */
	public void selectionWillChange(OutlineModel model)
	{
		repaintSelectionInternal();
	}

	/**
	 * Notifies that the selection has changed and updates the selection area to
	 * indicate transition to and from the previous and current selection.
	 * 
	 * @see OutlineModelListener#selectionDidChange(OutlineModel)
	 */
	public void selectionDidChange(OutlineModel model)
	{
		Rectangle bounds = repaintSelectionInternal();

		// No scrolling happens during drag-select, during a mouse click, or when the outline lacks
		// focus.
		if (!mDragSelectOK && !mNoScrollOnSelect && !bounds.isEmpty()
			&& CompositeUtils.isFocus(this))
		{
			// No scroll is needed if the rows at both the top and the bottom
			// of the view are selected.
			//
			boolean needScroll = true;

			// Samples the rows 5 pixels inside the top and bottom edges. If both are selected the
			// selection already fills the view, so it is not scrolled.
			Point where = new Point(0, 5), ans = toVirtual(where);
			StdSelection selection = model.getSelection();
			int row = overRowIndex(ans.y);
			if (row != -1 && selection.isSelected(row))
			{
				where.x = 0;
				where.y = getBounds().height - 5;
				where = toVirtual(where);
				row = overRowIndex(where.y);
				if (row != -1)
				{
					needScroll = !selection.isSelected(row);
				}
			}

			if (needScroll)
			{
				scrollRectIntoView(bounds, true);
			}
		}

		notifyOfSelectionChange();
	}

	/**
	 * Returns the config set by {@link #setDefaultConfig(String)}, or the
	 * result of {@link #getConfig()} cached on the first call.
	 * 
	 * @return the default config state
	 */
	public String getDefaultConfig()
	{
		if (mDefaultConfig == null)
		{
			mDefaultConfig = getConfig();
		}
		return mDefaultConfig;
	}

	/**
	 * Set the default config state returned by {@link #getDefaultConfig()}.
	 * 
	 * @param config
	 */
	public void setDefaultConfig(String config)
	{
		mDefaultConfig = config;
	}

	/**
	 * Get the current config of the outline.
	 * 
	 * @return the tokenized string of the setup of the columns of the display.
	 */
	public String getConfig()
	{
		StringBuilder buffer = new StringBuilder();
		int count = mModel.getColumnCount();
		// Format: the marker and the version with no separator, then the column count, then five
		// tab-separated fields per column: ID, visible, width, sort sequence and ascending. For
		// example, "OutlineConfig1\t1\t7\ttrue\t120\t0\ttrue". Changing the fields or their order
		// needs the version raised so applyConfig rejects older strings.
		buffer.append(CONFIG_MARKER);
		buffer.append(CONFIG_VERSION);
		buffer.append('\t');
		buffer.append(count);
		for (int i = 0; i < count; i++)
		{
			Column column = mModel.getColumnAtIndex(i);
			buffer.append('\t');
			buffer.append(column.getID());
			buffer.append('\t');
			buffer.append(column.isVisible());
			buffer.append('\t');
			buffer.append(column.getWidth());
			buffer.append('\t');
			buffer.append(column.getSortSequence());
			buffer.append('\t');
			buffer.append(column.isSortAscending());
		}
		return buffer.toString();
	}

	/**
	 * Apply to the outline the config state passed.
	 * 
	 * @param config the tokenized string of the setup of the columns of the
	 * display.
	 * @param sortOnly if <code>true</code>, only the order and sort are
	 * applied, visibilities and widths are left as is
	 * @param forcePreferredWidth set all column widths to their preferred width
	 */
	public void applyConfig(String config, boolean sortOnly, boolean forcePreferredWidth)
	{
		if (config != null && config.startsWith(CONFIG_MARKER))
		{
			boolean needSort = false;
			boolean sortWasCleared = false;
			try
			{
				StringTokenizer tokenizer = new StringTokenizer(config, "\t"); //$NON-NLS-1$
				int version = NumberUtils.getNonLocalizedInteger(tokenizer
					.nextToken().substring(CONFIG_MARKER.length()), 0);
				if (version == CONFIG_VERSION)
				{
					int count = NumberUtils.getNonLocalizedInteger(tokenizer
						.nextToken(), 0);
					needSort = false;
					// The sort is cleared without notifying. Listeners then hear either one sort
					// or one sort-cleared.
					sortWasCleared = mModel.clearSortWithoutNotify();
					// Each column named in the string is moved to position i in the order given.
					// Exactly five tokens must be consumed per column even when values are
					// skipped. An unknown ID or a short string ends the loop by exception, and
					// columns moved before that keep their new positions.
					for (int i = 0; i < count; i++)
					{
						Column column = mModel.getColumnWithID(NumberUtils
							.getNonLocalizedInteger(tokenizer.nextToken(), 0));
						if (column == null)
						{
							throw new Exception();
						}
						
						mModel.removeColumn(column);
						mModel.addColumn(i, column);
						if (sortOnly)
						{
							tokenizer.nextToken();
							tokenizer.nextToken();
						}
						else
						{
							column.setVisible(NumberUtils.getBoolean(tokenizer
								.nextToken()));
							if (forcePreferredWidth)
							{
								tokenizer.nextToken();
								column.setPreferredWidth(0);
								column.setWidth(column.getPreferredWidth(this));
							}
							else
							{
								column.setWidth(NumberUtils.getNonLocalizedInteger(tokenizer
									.nextToken(), column.getWidth()));
							}
						}
						column.setSortCriteria(NumberUtils
							.getNonLocalizedInteger(tokenizer.nextToken(), -1), 
							NumberUtils.getBoolean(tokenizer.nextToken()));
						if (column.getSortSequence() != -1)
						{
							needSort = true;
						}
					}
					if (needSort)
					{
						mModel.sort();
					}
					else if (sortWasCleared)
					{
						mModel.notifyOfSortCleared();
					}
					
					lazyAdjust();
				}
			}
			catch (Exception e)
			{
				// Ignore a config that can't be understood, but bring sort and layout up to date.
				if (needSort)
				{
					mModel.sort();
				}
				else if (sortWasCleared)
				{
					mModel.notifyOfSortCleared();
				}
				lazyAdjust();
			}
		}
	}

	public void addOutlineListener(OutlineListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void removeOutlineListener(OutlineListener listener)
	{
		mListeners.remove(listener);
	}

	private OutlineListener[] getCurrentOutlineListeners()
	{
		// A snapshot, so listeners can add or remove listeners while being notified.
		return mListeners.toArray(new OutlineListener[0]);
	}

	private void notifyOfOpenSelectionRequest()
	{
		for (OutlineListener listener : getCurrentOutlineListeners())
		{
			listener.openSelectionRequested(this);
		}
	}

	private void notifyOfDeleteSelectionRequest()
	{
		for (OutlineListener listener : getCurrentOutlineListeners())
		{
			listener.deleteSelectionRequested(this);
		}
	}

	/**
	 * Call to notifying observers that something in a selected area changed.
	 * Clients can update their consumers.
	 */
	public void notifyOfSelectionChange()
	{
		for (OutlineListener listener : getCurrentOutlineListeners())
		{
			listener.selectionChanged(this);
		}
		if (!mSelectionListeners.isEmpty())
		{
			SelectionChangedEvent event =
				new SelectionChangedEvent(this, getSelection());
			List<ISelectionChangedListener> listeners
				= new ArrayList<ISelectionChangedListener>(mSelectionListeners);
			for (ISelectionChangedListener listener : listeners)
			{
				listener.selectionChanged(event);
			}
		}
	}

	/**
	 * @see ISelectionProvider#addSelectionChangedListener(ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		mSelectionListeners.add(listener);
	}

	/**
	 * @see ISelectionProvider#removeSelectionChangedListener(ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		mSelectionListeners.remove(listener);
	}

	/**
	 * @return a read-only copy of the current row selection
	 */
	@Override
	public IStructuredSelection getSelection()
	{
		return new ReadOnlyStdSelection(mModel.getSelection());
	}

	/**
	 * @see ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection)
	{
		// Only selections of this widget's own read-only type are applied. Others are ignored.
		if (selection instanceof ReadOnlyStdSelection)
		{
			mModel.getSelection().select((ReadOnlyStdSelection)selection);
		}		
	}
	
	/** @see ThemeResponder#themeChanged() */
	public void themeChanged()
	{
		lazyAdjust();
	}

	/** Convenience method that re-draws the entire contents of this table. */
	public void redrawAll()
	{
		SafeRedraw.exec(this);
		redrawHeader();
	}

	/**
	 * Convenience method that re-draws the header without re-drawing the entire
	 * contents of this table
	 */
	public void redrawHeader()
	{
		if (mHeader != null)
		{
			SafeRedraw.exec(mHeader);
		}
	}

	/** @see DragSourceListener#dragStart(DragSourceEvent) */
	public void dragStart(DragSourceEvent event)
	{
		// A drag begins only in normal mouse state, and only from a row selected before the press
		// or when drag-select is off. Otherwise the drag gesture is left to drag-select.
		if (mMouseHandlingState == MouseState.NORMAL
			&& (mWasSelectedBeforeDrag || !mPermitDragSelect))
		{
			mIgnoreMouse = true;
			disableMouseTracking(); // otherwise it interferes with drag-and-drop.
			event.doit = true;
		}
		else
		{
			event.doit = false;
		}
	}

	/** @see DragSourceListener#dragSetData(DragSourceEvent) */
	public void dragSetData(DragSourceEvent event)
	{
		if (TextTransfer.getInstance().isSupportedType(event.dataType))
		{
			String text = getSelectionAsText();
			if (text != null && !text.isEmpty())
			{
				event.data = text;
				return;
			}
		}
		// With no text to offer, the transfer is refused.
		event.doit = false;
	}

	/** @see DragSourceListener#dragFinished(DragSourceEvent) */
	public void dragFinished(DragSourceEvent event)
	{
		// Resets click and drag state, since a drag replaces the normal mouse-up.
		handleMouseUp();
	}

	/**
	 * Get the currently selected rows as a series of tab-delimited values, one
	 * row per line.
	 * <p>
	 * For a single row, the cell strings are obtained by calling
	 * {@link Row#getDataAsText} for each visible column.
	 * 
	 * @return a single row as tab-delimited values, or multiple rows where each
	 * is delimited by the platform-specific line delimiter, all based on the
	 * result of {@link Row#getDataAsText(Column)}. Returns an empty string
	 * if there is no selection.
	 */
	public String getSelectionAsText()
	{
		String lineSeperator = System.getProperty("line.separator"); //$NON-NLS-1$
		List<Column> columns = mModel.getColumns();
		StringBuilder buffer = new StringBuilder();

		for (Row row : mModel.getSelectionAsList(false))
		{
			boolean needTab = false;
			for (Column column : columns)
			{
				if (column.isVisible())
				{
					if (needTab)
					{
						buffer.append('\t');
					}
					else
					{
						needTab = true;
					}
					String text = row.getDataAsText(column);
					if (text != null)
					{
						buffer.append(text);
					}
				}
			}
			// Every row, including the last, ends with a line separator, and an empty selection
			// gives an empty string. A null cell text leaves an empty field between the tabs.
			buffer.append(lineSeperator);
		}

		return buffer.toString();
	}

	/**
	 * Clear the current drop target of the drag row insertion marker.
	 */
	public void clearInsertionMarker()
	{
		Row row = mDropParentRow;
		int index = mDropChildInsertIndex;
		mDropParentRow = null;
		mDropChildInsertIndex = -1;
		if (index != -1)
		{
			redrawVirtual(getDragRowInsertionMarkerBounds(row, index));
		}
	}
	
	/**
	 * Set current drop target for drawing a drag row insertion marker.
	 * 
	 * @param parentRow
	 * @param childIndex -1 for no marker
	 */
	public void setInsertionMarker(Row parentRow, int childIndex)
	{
		Row row = mDropParentRow;
		int index = mDropChildInsertIndex;
		mDropParentRow = parentRow;
		mDropChildInsertIndex = childIndex;
		if (index != -1)
		{
			redrawVirtual(getDragRowInsertionMarkerBounds(row, index));
		}
		if (mDropChildInsertIndex != -1)
		{
			redrawVirtual(getDragRowInsertionMarkerBounds(mDropParentRow, mDropChildInsertIndex));
		}
	}
	
	private void drawDragRowInsertionMarker(
		OriginGraphics gc, 
		Row parent, 
		int insertAtIndex)
	{
		Rectangle bounds = getDragRowInsertionMarkerBounds(parent, insertAtIndex);
		gc.setForeground(Colors.getSystemRed());

		int x1 = bounds.x;
		int x2 = x1 + bounds.width;
		int y1 = (bounds.y + (bounds.height / 2)) - 1;
		for (int i = 0; i < 3; i++)
		{
			gc.drawLine(x1, y1, x2, y1);
			y1++;
		}

		gc.setForeground(Colors.getSystemDarkRed());
		x1 = getDragRowInsertionMarkerIndent(parent, insertAtIndex);
		y1 = bounds.y;
		int y2 = y1 + bounds.height;
		// The triangle is height / 2 + 1 columns wide, so 6 for the 11-pixel band. The yellow fill
		// is inset one pixel to the right and two from the top and bottom.
		int max = bounds.height / 2 + 1;
		for (int i = 0; i < max; i++)
		{
			gc.drawLine(x1 + i, y1 + i, x1 + i, y2 - (1 + i));
		}
		x1++;
		y1 += 2;
		y2 -= 2;
		max -= 2;

		gc.setForeground(Colors.getSystemYellow());
		for (int i = 0; i < max; i++)
		{
			gc.drawLine(x1 + i, y1 + i, x1 + i, y2 - (1 + i));
		}
	}

	private Rectangle getDragRowInsertionMarkerBounds(Row parent, int insertAtIndex)
	{
		Rectangle bounds;
		int rowCount = mModel.getRowCount();

		// The marker band is 11 pixels tall, centred on the boundary above the insertion row. It
		// moves up one pixel onto the divider except at row 0. An index past the last row puts it
		// below the final row.
		if (insertAtIndex < 0 || rowCount == 0)
		{
			bounds = new Rectangle(0, 0, 0, 0);
		}
		else
		{
			int insertAt = getAbsoluteInsertionIndex(parent, insertAtIndex);
			if (insertAt < rowCount)
			{
				bounds = getRowBounds(mModel.getRowAtIndex(insertAt));
				if (insertAt != 0)
				{
					bounds.y--;
				}
			}
			else
			{
				bounds = getRowBounds(mModel.getRowAtIndex(rowCount - 1));
				bounds.y += bounds.height;
			}
		}

		bounds.y -= 5;
		bounds.height = 11;
		return bounds;
	}

	private Column getPrimaryColumn()
	{
		// Falls back to the first column when no column is primary. The model is assumed to have
		// at least one column.
		Column primary = mModel.getColumns().get(0);
		if (!primary.isPrimary())
		{
			for (Column column : mModel.getColumns())
			{
				if (column.isPrimary())
				{
					primary = column;
					break;
				}
			}
		}
		return primary;
	}
	
	private int getDragRowInsertionMarkerIndent(Row parent, int insertAtIndex)
	{
		if (mModel.showIndent())
		{
			int rowCount = mModel.getRowCount();
			if (insertAtIndex >= 0 && rowCount > 0)
			{
				Column primary = getPrimaryColumn();
				int indent = getColumnStart(primary);
				
				if (mModel.showOutline())
				{
					indent += mModel.getIndentWidth();
				}
				
				// The marker starts after the primary column's start, one outline indent, and one
				// indent per level of the new row's depth.
				if (parent != null)
				{
					indent += mModel.getIndentWidth() * (1 + parent.getDepth());
				}
				
				return indent;
			}
		}
		return 0;
	}

	private int getAbsoluteInsertionIndex(Row parent, int childInsertIndex)
	{
		int insertAt;
		
		// With no parent, the index is used as a row index and moved forward to the next top-level
		// row. A closed or childless parent inserts just after the parent. An index past the last
		// child inserts after that child and all of its descendants.
		if (parent == null)
		{
			// Advance to the next top-level row.
			int count = mModel.getRowCount();
			for (insertAt = childInsertIndex;
				insertAt < count && mModel.getRowAtIndex(insertAt).getParent() != null;
				insertAt++)
			{
				// Skip child rows.
			}
		}
		else if (parent.getChildCount() == 0 || !parent.isOpen())
		{
			insertAt = mModel.getIndexOfRow(parent) + 1;
		}
		else if (childInsertIndex < parent.getChildCount())
		{
			insertAt = mModel.getIndexOfRow(parent.getChild(childInsertIndex));
		}
		else
		{
			int i = parent.getChildCount() - 1;
			Row row = parent.getChild(i);
			
			// Advance past the last child and all of its descendents.
			int count = mModel.getRowCount();
			for (insertAt = mModel.getIndexOfRow(row) + 1;
				insertAt < count && mModel.getRowAtIndex(insertAt).isDescendentOf(row);
				insertAt++)
			{
				// Skip descendent rows.
			}
		}
		
		return insertAt;
	}

	/**
	 * See {@link #setShowColumnLines(boolean)}.
	 * 
	 * @return whether to show the lines between the columns of the outline.
	 */
	public boolean showColumnLines()
	{
		return mShowColumnLines;
	}

	/** See {@link #showColumnLines()}. */
	public void setShowColumnLines(boolean show)
	{
		if (mShowColumnLines != show)
		{
			mShowColumnLines = show;
			redraw();
		}
	}

	/** See {@link #setPermitDragSelect(boolean)}. */
	public boolean isDragSelectedPermitted()
	{
		return mPermitDragSelect;
	}

	/**
	 * If <code>false</code>, it is not allowed to drag-select.
	 * 
	 * @param permit <code>true</code> to permit, <code>false</code> to forbid
	 */
	public void setPermitDragSelect(boolean permit)
	{
		mPermitDragSelect = permit;
	}

	/** See {@link #setAllowColumnResize(boolean)}. */
	public boolean isColumnResizeAllowed()
	{
		return mAllowColumnResize;
	}

	/**
	 * If <code>false</code>, the columns are not permitted to be resized.
	 * 
	 * @param allow <code>true</code> to permit, <code>false</code> to forbid
	 */
	public void setAllowColumnResize(boolean allow)
	{
		mAllowColumnResize = allow;
	}
}
