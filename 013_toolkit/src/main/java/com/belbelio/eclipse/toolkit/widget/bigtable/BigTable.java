/*
 * An abstract SWT composite that stacks a header canvas above a scrolling body canvas in a
 * one-column grid and draws rows from a pluggable IBigTableModel. The model supplies the columns,
 * the row count and the cell renderers. setModel and updateFromModel keep the row selection sized
 * to the model, re-measure auto-size columns and repaint both canvases. The StdSelection is
 * created with this table as its owner, and selectionDidChange refreshes action enablement,
 * repaints and notifies JFace selection listeners. Cut, copy, paste, delete and select-all reach
 * overridable hooks from workbench global actions, the context menu and the keyboard.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;
import com.belbelio.eclipse.toolkit.widget.selection.ReadOnlyStdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelectionOwner;

import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public abstract class BigTable extends Composite
                               implements ControlListener, 
                                          StdSelectionOwner, 
                                          ContextMenuContributor,
                                          ISelectionProvider,
                                          KeyListener {
	
	/** Default horizontal indent for the table */
	public static final int PAD = 4;

	/*
	 * Frozen flag.
	 */
	private boolean mFrozen;
	
	/**
	 * A set, so a listener registered twice is notified only once per change.
	 */
	private HashSet<ISelectionChangedListener> mSelectionListeners = new HashSet<ISelectionChangedListener>();

	//Table model
	IBigTableModel mModel;
	
	/**
	 * Both canvases are created in the constructor and given this table through setTable, so
	 * neither is null afterwards.
	 */
	BigTableHeaderCanvas mHeaderCanvas;
	BigTableScrollCanvas mScrollCanvas;
	
	/**
	 * Created with this table as owner. Its size is reset to the model's row count by setModel and
	 * updateFromModel.
	 */
	private StdSelection mSelection = new StdSelection(this);
	ContextMenu  mContextMenu;
	
	/**
	 * Like the four actions below, this acts on the table when either canvas has focus. Otherwise
	 * it applies the matching operation to a focused, undisposed Text control and ignores any
	 * other focus owner.
	 */
	final Action mCopyAction = new Action() {
		public void run() {
			if (tableHasFocus())
				copyToClipboard();
			else {
				Display display = getDisplay();
				if (display != null) {
					Control focus = display.getFocusControl();
					if (focus != null && !focus.isDisposed() && (focus instanceof Text))
						((Text) focus).copy();
				}
			}
		}
	};

	final Action mCutAction = new Action() {
		public void run() {
			if (tableHasFocus())
				cutToClipboard();
			else {
				Display display = getDisplay();
				if (display != null) {
					Control focus = display.getFocusControl();
					if (focus != null && !focus.isDisposed() && (focus instanceof Text)) {
						((Text) focus).cut();
					}
				}
			}
		}
	};

	final Action mPasteAction = new Action() {
		public void run() {
			if (tableHasFocus())
				clipboardPaste();
			else {
				Display display = getDisplay();
				if (display != null) {
					Control focus = display.getFocusControl();
					if (focus != null && !focus.isDisposed() && (focus instanceof Text)) {
						((Text) focus).paste();
					}
				}
			}
		}
	};

	final Action mDeleteAction = new Action() {
		public void run() {
			if (tableHasFocus())
				deleteSelection();
			else {
				Display display = getDisplay();
				if (display != null) {
					Control focus = display.getFocusControl();
					if (focus != null && !focus.isDisposed() && (focus instanceof Text)) {
						((Text) focus).clearSelection();
					}
				}
			}
		}
	};

	final Action mSelectAllAction = new Action() {
		public void run() {
			if (tableHasFocus())
				selectAll();
			else {
				Display display = getDisplay();
				if (display != null) {
					Control focus = display.getFocusControl();
					if (focus != null && !focus.isDisposed() && (focus instanceof Text)) {
						((Text) focus).selectAll();
					}
				}
			}
		}
	};

	/**
	 * The order matters: both canvases must exist before listeners, the context menu and drag
	 * support are attached to the body canvas.
	 */
	public BigTable(Composite parent, int style) {
		super(parent, style);
		
		//Set the main layout.
		setLayout(GridLayoutFactory.fillDefaults().equalWidth(true).spacing(0, 0).create());
		
		//Add the header canvas.
		mHeaderCanvas = new BigTableHeaderCanvas(this, SWT.NONE);
		mHeaderCanvas.setTable(this);
		mHeaderCanvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		//Now the scroll canvas.
		mScrollCanvas = new BigTableScrollCanvas(this);
		mScrollCanvas.setTable(this);
		mScrollCanvas.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		mScrollCanvas.setAutoHideScrollBars(true);
		mScrollCanvas.setBackground(Colors.getSystemWidgetBackground());
		mScrollCanvas.addControlListener(this);
		// Horizontal scrolling moves only the body, so the header is repainted on every scroll-bar
		// change to follow it.
		mScrollCanvas.getHorizontalBar().addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				mHeaderCanvas.redraw();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		//Add key listeners
		mHeaderCanvas.addKeyListener(this);
		// The same key handler serves both canvases, so navigation works whichever one holds
		// focus.
		mScrollCanvas.addKeyListener(this);
		
		//Context menu
		mContextMenu  = new ContextMenu(mScrollCanvas, this);
		mContextMenu.add(this);

		setupDragAndDropSupport();
		
		// Now set the selection to notify so we update the toolbar button
		// state as appropriate.
		mSelection.setNotify(true);
	}
	
	public BigTableScrollCanvas getScrollCanvas() {
		return mScrollCanvas;
	}
	
	protected void setupDragAndDropSupport() {
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// The body canvas is a copy-only drag source offering plain text, and the canvas itself
		// acts as the drag listener.
		DragSource source = new DragSource(mScrollCanvas, DND.DROP_COPY);
		source.setTransfer(types);
		source.addDragListener(mScrollCanvas);
	}

	public void addContextMenuContributor(ContextMenuContributor cmc) {
		mContextMenu.add(cmc);
	}

	public void hookGlobalActions(final IActionBars actionBars) {
		// Returns without doing anything if the body canvas is gone. Only focus on the body canvas
		// installs the handlers; focus on the header does not.
		if ((mScrollCanvas == null) || mScrollCanvas.isDisposed())
			return;

		mScrollCanvas.addFocusListener(new FocusListener() {
			// Clearing the handlers on focus loss keeps workbench cut, copy and paste commands
			// from reaching this table while another control is active.
			public void focusLost(FocusEvent e) {
				if (actionBars != null) {
					actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
					actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
					actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
					actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
					actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
					actionBars.updateActionBars();
				}
			}

			public void focusGained(FocusEvent e) {
				if (actionBars != null) {
					actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), mCutAction);
					actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), mCopyAction);
					actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), mPasteAction);
					actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), mDeleteAction);
					actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), mSelectAllAction);
					actionBars.updateActionBars();
				}
			}
		});
	}

	public void updateActionEnablement() {
		// With the base can* methods this enables all five actions. Subclasses change the result
		// by overriding them.
		mCutAction.setEnabled(canCutToClipboard());
		mCopyAction.setEnabled(canCopyToClipboard());
		mDeleteAction.setEnabled(canDeleteSelection());
		mPasteAction.setEnabled(canClipboardPaste());
		mSelectAllAction.setEnabled(canSelectAll());
	}
	
	/**
	 * Update the size of all columns controlled by the table so that they are wide enough to
	 * encompass the widest text value in any of their cells.
	 */
	public void autoUpdateColumnWidths() {
		// Each auto-size column starts from the width of its header text in the normal font, then
		// scans every model row and keeps the widest non-empty cell text. For example, a header 40
		// wide and a widest cell of 75 give setWidth(79). The cost grows with rows times auto-size
		// columns. BigTableColumn.setWidth also raises the result to the column minimum.
		if (mModel == null)
			return;
		for(IBigTableColumn col : mModel.getColumns())
		{
			if(col.isAutoSizeColumn()) {
				int w = TextMeasurer.getExtent(Fonts.getNormal(), col.getText()).x;
				for(int i = 0; i < mModel.getRows(); i++) {
					IBigTableCellRenderer r = mModel.getRenderer(col, i);
					// Cells use the body's default font unless a text renderer returns a non-null
					// font for that cell.
					Font f = BigTableScrollCanvas.DEFAULT_FONT;
					if(r instanceof IBigTableTextCellRenderer) {
						Font f2 = ((IBigTableTextCellRenderer) r).getFont(col, i);
						if(f2 != null) {
							f = f2;
						}
					}
					// A row with no renderer, or with null or empty text, leaves the running width
					// unchanged.
					String text = r == null ? null : r.getText(col, i);
					if(text != null && !text.isEmpty()) {
						int cellWidth = TextMeasurer.getExtent(f, text).x;
						if(cellWidth > w) {
							w = cellWidth;
						}
					}
				}
				col.setWidth(w + PAD);
			}
		}
	}
	
	public boolean setFocus() {
		if ((mScrollCanvas == null) || mScrollCanvas.isDisposed())
			return false;
		// Focus goes to the body canvas, which carries the key listener and the global-action
		// focus hooks.
		return mScrollCanvas.setFocus();
	}

	/**
	 * Returns the translation from screen to virtual coordinates
	 */
	Point getOrigin() {
		return mScrollCanvas.toVirtual(new Point(0,0));
	}
	
	public IBigTableModel getModel() {
		return mModel;
	}
	
	public void setModel(IBigTableModel model)
	{
		// The control-listener registration moves from the old model to the new one, so only the
		// current model hears body resize events.
		if(mModel != null) {
			mScrollCanvas.removeControlListener(mModel);
		}
		mModel = model;
		if(mModel != null) {
			mScrollCanvas.addControlListener(model);
			mSelection.setSize(model.getRows());
		}
		// Preferences are refreshed even for a null model. updateFromModel then repaints without
		// sizing any columns.
		mScrollCanvas.updatePreferences();
		mHeaderCanvas.updatePreferences();
		if(mModel != null) {
			// The bounds update is handed to UITask.callOnUIThread rather than run inline.
			UITask.callOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					mModel.updateBounds();
					
				}
			});
			
		}
		updateFromModel();
	}
	
	public void redraw() {
		// checkWidget throws SWTException if the table is disposed or the call is not on the UI
		// thread. The body is refreshed through updateFromModel rather than a plain redraw.
		checkWidget();
		if (!mHeaderCanvas.isDisposed()) {
			mHeaderCanvas.redraw();
		}
		if (!mScrollCanvas.isDisposed()) {
			mScrollCanvas.updateFromModel();
		}
	}
	
	public void dispose() {
		if(mModel != null) {
			removeControlListener(mModel);
		}
		super.dispose();
	}


	@Override
	public void controlMoved(ControlEvent e) {
		redraw();
	}

	@Override
	public void controlResized(ControlEvent e) {
		redraw();
	}

	public void redrawHeader() {
		if (mHeaderCanvas != null) {
			SafeRedraw.exec(mHeaderCanvas);
		}
	}

	public boolean isRowSelected(int row) {
		return mSelection.isSelected(row);
	}

	public void select(int row, boolean add) {
		mSelection.select(row, add);
	}

	/**
	 * A null array clears the whole selection and does not scroll.
	 */
	public void selectAndScrollIntoView(int[] indices) {
		// Select the range
		if(indices == null) {
			mSelection.deselect();
			return;
		}
		// Passing false replaces the current selection instead of adding to it, then scrolls so
		// the selection is visible.
		mSelection.select(indices, false);
		mScrollCanvas.scrollSelectionIntoView(mSelection, true);
	}

	@Override
	public Object getSelectableObjectAtIndex(int row) {
		//Not used here.
		return null;
	}

	@Override
	public void selectionAboutToChange() {
		//Not used here.
	}

	@Override
	public void selectionDidChange() {
		//Update the action enablement.
		updateActionEnablement();
		redraw();
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		// The listeners are iterated over an array copy, so a listener can add or remove itself
		// during notification. Each call to getSelection builds a new read-only wrapper.
		for (ISelectionChangedListener l : mSelectionListeners.toArray(new ISelectionChangedListener[0]))
			l.selectionChanged(event);
	}

	public void updateFromModel() {
		//Check state of things
		if (isDisposed())
			return;
		
		// Update the widths of the auto-sized columns.
		autoUpdateColumnWidths();

		//Manage the selection
		if(mModel != null) {
			mSelection.setSize(mModel.getRows());
		}
		redraw();
		
	}

	/**
	 * Does the table have a selection
	 */
	public boolean hasSelection() {
		return (mSelection != null) && !mSelection.isEmpty();
	}

	public void openSelection() {
		//Not implemented
	}

	public boolean canOpenSelection() {
		return true;
	}

	/**
	 * These are no-op defaults, yet the matching can* methods return true. As a result, the menu
	 * items and global actions stay enabled until a subclass overrides both methods.
	 */
	public void deleteSelection() {
		//Not implemented
	}

	public boolean canDeleteSelection() {
		return true;
	}

	protected void copyToClipboard() {
		//Not implemented
	}

	public boolean canCopyToClipboard() {
		return true;
	}

	protected void cutToClipboard() {
		//Not implemented
	}

	public boolean canCutToClipboard() {
		return true;
	}

	protected void clipboardPaste() {
		//Not implemented
	}

	public boolean canClipboardPaste() {
		return true;
	}

	protected void selectAll() {
		// Unlike the other defaults, select-all works here without a subclass, by acting on the
		// row selection directly.
		mSelection.select();
	}

	public boolean canSelectAll() {
		return true;
	}
	
	@Override
	public int getPriority() {
		return 0;
	}
	
	private Image getSharedImage(String id) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(id);
	}
	
	@Override
	public void prepareMenu(ContextMenu cm) {
		// Each item's enabled state is read from its can* method when the menu is built. Each item
		// uses the workbench command id that handleCommand later matches.
		Image cut = getSharedImage(ISharedImages.IMG_TOOL_CUT);
		Image copy = getSharedImage(ISharedImages.IMG_TOOL_COPY);
		Image paste = getSharedImage(ISharedImages.IMG_TOOL_PASTE);
		Image delete = getSharedImage(ISharedImages.IMG_TOOL_DELETE);

		MenuItem mi = cm.createMenuItem(this, BigTable_LS.MENU_CUT, cut, ActionFactory.CUT.getId(),
				canCutToClipboard());
		mi.setAccelerator(SWT.MOD1 | 'X');
		mi = cm.createMenuItem(this, BigTable_LS.MENU_COPY, copy, ActionFactory.COPY.getId(),
				canCopyToClipboard());
		mi.setAccelerator(SWT.MOD1 | 'C');
		mi = cm.createMenuItem(this, BigTable_LS.MENU_PASTE, paste, ActionFactory.PASTE.getId(),
				canClipboardPaste());
		mi.setAccelerator(SWT.MOD1 | 'V');
		cm.createSeparator();
		mi = cm.createMenuItem(this, BigTable_LS.MENU_DELETE, delete, ActionFactory.DELETE.getId(),
				canDeleteSelection());
		mi.setAccelerator(SWT.DEL);
		mi = cm.createMenuItem(this, BigTable_LS.MENU_SELECT_ALL, ActionFactory.SELECT_ALL.getId(),
				canSelectAll());
		mi.setAccelerator(SWT.MOD1 | 'A');		
	}

	@Override
	public void handleCommand(ContextMenu cm, MenuItem menuItem, String menuID, String commandID) {
		// Unlike the global actions, menu commands have no Text fallback, and unknown command ids
		// are ignored.
		if (commandID.equals(ActionFactory.SELECT_ALL.getId())) {
			selectAll();
		} else if (commandID.equals(ActionFactory.CUT.getId())) {
			cutToClipboard();
		} else if (commandID.equals(ActionFactory.COPY.getId())) {
			copyToClipboard();
		} else if (commandID.equals(ActionFactory.PASTE.getId())) {
			clipboardPaste();
		} else if (commandID.equals(ActionFactory.DELETE.getId())) {
			deleteSelection();
		}

	}
	
	@Override
	public void cleanup(ContextMenu cm) {
		//Not used here
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		mSelectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		mSelectionListeners.remove(listener);
	}


	StdSelection getStdSelection() {
		return mSelection;
	}
	
	@Override
	public IStructuredSelection getSelection() {
		// Each call returns a new read-only wrapper around the live selection.
		return new ReadOnlyStdSelection(mSelection);
	}

	@Override
	public void setSelection(ISelection selection) {
		// Only a ReadOnlyStdSelection is applied. Any other ISelection, including null, is
		// silently ignored.
		if (selection instanceof ReadOnlyStdSelection) {
			mSelection.select((ReadOnlyStdSelection) selection);
		}
	}

	public boolean isFrozen() {
		return mFrozen;
	}

	public void setFrozen(boolean frozen) {
		// This class only stores the flag and repaints. Anything frozen-specific is read through
		// isFrozen.
		mFrozen = frozen;
		redraw();
	}
	
	public abstract String getSelectionAsText();

	@Override
	public void keyPressed(KeyEvent event) {
		// Keys already consumed by an earlier listener are skipped. Every handled key, including a
		// Ctrl+Up or Ctrl+Down that finds nothing, is consumed by setting doit to false.
		if (!event.doit) return;
		if(mModel == null) {
			return;
		}

		event.doit = false;
		
		Rectangle bounds = getClientArea();
		int firstLine = mScrollCanvas.toLineFromVSBSelection(mScrollCanvas.getVerticalBar().getSelection());
		// The number of visible rows comes from the composite's client height. For example, a
		// height of 200 with rows 20 high and firstLine 30 gives lastLine 39 and pageSize 9.
		// PAGE_UP then targets 21, and PAGE_DOWN targets 48, capped at the last row.
		int lastLine = firstLine + bounds.height / mScrollCanvas.getRowHeight() - 1;
		int pageSize = lastLine - firstLine;
		int maxLine = mModel.getRows() - 1;
		int newTopRow;

		switch(event.keyCode) {
		case SWT.HOME:
			newTopRow = 0;
			break;

		case SWT.END:
			newTopRow = maxLine;
			break;
			
		case SWT.PAGE_UP:
			newTopRow = firstLine - pageSize;
			if (newTopRow < 0) newTopRow = 0;
			break;
		case SWT.PAGE_DOWN:
			newTopRow = lastLine + pageSize;
			if (newTopRow > maxLine) newTopRow = maxLine;
			break;
			
		case SWT.ARROW_UP:
			if((event.stateMask & SWT.CTRL) != 0) {
				// go to previous selection
				newTopRow = -1;
				// Ctrl+Up searches upward from the row above the first visible line for the
				// nearest selected row. If none is found, the method returns with nothing
				// scrolled.
				for(int i = firstLine - 1; i >= 0; i--) {
					if(mSelection.isSelected(i)) {
						newTopRow = i;
						break;
					}
				}
				if (newTopRow < 0) return;
			} else {
				// A plain Up targets the row above the first visible line. Because of the range
				// check at the end, pressing Up at row 0 gives -1 and does nothing.
				newTopRow = firstLine;	// start at partially viewed top line
				if (newTopRow == -1) newTopRow = maxLine;	// want to go to bottom anyway
				else newTopRow--;
			}
			break;
		case SWT.ARROW_DOWN:
			if((event.stateMask & SWT.CTRL) != 0) {
				// go to next selection
				newTopRow = -1;
				// Ctrl+Down searches below the last visible line for the nearest selected row.
				for(int i = lastLine + 1; i <= maxLine; i++) {
					if(mSelection.isSelected(i)) {
						newTopRow = i;
						break;
					}
				}
				if (newTopRow <= 0) return;
			} else {
				newTopRow = lastLine;	// start at partially viewed bottom line
				if (newTopRow == -1) newTopRow = 0;	// want to go to top anyway
				else newTopRow++;
			}
			break;
			
		case 'f':
			// Ctrl+F is taken only when Ctrl is the sole modifier. Any other 'f' keystroke is
			// passed on unconsumed.
			if(event.stateMask == SWT.CTRL)
			{
				search();
				return;
			}
			event.doit = true;
			return;
		default:
			// keyPressed hasn't been handled here; just exit
			event.doit = true;
			return;
		}

		// Targets outside 0..rows-1 are dropped. With an empty model even HOME gives 0, which
		// fails the check.
		if ((newTopRow >= 0) && (newTopRow <= mModel.getRows()-1)) {
			redraw();
			mScrollCanvas.showLine(newTopRow);
		}
	}

	/**
	 * This is an empty hook reached by Ctrl+F. A subclass supplies the actual search.
	 */
	public void search() {
		
		
	}



	@Override
	public void keyReleased(KeyEvent event) {
		//We don't handle this
	}
	
	/**
	 * Check to see if the Body or Header Canvases have the keyboard focus.
	 */
	public boolean tableHasFocus() {
		// Returns true when either canvas is undisposed and is the display's focus control.
		if (((mScrollCanvas.isDisposed()) || (!mScrollCanvas.isFocusControl()))
				&& ((mHeaderCanvas.isDisposed()) || (!mHeaderCanvas.isFocusControl())))
			return false;
		return true;
	}
	
	public Control getControl() {
		// Returns the same body canvas as getScrollCanvas. It also hosts the context menu and the
		// drag source.
		return mScrollCanvas;
	}
}
