package com.belbelio.eclipse.toolkit.widget.bigtable;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CompositeUtils;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.Geometry;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.ScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import gnu.trove.TIntArrayList;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Implements the drawing for the big table. This implementation is not tied to
 * any particular model.
 */
public class BigTableScrollCanvas extends ScrollCanvas implements DragSourceListener {
    public static final int MARGIN = 2; // pixels on all sides of each entry
    public static final int DIVIDER_SLOP = 5; // allow this many pixels of movement around the dividers for click-drag resizing

    /**
     * This is the sign bit. It is ORed into the state mask for double clicks, so a mask carrying
     * it is negative.
     */
    public static final int DOUBLE_CLICK_STATE = 0x80000000;

    public static final int MORE_H_MARGIN = 4;
    public static final int MORE_V_MARGIN = 0;
    public static final int MORE_OFFSET = 4;

    /**
     * Shared by all instances and set once by initialize.
     */
    private static Color DEFAULT_BACKGROUND;
    private static Color DEFAULT_FOREGROUND;
    public static Font DEFAULT_FONT;
    private static Color FROZEN_BACKGROUND; // if frozen, draw with this background

    private BigTable mTable;
    /**
     * Kept by computeSize until a call with changed true replaces it.
     */
    private volatile Point mCachedSize = null;

    int mRowHeight; // height of each row
    private int mCharWidth;
    int mPageIncrement = 0; // number of lines for a full page (PAGE_UP/DN)

    private StdSelection mPreservedSelection;
    private Rectangle mMoreUpArea = new Rectangle(0, 0, 0, 0);
    private Rectangle mMoreDownArea = new Rectangle(0, 0, 0, 0);

    private enum MouseState {
        NORMAL, MORE_UP, MORE_DOWN
    };

    private MouseState mMouseHandlingState = MouseState.NORMAL;
    private int mSelectOnMouseUp;
    private boolean mPermitDragSelect = true;
    private boolean mDragSelectOK;

    /** used to notice if they were clicking on an unselected item or not */
    private boolean mWasSelectedBeforeDrag;
    private int mInitialMouseY;
    private long mInitialMouseTime;
    private boolean mIgnoreMouse;
    private boolean mAllowColumnResize;
    private int mResizeColumn;

    /**
     * Create the Composite in the passed container.
     * 
     * @param parent parent
     */
    public BigTableScrollCanvas(Composite parent) {
        super(parent);
        addListener(SWT.KeyDown, this);
        addListener(SWT.FocusIn, this);
        addListener(SWT.FocusOut, this);
        addListener(SWT.MouseDown, this);
        addListener(SWT.MouseUp, this);
        addListener(SWT.MouseDoubleClick, this);
        addListener(SWT.MouseMove, this);
        addListener(SWT.MouseEnter, this);
        addListener(SWT.Dispose, this);
    }

    public void setTable(BigTable table) {
        mTable = table;

        updatePreferences();
    }

    public BigTable getTable() {
        return mTable;
    }

    @Override
    public void handleEvent(Event e) {
        super.handleEvent(e);

        switch (e.type) {
        case SWT.KeyDown:
            handleKeyDown(e);
            break;

        case SWT.MouseDown:
            // A press on an indicator only records the state, and the scroll happens on mouse up.
            // handleMouseDown is not called, so the selection is unchanged.
            if (mMoreUpArea.contains(e.x, e.y)) {
                mMouseHandlingState = MouseState.MORE_UP;
            } else if (mMoreDownArea.contains(e.x, e.y)) {
                mMouseHandlingState = MouseState.MORE_DOWN;
            } else {
                mMouseHandlingState = MouseState.NORMAL;
                handleMouseDown(toVirtual(new Point(e.x, e.y)), e.stateMask, e.button);
            }
            break;

        case SWT.MouseUp:
            switch (mMouseHandlingState) {
            case NORMAL:
                handleMouseUp();
                break;
            case MORE_UP:
                scrollMoreUp();
                break;
            case MORE_DOWN:
                scrollMoreDown();
                break;
            }
            break;

        case SWT.MouseDoubleClick:
            // Double clicks on an indicator are ignored.
            if (mMouseHandlingState == MouseState.NORMAL) {
                handleDoubleClick(toVirtual(new Point(e.x, e.y)), e.stateMask | DOUBLE_CLICK_STATE, e.button);
            }
            break;

        case SWT.MouseMove:
        case SWT.MouseEnter:
            handleMouseMove(toVirtual(new Point(e.x, e.y)), e.stateMask);
            break;

        case SWT.Dispose:
            mTable = null;
            mMoreUpArea = null;
            mMoreDownArea = null;
            mPreservedSelection = null;
            break;

        case SWT.FocusIn:
            // focus change -- selection colors depend on it
            repaintSelection();
            break;

        case SWT.FocusOut:
            // focus change -- selection colors depend on it
            repaintSelection();
            break;
        }
    }

    private void handleDoubleClick(Point fromVirtual, int stateMask, int button) {
        if (mIgnoreMouse) {
            return;
        }

        // if there was a down previously, that div would be in
        // mResizeColumn --
        if (mAllowColumnResize && mResizeColumn != -1) {
            return;
        }

        // Double-clicking is like a double enter -- if on the same
        // selected item, we want to open that item
        int row = overRowIndex(fromVirtual.y);
        if (row < 0) {
            return; // not over a row
        }
        overColumn(fromVirtual.x);
        // The first click of the pair selected the row, so only a row already selected is opened.
        // handleMouseUp then clears the drag and resize state.
        if (mTable != null && mTable.isRowSelected(row)) {
            mTable.openSelection();
            // this resets our states to not selecting
            // anything special
            handleMouseUp();
        }
    }

    protected void handleKeyDown(Event e) {
        int keyCode = e.keyCode;
        boolean doit = false;
        boolean shiftDown = (e.stateMask & SWT.SHIFT) != 0;

        if (mTable == null) {
            return;
        }

        switch (keyCode) {
        case SWT.CR:
        case SWT.KEYPAD_CR:
        case SWT.LF:
            if (mTable.hasSelection()) {
                mTable.openSelection();
            }
            break;

        case SWT.ARROW_DOWN:
            keyScroll(mTable.getStdSelection().selectDown(shiftDown, false));
            break;

        case SWT.ARROW_UP:
            keyScroll(mTable.getStdSelection().selectUp(shiftDown, false));
            break;

        case SWT.HOME:
            keyScroll(mTable.getStdSelection().selectToHome(shiftDown));
            break;

        case SWT.END:
            keyScroll(mTable.getStdSelection().selectToEnd(shiftDown));
            break;

        case SWT.PAGE_DOWN:
            // Example: a 200 pixel view with 16 pixel rows holds 12 rows, minus 2 gives 10. The
            // minimum of 1 covers very short views. mRowHeight must already be positive;
            // updatePreferences sets it.
            int amt = Math.max(1, getClientArea().height / mRowHeight - 2); // show at least 1 row, overoll by 1
            keyScroll(mTable.getStdSelection().selectToPageDown(amt, shiftDown));
            break;

        case SWT.PAGE_UP:
            amt = Math.max(1, getClientArea().height / mRowHeight - 2); // show at least 1 row, overoll by 1
            keyScroll(mTable.getStdSelection().selectToPageUp(amt, shiftDown));
            break;

        case SWT.DEL:
        case SWT.BS:
            if (mTable.hasSelection()) {
                mTable.deleteSelection();
            }
            break;

        default:
            doit = true;
            break;
        }

        // Handled keys set doit to false so SWT does not process them further. Other keys pass
        // through.
        e.doit = doit;
    }

    protected void keyScroll(int first) {
        // The selection methods return -1 when there is no row to show.
        if (first == -1) {
            return;
        }

        setFocus();
        scrollRectIntoView(getRowIndexBounds(first), true);
    }

    /**
     * Updates the selection -- easiest to just go through the list and
     * repaint everything
     */
    public void repaintSelection() {
        repaintSelectionInternal();
    }

    private Rectangle repaintSelectionInternal() {
        IBigTableModel model = getModel();
        if (mTable == null || model == null) {
            return null;
        }

        Rectangle clip = toVirtual(getClientArea());
        int clipY = clip.y;
        int clipHeight = clip.height;
        int clipBottom = clip.y + clipHeight;

        StdSelection list = mTable.getStdSelection();
        int i = list.firstSelectedIndex();
        clip.y = 0;
        clip.height = 0;
        Rectangle r = new Rectangle(clip.x, 0, clip.width, mRowHeight);
        for (; i != -1; i = list.nextSelectedIndex(i + 1)) {
            r.y = getRowIndexStart(i);
            if (r.y + r.height < clipY || r.y >= clipBottom) {
                // not in the clip area -- skip it!
            } else {
                redrawVirtual(r);
            }

            // track the total area it took to redraw -- if this is
            // much larger than the
            // area of the viewport, we may need to just do some full
            // redraws to repaint the
            // correct items
            clip = Geometry.union(clip, r);

            // Once past the bottom of the view, with the union taller than the view, the loop
            // stops so a large selection is not walked to its end.
            if (r.y > clipBottom && clip.height > clipHeight) {
                // we have looped, and the area has grown taller, we have redrawn more
                // than what is on our screen -- just break and
                // redraw a full paint
                break;
            }
        }

        // The indicator counts depend on the selection, so the indicators repaint with it.
        if (mMoreUpArea.width > 0) {
            redraw(mMoreUpArea.x, mMoreUpArea.y, mMoreUpArea.width, mMoreUpArea.height, false /* don't clear; we
                                                                                              * always fill in the
                                                                                              * whole area */);
        }
        if (mMoreDownArea.width > 0) {
            redraw(mMoreDownArea.x, mMoreDownArea.y, mMoreDownArea.width, mMoreDownArea.height, false /* don't clear;
                                                                                                        * we always fill
                                                                                                        * in the whole
                                                                                                        * area */);
        }

        return clip;
    }

    /**
     * The rectangle is converted in place and then back, so the caller's rectangle is in virtual
     * coordinates again afterwards.
     */
    private void redrawVirtual(Rectangle rect) {
        fromVirtual(rect);
        redraw(rect.x, rect.y, rect.width, rect.height, false /* don't clear; we always fill in the whole area */);
        toVirtual(rect);
    }

    private void handleMouseMove(Point fromVirtual, int stateMask) {
        // mouse handling is off while a drag is in progress
        if (mIgnoreMouse) {
            return;
        }

        IBigTableModel model = getModel();
        if (model == null) {
            return; // no way to do a mouse move!
        }

        // put down a marker -- drag to select anything!
        if (mDragSelectOK && (stateMask & SWT.CTRL) != SWT.CTRL) {
            // we're doing selection, not dragging
            if (mInitialMouseTime != 0) {
                // we're waiting -- if we have moved
                // too far or waited to long, we'll
                // go ahead and do this
                if (Math.abs(mInitialMouseY - fromVirtual.y) < 4
                    && System.currentTimeMillis() - mInitialMouseTime < 250) {
                    return;
                }
                mInitialMouseTime = 0;
            }

            // find out the previous location
            if (mPreservedSelection == null) {
                // start from the previous selection
                mPreservedSelection = new StdSelection(mTable.getStdSelection());
                // don't notify during this part
                mPreservedSelection.setNotify(false);
            }

            // whenever we are dragging, we take the old selection and
            // apply the mouse-over conditions
            StdSelection newSel = new StdSelection(mPreservedSelection);

            // if we didn't actually hit a row, clamp to the first row when
            // above the top and to the last row otherwise
            int line = overRowIndex(fromVirtual.y);
            if (line == -1) {
                line = fromVirtual.y < 0 ? 0 : model.getRows() - 1;
            }

            // now extend the selection to this line
            mSelectOnMouseUp = newSel.selectByMouse(line, 1);

            // now set that selection into the object, causing it to redraw
            mTable.getStdSelection().select(newSel);
        } else if (mAllowColumnResize && (mResizeColumn != -1 || overColumnDivider(fromVirtual.x) != -1)) {
            // over a divider or resizing -- leave the cursor alone
        } else {
            // not a drag, not a resize -- just mouse moves
            setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        }

        IBigTableColumn column = overColumn(fromVirtual.x);
        if (column != null) {

            int line = overRowIndex(fromVirtual.y);
            if (line >= 0) {
                IBigTableCellRenderer renderer = model.getRenderer(column, line);
                String newTT = renderer == null ? null
                                : TextFilter.filterForToolTip(renderer.getToolTipText(column, line));
                if (newTT == null) {
                    newTT = TextFilter.filterForToolTip(column.getToolTipText());
                }
                String curTT = getToolTipText();
                if (newTT == null ? curTT != null : false == newTT.equals(curTT)) {
                    setToolTipText(newTT);
                }
            }
        }
    }

    int overColumnDivider(int x) {
        IBigTableModel model = getModel();
        if (model == null) {
            return -1;
        }

        int pos = 0;

        List<IBigTableColumn> cols = model.getColumns();
        if (cols == null) {
            return -1;
        }

        int n = cols.size();
        for (int i = 0; i < n; i++) {
            IBigTableColumn col = cols.get(i);
            pos += col.getWidth();
            // The hit window is strictly inside DIVIDER_SLOP on either side of each right edge.
            // Example: widths 100 and 50 put dividers at 100 and 150, so x from 96 to 104 returns
            // 0. Where windows overlap for narrow columns, the lower index wins.
            if (x > pos - DIVIDER_SLOP && x < pos + DIVIDER_SLOP) {
                return i;
            }
        }

        return -1;
    }

    private void scrollMoreUp() {
        if (mTable == null) {
            return;
        }

        StdSelection list = mTable.getStdSelection();
        if (list.isEmpty()) {
            return;
        }

        // we're scrolling so that the items ABOVE the visible area are more visible
        Rectangle clip = toVirtual(getClientArea());

        // this is the top position -- display as many items as we
        // can
        int end = overRowIndex(clip.y);
        int topEntry = -1;
        TIntArrayList arr = new TIntArrayList();
        while (true) {
            topEntry = list.nextSelectedIndex(topEntry + 1); // starting at 0 here
            if (topEntry == -1 || topEntry >= end) {
                break;
            }
            arr.add(topEntry);
        }
        int rows = getClientArea().height / mRowHeight; // number
        // of rows
        // we
        // show
        topEntry = arr.size() - 1;
        // The collected indices are ascending, so the last one is the selected row nearest the top
        // of the view. Walking back keeps each earlier row while the span still fits in the view.
        // Example: 10 visible rows and selected rows 3, 12, 15 and 20 above the view give max 20;
        // 15 and 12 fit, but 3 is 17 away and stops the walk, so rows 12 to 20 are scrolled into
        // view.
        int max = arr.get(topEntry--);
        int min = max;
        end = min;
        for (int i = topEntry; i >= 0; i--) {
            end = arr.get(i);
            if (max - end > rows) {
                break;
            }
            min = end;
        }

        Rectangle minR = getRowIndexBounds(min);
        Rectangle maxR = getRowIndexBounds(max);

        Rectangle unionR = minR.union(maxR);
        scrollRectIntoView(unionR, true);
    }

    private void scrollMoreDown() {
        if (mTable == null) {
            return;
        }

        StdSelection list = mTable.getStdSelection();
        if (list.isEmpty()) {
            return;
        }

        // we're scrolling so that the items BELOW the visible area are more visible
        Rectangle clip = toVirtual(getClientArea());

        // now we want to find where the end of the selection is on
        // the screen, and scroll to
        // just off the bottom
        int rows = getClientArea().height / mRowHeight; // number
        // of rows we show
        int bottom = clip.y + clip.height;

        // now we need to know the overRow of this
        int bottomRow = overRowIndex(bottom);

        // and we need to seek past the end of this
        int top = list.nextSelectedIndex(bottomRow + 1); // this will be the top of the scroll now
        int bot = top;

        // now we'll just continue for a distance equal to the
        // rows
        int line = top;
        // Extends bot to each later selected row while it stays within one screen of top. Example:
        // 10 visible rows and selected rows 40, 45, 49 and 51 give bot 49, because 51 is 11 rows
        // from 40.
        while (true) {
            line = list.nextSelectedIndex(line + 1);
            if (line == -1) {
                break;
            }
            if (line - top > rows) {
                break;
            }

            // this will be the bottom if we finish
            bot = line;
        }

        // now we have the unioned lines of those items, can convert to coordinates
        Rectangle topR = getRowIndexBounds(top);
        Rectangle botR = getRowIndexBounds(bot);

        // any scrolling will make the lower item the bottom of the screen and scroll up; it will slide in.
        Rectangle unionR = topR.union(botR);
        scrollRectIntoView(unionR, true);
    }

    public Rectangle getRowIndexBounds(int i) {
        Rectangle r = toVirtual(getClientArea());
        r.y = getRowIndexStart(i);
        r.height = mRowHeight;
        return r;
    }

    public int getRowIndexStart(int i) {
        return i * mRowHeight;
    }

    private void handleMouseUp() {
        if (mTable == null) {
            return;
        }

        // disable drag mouse selection
        mDragSelectOK = false;
        mPreservedSelection = null;

        // This applies the selection deferred from mouse down. It is skipped after a drag-and-drop
        // (mIgnoreMouse) or during a column resize, so those gestures leave the selection alone.
        if (!mIgnoreMouse && mSelectOnMouseUp != -1) {
            if (!mAllowColumnResize || mResizeColumn == -1) {
                mTable.select(mSelectOnMouseUp, false);
                mSelectOnMouseUp = -1;
            }

        }

        // set ignoring mouse off, after a potential MOVE
        if (mIgnoreMouse) {
            enableMouseTracking();
        }
        mIgnoreMouse = false;
        mResizeColumn = -1;
    }

    private void handleMouseDown(Point fromVirtual, int stateMask, int button) {
        if (mTable == null) {
            return;
        }

        setFocus();
        mSelectOnMouseUp = -1; // start undefined

        IBigTableModel model = getModel();
        if (model == null) {
            return;
        }

        // The row under the press decides whether a later drag moves the selection (see dragStart)
        // or extends it.
        int line = overRowIndex(fromVirtual.y);
        // see if we're in the selection list
        mWasSelectedBeforeDrag = line >= 0 ? mTable.isRowSelected(line) : false;

        int method;
        int mLineHit = overRowIndex(fromVirtual.y);

        // Method bits: 1 for Shift, 2 for Ctrl with the left button.
        method = 0;
        if ((stateMask & SWT.SHIFT) != 0) {
            method |= 1;
        }
        if (button == 1 && (stateMask & SWT.CTRL) == SWT.CTRL) {
            method |= 2;
        }
        mSelectOnMouseUp = mTable.getStdSelection().selectByMouse(mLineHit, method);
        // Only a left-button press leaves a row pending for mouse up.
        if (button != 1) {
            mSelectOnMouseUp = -1;
        }

        // start up drag-selection from a widget-stable location (mSelectOnMouseUp is not fine enough grain)
        mDragSelectOK = mPermitDragSelect && button == 1;
        if (mDragSelectOK) {
            mInitialMouseY = fromVirtual.y;
            mInitialMouseTime = System.currentTimeMillis();
        }
    }

    private List<IBigTableColumn> getTableColumns() {
        if (mTable == null) {
            return null;
        }
        IBigTableModel model = mTable.getModel();
        if (model == null) {
            return null;
        }
        return model.getColumns();
    }

    private IBigTableModel getModel() {
        if (mTable == null) {
            return null;
        }
        return mTable.getModel();
    }

    public IBigTableColumn overColumn(int x) {
        List<IBigTableColumn> columns = getTableColumns();
        if (columns == null) {
            return null;
        }

        int pos = 0;
        int n = columns.size();
        for (int i = 0; i < n; i++) {
            IBigTableColumn col = columns.get(i);
            pos += col.getWidth();
            // The column whose right edge lies past x is returned. A negative x gives the first
            // column, and an x past the total width gives null.
            if (x < pos) {
                return col;
            }
        }
        return null;
    }

    public int overRowIndex(int y) {
        IBigTableModel model = getModel();
        if (model == null) {
            return -1;
        }

        // Example: 16 pixel rows and y 35 give row 2. A negative y, or one below the last row,
        // gives -1.
        if (y >= 0) {
            int which = y / mRowHeight;
            if (which < model.getRows()) {
                return which;
            }
        }

        return -1;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // The cached point is returned for any hints while changed is false. A model change in
        // rows or widths needs a call with changed true. The zero size returned without a model is
        // not cached.
        if (mCachedSize != null && changed == false) {
            return mCachedSize;
        }

        // else, we're caching this size if a model is currently set.
        // The model can reset the value with the changed flag

        IBigTableModel model = getModel();
        if (model == null) {
            return new Point(0, 0);
        }

        // Example: column widths 80 and 120 give 200. With 1000 rows of 16 pixels the height is
        // 16000.
        int x = wHint;
        if (x == SWT.DEFAULT) {
            x = 0;
            for (IBigTableColumn col : model.getColumns()) {
                x += col.getWidth();
            }
        }

        int y = hHint;
        if (hHint == SWT.DEFAULT) {
            int lines = model.getRows();
            y = lines * mRowHeight;
        }

        mCachedSize = new Point(x, y);
        return mCachedSize;
    }

    public void showLine(int lineTo) {
        IBigTableModel model = getModel();
        if (model == null) {
            return;
        }

        int max = model.getRows();
        if (lineTo >= 0 && lineTo < max) {
            // if we're already visible, we don't want to scroll just to align the SO
            Rectangle r = getClientArea();
            int first = toLineFromVSBSelection(getVerticalBar().getSelection());
            // Example: a 100 pixel view with 16 pixel rows and first line 10 gives last 15 and
            // pageSize 5.
            int last = r.height / mRowHeight + first - 1; // subtract off a line
            // because last can
            // show partially!
            int pageSize = last - first;
            if (lineTo < first) {
                // we need to scroll, but use a full
                // canvas vertically
                getVerticalBar().setSelection(toVSBSelectionFromLine(lineTo));
                redraw();
                adjustScrollBars();
            } else if (lineTo > last) {
                // scroll down, but use the percentage
                // down from the top that we know we
                // need
                getVerticalBar().setSelection(Math.max(lineTo * mRowHeight - pageSize * mRowHeight, 0));
                redraw();
                adjustScrollBars();
            }

            // don't need to scroll at all
            redraw();
        }
    }

    @Override
    protected void paintCanvas(OriginGraphics gc) {
        // The shared static colors and font are filled in lazily on first paint.
        initialize();

        Color bg = DEFAULT_BACKGROUND;
        if (mTable.isFrozen()) {
            bg = FROZEN_BACKGROUND;
        }

        // set up either the full page increment or the basic line, so that it gets set only once
        mPageIncrement = toLineFromVSBSelection(getVerticalBar().getPageIncrement());

        gc.setBackground(bg);
        gc.fillRectangle(toVirtual(getClientArea()));

        IBigTableModel model = getModel();
        if (model == null) {
            return;
        }

        List<IBigTableColumn> cols = model.getColumns();
        if (cols == null || cols.size() == 0) {
            return;
        }
        drawCells(gc, model, cols);
        drawDividers(gc, cols);
        drawMoreIndicators(gc);
    }

    private static void initialize() {
        if (DEFAULT_FONT == null) {
            DEFAULT_FONT = Fonts.getSource();
        }
        if (DEFAULT_BACKGROUND == null) {
            DEFAULT_BACKGROUND = Colors.getSystemWhite();
        }
        if (DEFAULT_FOREGROUND == null) {
            DEFAULT_FOREGROUND = Colors.getSystemBlack();
        }
        if (FROZEN_BACKGROUND == null) {
            FROZEN_BACKGROUND = Colors.getFrozenBackground();
        }
    }

    private void drawCells(OriginGraphics gc, IBigTableModel model, List<IBigTableColumn> cols) {

        Rectangle oldClip = gc.getClipping();

        if (mTable == null) {
            return; // no way to draw a table which isn't our friend
        }

        boolean active = CompositeUtils.isFocus(this);

        Rectangle clientArea = toVirtual(getClientArea());
        // Example: a view at y 40 and 100 pixels high with 16 pixel rows gives top 2 and 7 lines
        // (6 whole plus one partial), capped at the rows remaining. y snaps down to 32, the start
        // of row 2.
        int top = Math.max(toLineFromVSBSelection(clientArea.y), 0);
        int lines = Math.min(toLineFromVSBSelection(clientArea.height) + 1, model.getRows() - top); // plus one to
        // account for
        // partial
        // selections
        int y = clientArea.y - (clientArea.y % mRowHeight);
        if (y < 0) {
            y = 0;
        }

        // we just want to get these once, if possible, for complete color consistency
        Color defaultFG = DEFAULT_FOREGROUND;
        Color defaultBG = DEFAULT_BACKGROUND;
        if (mTable.isFrozen()) {
            defaultBG = FROZEN_BACKGROUND;
        }

        for (int line = 0; line < lines; line++) {
            int lineIn = top + line;

            int offsetX = 0;
            for (int ln = 0; ln < cols.size(); ln++) {
                Color bg = defaultBG;
                Color fg = defaultFG;
                Font f = DEFAULT_FONT;

                // erase the old rect
                gc.setBackground(bg);
                gc.setForeground(fg);

                // if this is selected, draw the line and skip all color
                // manipulations
                boolean marked = mTable.isRowSelected(lineIn);

                IBigTableColumn col = cols.get(ln);
                int cellWidth = col.getWidth();

                // erase to this rect, if required (save per-cell traffic)
                Rectangle outerCell = new Rectangle(offsetX, y, cellWidth, mRowHeight);

                // The per-cell clip keeps text that is too long from spilling into the next
                // column.
                gc.setClipping(outerCell);
                IBigTableCellRenderer renderer = model.getRenderer(col, lineIn);
                if (renderer != null) {
                    Color requestedFG = null;
                    if (renderer instanceof IBigTableTextCellRenderer) {
                        requestedFG = ((IBigTableTextCellRenderer) renderer).getForeground(col, lineIn);
                    }
                    // Selected rows ignore the renderer's background. The foreground is forced to
                    // white only while the widget has focus.
                    if (marked) {
                        bg = Colors.getSystemSelection(active);
                        if (active) {
                            fg = Colors.getSystemWhite();
                        } else if (requestedFG != null) {
                            fg = requestedFG;
                        }
                    } else {
                        Color requestedBG = renderer.getBackground(col, lineIn);
                        if (requestedBG != null) {
                            bg = requestedBG;
                        }
                        if (requestedFG != null) {
                            fg = requestedFG;
                        }
                    }

                    if (renderer instanceof IBigTableTextCellRenderer) {

                        IBigTableTextCellRenderer textRenderer = (IBigTableTextCellRenderer) renderer;

                        Font f2 = textRenderer.getFont(col, lineIn);
                        if (f2 != null) {
                            f = f2;
                        }

                        String text = textRenderer.getText(col, lineIn);

                        gc.setFont(f);

                        // paintCanvas already filled the view with the default background, so only
                        // a different background needs a fill.
                        if (bg != defaultBG) {
                            gc.setBackground(bg);
                            gc.fillRectangle(outerCell);
                        }

                        if (text != null) {
                            // if there is any text to draw, we will draw it within this rect
                            // because we are dealing with text in the paint function, we want to directly calculate
                            // the
                            // box height for it -- we will center it
                            Point textSize = TextMeasurer.getExtent(f, text);
                            gc.setForeground(fg);

                            // calculate offsets for horiz/vert orientation
                            int offX = 0;
                            int offY = 0;

                            switch (textRenderer.getVerticalOrientation(col, lineIn)) {
                            case SWT.BEGINNING:
                            case SWT.TOP: {
                                offY = MARGIN;
                            }
                            break;
                            case SWT.BOTTOM:
                            case SWT.END: {
                                offY = mRowHeight - textSize.y - MARGIN;
                                if (offY < 1) {
                                    offY = 1;
                                }
                            }
                            break;
                            case SWT.CENTER:
                            default: {
                                // Example: 16 pixel rows and 13 pixel text give an offset of 1.
                                offY = (mRowHeight - textSize.y) / 2;
                            }
                            break;
                            }
                            switch (textRenderer.getHorizontalOrientation(col, lineIn)) {
                            case SWT.BEGINNING:
                            case SWT.LEFT: {
                                offX = MARGIN;
                            }
                            break;
                            case SWT.CENTER:
                            default: {
                                offX = (cellWidth - textSize.x) / 2;
                            }
                            break;
                            case SWT.RIGHT:
                            case SWT.END: {
                                // Example: a 100 pixel cell and 40 pixel text give 58. The minimum
                                // is 1.
                                offX = cellWidth - textSize.x - MARGIN;
                                if (offX < 1) {
                                    offX = 1;
                                }
                            }
                            break;
                            }

                            // Text wider or taller than the cell gives negative centering offsets.
                            // These are pinned to the cell's edge, and the clip cuts off the rest.
                            if (offY < 0) {
                                offY = 0;
                            }
                            if (offX < 0) {
                                offX = 0;
                            }
                            gc.drawString(text, offsetX + offX, y + offY, true);
                        }
                    } else if (renderer instanceof IBigTableGraphicsCellRenderer) {

                        IBigTableGraphicsCellRenderer graphicsRenderer = (IBigTableGraphicsCellRenderer) renderer;

                        gc.setBackground(bg);
                        gc.setForeground(fg);

                        if (bg != defaultBG) {
                            gc.fillRectangle(outerCell);
                        }

                        // the +1 avoids drawing the divider
                        Rectangle innerCell = new Rectangle(outerCell.x + 1, // +1 allows for the divider to be drawn
                                                                             // on the left
                                                            outerCell.y, outerCell.width - 2, // -2 allows for the
                                                                                              // divider to be drawn
                                                                                              // on the right side
                                                            outerCell.height - 1 // -1 allows the divider to be drawn
                                                                                 // on the bottom
                        );

                        // we want the graphics object for the draw to be drawn within the panel's natural coordinates
                        Rectangle graphicsArea = new Rectangle(innerCell.x - gc.getOriginX(),
                                                               innerCell.y - gc.getOriginY(), innerCell.width,
                                                               innerCell.height);

                        gc.setClipping(innerCell);
                        graphicsRenderer.draw(gc.getGC(), graphicsArea, mTable, col, lineIn, marked, active);
                    }

                }

                offsetX += cellWidth;
            }

            y += mRowHeight;
        }

        // clean off the clipping region we ended at
        gc.setClipping(oldClip);
    }

    private void drawDividers(OriginGraphics gc, List<IBigTableColumn> cols) {
        Rectangle clientArea = toVirtual(getClientArea());
        int offsetX = 0;

        // Zero-width columns are skipped, so two dividers never land on the same x.
        for (int ln = 0; ln < cols.size() - 1; ln++) { // don't draw the last one -- it will touch the edge of the
                                                       // client area
            IBigTableColumn col = cols.get(ln);
            int w = col.getWidth();
            if (w > 0) {
                offsetX += w;

                // draw the divider between columns
                gc.setForeground(Colors.getSystemDivider());
                gc.drawLine(offsetX, clientArea.y, offsetX, clientArea.y);

                gc.setForeground(Colors.getOutlineDivider());
                gc.drawLine(offsetX, clientArea.y, offsetX, clientArea.y + clientArea.height);
            }
        }
    }

    private void drawMoreIndicators(OriginGraphics gc) {
        if (mTable == null) {
            return;
        }

        Rectangle vr = toVirtual(getClientArea());

        StdSelection list = mTable.getStdSelection();
        if (list.isEmpty()) {
            mMoreUpArea.width = 0;
            mMoreDownArea.width = 0;
            return;
        }

        int i = overRowIndex(vr.y);
        // These count the selected rows above the first visible row and below the last visible
        // row. A zero width turns off hit-testing in handleEvent and redraw in
        // repaintSelectionInternal.
        int n = i > -1 ? list.getCountOfSelectedIndexesBefore(i) : 0;
        if (n > 0) {
            // we have selected rows above us -- draw the little indicator
            drawMore(gc.getGC(), true /* above */, n);
        } else {
            mMoreUpArea.width = 0;
        }

        i = overRowIndex(vr.y + vr.height);
        n = i > -1 ? list.getCountOfSelectedIndexesAfter(i) : 0;
        if (n > 0) {
            // we have selected rows below us -- draw the little indicator
            drawMore(gc.getGC(), false /* above */, n);
        } else {
            mMoreDownArea.width = 0;
        }
    }

    protected void drawMore(GC gc, boolean up, int amt) {
        Rectangle r = getClientArea();

        Image img = ToolkitPlugin.getImage(up ? "UpArrow.png" : "DownArrow.png");
        Rectangle imgr = img.getBounds();

        gc.setFont(Fonts.getSmall());
        String moreStr = MessageFormat.format(BigTableScrollCanvas_LS.MORE, NumberUtils.format(amt));
        Point moreStrSize = gc.stringExtent(moreStr);

        // Example: 50 pixel text and a 16 pixel image give 4+50+4+16+4 = 78, so x is 82 pixels
        // left of the right edge.
        int boxWidth = MORE_H_MARGIN + moreStrSize.x + MORE_H_MARGIN + imgr.width + MORE_H_MARGIN;
        int x = r.x + r.width - (boxWidth + MORE_OFFSET);
        int boxHeight = Math.max(imgr.height, moreStrSize.y) + MORE_V_MARGIN * 2;
        int y = up ? MORE_OFFSET : r.x + r.height - (boxHeight + MORE_OFFSET);

        if (up) {
            mMoreUpArea.x = x;
            mMoreUpArea.y = y;
            // drawRectangle covers one pixel more than the fill in each direction, so the hit area
            // grows by 1 to match.
            mMoreUpArea.width = boxWidth + 1; // take the line as well
            mMoreUpArea.height = boxHeight + 1;
        } else {
            mMoreDownArea.x = x;
            mMoreDownArea.y = y;
            mMoreDownArea.width = boxWidth + 1; // take the line as well
            mMoreDownArea.height = boxHeight + 1;
        }

        gc.setBackground(Colors.getSystemInfoBackground());
        gc.fillRectangle(x, y, boxWidth, boxHeight);
        gc.setForeground(Colors.getSystemBlack());
        gc.drawRectangle(x, y, boxWidth, boxHeight);

        gc.setForeground(Colors.getSystemInfoForeground());
        gc.drawString(moreStr, x + MORE_H_MARGIN, y + 1 + (boxHeight - moreStrSize.y) / 2, true);

        gc.drawImage(img, x + boxWidth - (imgr.width + MORE_H_MARGIN), y + (boxHeight - imgr.height) / 2);
    }

    /**
     * Set the scrolling increments to match our needs !
     */
    public void updatePreferences() {
        IBigTableModel model = getModel();
        if (model != null) {
            mCharWidth = model.getCharWidth();
            mRowHeight = model.getRowHeight();
        }

        Font f = Fonts.getSource();

        // When the model gives no size, the source font is measured instead. Both values must end
        // up positive, since mRowHeight is a divisor throughout. setTable calls this, so a table
        // must be set before painting or input.
        if (mCharWidth <= 0) {
            Point point = TextMeasurer.getExtent(f, "M");
            mCharWidth = point.x;
        }

        if (mRowHeight <= 0) {
            // I figure that if anything has a funky descender, there
            // will be an "y", "g", "p", or "j" in their sample string
            // we could use getFontMetrics(f).getHeight(), but this
            // ends up adding space between the rows
            Point point2 = TextMeasurer.getExtent(f, "My");
            mRowHeight = point2.y + 1;
        }

        adjustScrollIncrements(mCharWidth, mRowHeight);
    }

    public int getRowHeight() {
        return mRowHeight;
    }

    int getLineIndexAt(int y) {
        // see if we're over anything useful
        Point origin = toVirtual(new Point(0, 0));
        int off = y - origin.y; // subtract off my margin and header
        int line = toLineFromVSBSelection(off);
        if (line < 0) {
            return -1; // see if we're over the header (or above, for that
                       // matter)
        }
        int first = toLineFromVSBSelection(getVerticalBar().getSelection());
        line += first;

        IBigTableModel model = getModel();
        if (model != null && line < model.getRows()) {
            return line;
        }
        return -1;
    }

    int toVSBSelectionFromLine(int line) {
        return line * mRowHeight;
    }

    /**
     * Negative positions clamp to line 0. Example: 40 with 16 pixel rows gives line 2.
     */
    int toLineFromVSBSelection(int pos) {
        int line = pos;
        line /= mRowHeight;
        return line > 0 ? line : 0;
    }

    public void adjustScrollIncrements(int colWidth, int rowHeight) {
        getHorizontalBar().setIncrement(colWidth);
        getVerticalBar().setIncrement(rowHeight);
        adjustScrollBars();
    }

    public void updateFromModel() {
        adjustScrollBars(); // check our scroll bars (automatic drop the horizontal, if no longer needed)
        redraw();
    }

    public void dragStart(DragSourceEvent e) {
        // Drag-and-drop starts only from the normal mouse state, and only when the press landed on
        // a row that was already selected or drag selection is off. Otherwise mouse movement
        // extends the selection instead. Mouse handling stays off until handleMouseUp runs from
        // dragFinished.
        if (mMouseHandlingState == MouseState.NORMAL && (mWasSelectedBeforeDrag || !mPermitDragSelect)) {
            mIgnoreMouse = true;
            disableMouseTracking();
            e.doit = true;
        } else {
            e.doit = false;
        }
    }

    public void dragSetData(DragSourceEvent event) {
        // Only text transfer is offered. A null or empty selection text cancels the drag.
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            String dragSelection = mTable.getSelectionAsText();
            if (dragSelection == null || dragSelection.isEmpty()) {
                event.doit = false;
            } else {
                event.data = dragSelection;
            }
        } else {
            event.doit = false;
        }
    }

    public void dragFinished(DragSourceEvent e) {
        // get out of drag mode regardless of successful or not
        handleMouseUp();
    }

    public void scrollSelectionIntoView(StdSelection stdSelection, boolean verticalOnly) {
        IBigTableModel model = getModel();
        if (model == null) {
            return;
        }

        int i = stdSelection.firstSelectedIndex();
        // Scrolling happens only when the first selected row exists in the model.
        if (i >= 0 && i <= model.getRows() - 1) {
            scrollSelectionIntoViewInternal(stdSelection, verticalOnly);
        }
    }

    private void scrollSelectionIntoViewInternal(StdSelection sel, boolean verticalOnly) {
        IBigTableModel model = getModel();
        if (model == null) {
            return;
        }

        int first = sel.nextSelectedIndex(0);
        int max = model.getRows() - 1;
        if (first == -1 || first > max) {
            return;
        }

        // this will now have the group of lines which we would like to show on the screen -- to be friendly, we want to
        // make sure we can show them all!
        Rectangle firstRect = getRowIndexBounds(first);
        int last = first;

        int tmp = first;
        // This stops at the first selected index past the last row. The scrolled area spans the
        // first through the last selected row in range.
        while (true) {
            tmp = sel.nextSelectedIndex(last + 1);
            if (tmp == -1) {
                break;
            }
            if (tmp > max) {
                break;
            }

            last = tmp;
        }

        if (first == last) {
            // we just scroll to the one
        } else {
            Rectangle lastRect = getRowIndexBounds(last);
            firstRect = Geometry.union(firstRect, lastRect);
        }

        scrollRectIntoView(firstRect, verticalOnly);
    }
}
