/*
 * A sorted, owner-drawn list canvas that selects items by mouse, arrow and page keys, and
 * type-ahead search, and serves as a JFace selection provider. setData copies and sorts the items
 * with this class's own compare, builds an item-to-row map and measures rows from the provider's
 * null-datum title and image. handleEvent routes mouse and key events into a StdSelection, which
 * calls back selectionAboutToChange and selectionDidChange to repaint rows, scroll and notify
 * listeners. Typed characters build up a search buffer that stopSearch clears after other
 * selection actions.
 */
package com.belbelio.eclipse.toolkit.widget.list;

import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;
import com.belbelio.eclipse.toolkit.widget.AlternateFocus;
import com.belbelio.eclipse.toolkit.widget.AutoScroller;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Geometry;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.SafeRedraw;
import com.belbelio.eclipse.toolkit.widget.ScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelectionOwner;

import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class KeyboardLookupList<T> extends ScrollCanvas implements
		AlternateFocus, StdSelectionOwner, ISelectionProvider, Comparator<T>
{
	/**
	 * Keystrokes further apart than this start a new type-ahead search instead of extending the
	 * buffer.
	 */
	private static final long KEY_SEARCH_TIMEOUT = 1500; // milliseconds
	private static final int GAP = 2; // Around the image
	private StringBuilder mSearch = new StringBuilder();
	private ListenerList mSelectionChangedListeners = new ListenerList();
	private StdSelection mSelection;
	/**
	 * Snapshot taken at the first drag move so that each later move rebuilds the range from the
	 * same base; cleared on mouse up.
	 */
	private StdSelection mPreservedSelection;
	private KeyboardLookupListDataProvider<T> mDataProvider;
	private Comparator<String> mComparator;
	private int mWidth;
	private int mItemHeight;
	private int mTextHeight;
	/**
	 * Row the selection is reduced to on mouse up, or -1 for none; set from selectByMouse on press
	 * and during drags.
	 */
	private int mSelectOnMouseUp;
	private int mInitialMouseY;
	/**
	 * Press time used to ignore tiny early moves; 0 once the first real move has passed that
	 * check.
	 */
	private long mInitialMouseTime;
	private boolean mDragSelectOK;
	private List<T> mData;
	/**
	 * Built after sorting, so each item maps to its displayed row; setSelection uses it to turn
	 * objects into rows.
	 */
	private TObjectIntHashMap<Object> mMap; // data= index
	/**
	 * Event time of the last typed key, or 0 after stopSearch.
	 */
	private long mLastKey;

	public KeyboardLookupList(Composite parent, List<T> data,
			KeyboardLookupListDataProvider<T> dataProvider)
	{
		this(parent, data, dataProvider,
				NumericStringComparator.CASELESS_COMPARATOR);
	}

	public KeyboardLookupList(Composite parent, List<T> data,
			KeyboardLookupListDataProvider<T> dataProvider,
			Comparator<String> comparator)
	{
		super(parent);

		mComparator = comparator;
		mDataProvider = dataProvider;

		addListener(SWT.KeyDown, this);
		addListener(SWT.MouseDown, this);
		addListener(SWT.MouseMove, this);
		addListener(SWT.MouseUp, this);
		addListener(SWT.FocusIn, this);
		addListener(SWT.FocusOut, this);

		new AutoScroller(this);

		setData(data);
	}

	public void setData(List<T> data)
	{
		// A new StdSelection is created for the new count, so any previous selection is dropped.
		mData = new ArrayList<T>(data);
		int count = mData.size();
		mSelection = new StdSelection(this, count);
		Collections.sort(mData, this);
		// With equal items, put overwrites, so the later row index wins.
		mMap = new TObjectIntHashMap<Object>();
		for (int i = 0; i < count; i++)
			mMap.put(mData.get(i), i);
		determineSizes();
		adjustScrollBars();
		redraw();
	}

	public KeyboardLookupListDataProvider<T> getDataProvider()
	{
		return mDataProvider;
	}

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
			handleMouseDown(toVirtual(new Point(event.x, event.y)),
					event.stateMask, event.button);
			break;
		case SWT.MouseUp:
			handleMouseUp();
			break;
		case SWT.MouseMove:
			handleMouseMove(toVirtual(new Point(event.x, event.y)),
					event.stateMask);
			break;
		// Focus changes alter the selection colours, so selected rows and any alternate focus
		// parent are redrawn.
		case SWT.FocusIn:
		case SWT.FocusOut:
			repaintSelection();
			Composite altFocus = mDataProvider.getAlternateFocusParent();
			if (altFocus != null)
				SafeRedraw.exec(altFocus, true);
			break;
		}
	}

	private void handleMouseDown(Point where, int stateMask, int button)
	{
		setFocus();
		mSelectOnMouseUp = -1;
		// Bit 1 is set for shift and bit 2 for the command key with the primary button;
		// selectByMouse receives the combined bits.
		int method = 0;
		int rowIndexHit = overRowIndex(where.y);

		if ((stateMask & SWT.MOD2) != 0)
			method |= 1;

		if (button == 1
				&& (stateMask & Platform.getCommandKey()) != 0)
			method |= 2;

		mSelectOnMouseUp = mSelection.selectByMouse(rowIndexHit, method, true);
		stopSearch();

		// Only the primary button may defer a change to mouse up or start a drag selection.
		if (button != 1)
			mSelectOnMouseUp = -1;

		mDragSelectOK = (button == 1);

		if (mDragSelectOK)
		{
			mInitialMouseY = where.y;
			mInitialMouseTime = System.currentTimeMillis();
		}
	}

	private void handleMouseUp()
	{
		mDragSelectOK = false;
		mPreservedSelection = null;

		if (mSelectOnMouseUp != -1)
		{
			mSelection.deselect();
			mSelection.select(mSelectOnMouseUp, false);
			mSelectOnMouseUp = -1;
			stopSearch();
		}
	}

	private void stopSearch()
	{
		mLastKey = 0;
		mSearch.setLength(0);
	}

	private void handleMouseMove(Point where, int stateMask)
	{
		if (mDragSelectOK
				&& (stateMask & Platform.getCommandKey()) == 0)
		{
			// Ignore small, quick movements right after the press
			if (mInitialMouseTime != 0)
			{
				// For example, a 3-pixel move within 200 ms of the press is ignored; once either
				// limit is exceeded the time is zeroed and this check stops applying.
				if (Math.abs(mInitialMouseY - where.y) < 4
						&& System.currentTimeMillis() - mInitialMouseTime < 250)
					return;

				mInitialMouseTime = 0;
			}

			if (mPreservedSelection == null)
			{
				mPreservedSelection = new StdSelection(mSelection);
				mPreservedSelection.setNotify(false);
			}

			// Each move starts again from the snapshot and extends with bit 1 to the row under the
			// pointer.
			StdSelection newSel = new StdSelection(mPreservedSelection);
			int line = overRowIndex(where.y);

			// A pointer above the rows clamps to the first row, and one below them clamps to the
			// last.
			if (line == -1)
				line = where.y < 0 ? 0 : mData.size() - 1;

			mSelectOnMouseUp = newSel.selectByMouse(line, 1);
			mSelection.select(newSel);
			stopSearch();
		}
	}

	private void handleKeyDown(Event event)
	{
		boolean shiftDown = (event.stateMask & SWT.MOD2) != 0;

		switch (event.keyCode)
		{
		case SWT.ARROW_UP:
			keyScroll(mSelection.selectUp(shiftDown, false));
			stopSearch();
			break;
		case SWT.ARROW_DOWN:
			keyScroll(mSelection.selectDown(shiftDown, false));
			stopSearch();
			break;
		case SWT.PAGE_UP:
			// A page is the visible row count minus 2, at least 1; a 200-pixel area with 20-pixel
			// rows moves 8 rows.
			keyScroll(mSelection.selectToPageUp(Math.max(1,
					getClientArea().height / mItemHeight - 2), shiftDown));
			stopSearch();
			break;
		case SWT.PAGE_DOWN:
			keyScroll(mSelection.selectToPageDown(Math.max(1,
					getClientArea().height / mItemHeight - 2), shiftDown));
			stopSearch();
			break;
		case SWT.HOME:
			keyScroll(mSelection.selectToHome(shiftDown));
			stopSearch();
			break;
		case SWT.END:
			keyScroll(mSelection.selectToEnd(shiftDown));
			stopSearch();
			break;
		default:
		{
			char ch = event.character;

			// Keys without a character, such as modifier keys, leave the search untouched.
			if (ch == 0)
				break;

			if (ch < ' ')
				stopSearch();
			else
			{
				// event.time is masked to read it as an unsigned 32-bit millisecond count; keys at
				// 1000 and 3000 differ by 2000, more than 1500, so the buffer restarts with the
				// new character.
				long thisKey = event.time & 0xffffffffL;

				if (Math.abs(thisKey - mLastKey) > KEY_SEARCH_TIMEOUT)
					stopSearch();

				mLastKey = thisKey;
				mSearch.append(ch);
				String match = mSearch.toString();

				// Binary search the sorted titles for the typed text
				int low = 0, high = mData.size() - 1;
				boolean found = false;

				while (low <= high)
				{
					int mid = (low + high) >>> 1;
					int cmp = mComparator.compare(
							mDataProvider.getDataTitle(
									mData.get(mid), true), match);

					if (cmp < 0)
						low = mid + 1;
					else if (cmp > 0)
						high = mid - 1;
					else
					{
						mSelection.select(mid, false);
						found = true;
						break;
					}
				}

				// Without an exact match, low is the first row whose title sorts after the typed
				// text: typing "b" among "apple" and "banana" selects "banana". Text sorting after
				// every title leaves low equal to the size, so the selection is cleared.
				if (!found)
				{
					if (low < 0 || low >= mData.size())
						mSelection.deselect();
					else
						mSelection.select(low, false);
				}
			}

			break;
		}
		}

		// Cancels the key's default handling after this list has processed it.
		event.doit = false;
	}

	private void keyScroll(int scrollTo)
	{
		// A result of -1 gives no row to show, so neither focus nor scrolling changes.
		if (scrollTo != -1)
		{
			setFocus();
			scrollRectIntoView(getRowIndexBounds(scrollTo), true);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// The default width comes from determineSizes, and the default height fits every row.
		if (wHint == SWT.DEFAULT)
			wHint = mWidth;

		if (hHint == SWT.DEFAULT)
			hHint = mItemHeight * mData.size();

		return new Point(wHint, hHint);
	}

	private void determineSizes()
	{
		GC gc = new GC(this);
		// A null datum asks the provider for a sample title and image; a 100-pixel title and
		// 16-pixel image give a width of 100 + 20 + 16 + 4 = 140.
		Point size = gc.stringExtent(mDataProvider.getDataTitle(null, false));
		Rectangle bounds = mDataProvider.getDataImage(null).getBounds();
		mWidth = size.x + 20 + bounds.width + 4;
		mTextHeight = size.y;
		mItemHeight = Math.max(size.y, bounds.height);
		gc.dispose();
		getHorizontalBar().setIncrement(20);
		getVerticalBar().setIncrement(mItemHeight);
		adjustScrollBars();
	}

	@Override
	protected void paintCanvas(OriginGraphics gc)
	{
		boolean active = isFocusControl();
		Rectangle clipBounds = gc.getClipping();
		// If the clip's bottom lies past the rows, overRowIndex gives -1, so last becomes 0 and is
		// then reset to the item count.
		int last = overRowIndex(clipBounds.y + clipBounds.height - 1) + 1;
		int rowIndex = overRowIndex(clipBounds.y);
		Rectangle bounds = toVirtual(getClientArea());
		gc.setBackground(Colors.getSystemListBackground());
		gc.fillRectangle(bounds);

		if (last == 0)
			last = mData.size();

		// A clip starting below every row yields -1, leaving only the background fill.
		if (rowIndex > -1)
		{
			Rectangle rowBounds = new Rectangle(0, 0, mWidth, 0);

			for (; rowIndex < last; rowIndex++)
			{
				boolean rowSelected = mSelection.isSelected(rowIndex);
				rowBounds.y = rowIndex * mItemHeight;
				rowBounds.height = mItemHeight;
				Image image = mDataProvider.getDataImage(mData.get(rowIndex));
				Rectangle imageBounds = image.getBounds();

				if (rowSelected)
				{
					gc.setBackground(Colors.getSystemSelection(active));
					// The highlight starts one pixel right of the image so the icon keeps the
					// normal background; x is reset because rowBounds is reused for later rows.
					rowBounds.x = GAP + imageBounds.width + 1;
					gc.fillRectangle(rowBounds);
					rowBounds.x = 0;
					gc.setBackground(Colors.getSystemListBackground());
				}

				// Image and text are each centred vertically within the row height.
				gc.drawImage(image, GAP, rowBounds.y
						+ (mItemHeight - imageBounds.height) / 2);
				gc.setForeground(Colors.getSystemText(rowSelected && active));
				gc.drawString(mDataProvider.getDataTitle(
						mData.get(rowIndex), false),
						GAP + imageBounds.width + GAP,
						rowBounds.y + (mItemHeight - mTextHeight) / 2,
						true);
			}
		}
	}

	/**
	 * Maps a virtual y to its row, or -1 for negative y or a y past the last row; with 20-pixel
	 * rows, y = 45 gives row 2.
	 */
	public int overRowIndex(int y)
	{
		if (y >= 0)
		{
			int which = y / mItemHeight;

			if (which < mData.size())
				return which;
		}

		return -1;
	}

	public Rectangle getRowIndexBounds(int rowIndex)
	{
		// Only y and height are row-specific; x and width come from the client area.
		Rectangle bounds = getClientArea();
		bounds.y = rowIndex * mItemHeight;
		bounds.height = mItemHeight;
		return bounds;
	}

	@Override
	public ISelection getSelection()
	{
		if (mSelection.isEmpty())
			return StructuredSelection.EMPTY;

		List<Object> list = new ArrayList<Object>(mSelection.getCount());

		for (int i = mSelection.firstSelectedIndex(); i != -1; i
				= mSelection.nextSelectedIndex(i + 1))
			list.add(mData.get(i));

		return new StructuredSelection(list);
	}

	@Override
	public Object getSelectableObjectAtIndex(int index)
	{
		return mData.get(index);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		mSelectionChangedListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener)
	{
		mSelectionChangedListeners.remove(listener);
	}

	@Override
	public void selectionAboutToChange()
	{
		repaintSelection();
	}

	@Override
	public void selectionDidChange()
	{
		// Scrolling is skipped during a drag so the view does not jump to the selection while the
		// pointer moves.
		Rectangle bounds = repaintSelection();

		if (!bounds.isEmpty() && !mDragSelectOK)
			scrollRectIntoView(bounds, false);

		final SelectionChangedEvent fEvent = new SelectionChangedEvent(this,
				getSelection());

		for (final Object rawListener : mSelectionChangedListeners
				.getListeners())
		{
			final ISelectionChangedListener listener =
					(ISelectionChangedListener) rawListener;

			// SafeRunner handles an exception from one listener, so the remaining listeners are
			// still notified.
			SafeRunner.run(new SafeRunnable()
			{
				@Override
				public void run()
				{
					listener.selectionChanged(fEvent);
				}
			});
		}
	}

	public void selectAll()
	{
		mSelection.select();
		stopSearch();
	}

	@Override
	public void setSelection(ISelection selection)
	{
		// A non-structured selection or objects not in the list contribute no rows; an empty
		// result leaves the selection cleared.
		TIntHashSet set = new TIntHashSet();

		if (selection instanceof IStructuredSelection)
			for (Object obj : ((IStructuredSelection) selection).toArray())
				if (mMap.contains(obj))
					set.add(mMap.get(obj));

		mSelection.deselect();

		if (!set.isEmpty())
			mSelection.select(set.toArray(), false);
		
		stopSearch();
	}

	public Rectangle repaintSelection()
	{
		// Each selected row is redrawn across the visible width and folded into area with
		// Geometry.union; selectionDidChange scrolls to the result unless it is empty.
		Rectangle area = toVirtual(getClientArea());
		int index = mSelection.firstSelectedIndex();
		area.y = 0;
		area.height = 0;

		for (; index != -1; index = mSelection.nextSelectedIndex(index + 1))
		{
			Rectangle bounds = getRowIndexBounds(index);
			bounds.x = area.x;
			bounds.width = area.width;
			redrawVirtual(bounds);
			area = Geometry.union(area, bounds);
		}

		return area;
	}

	private void redrawVirtual(Rectangle bounds)
	{
		// redraw takes control coordinates, so the rectangle is converted in place and then back,
		// leaving the caller's rectangle in virtual coordinates.
		fromVirtual(bounds);
		redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
		toVirtual(bounds);
	}

	@Override
	public int compare(T o1, T o2)
	{
		return mComparator.compare(mDataProvider.getDataTitle(o1, true),
				mDataProvider.getDataTitle(o2, true));
	}

	@Override
	public Composite getAlternateFocusParent()
	{
		return mDataProvider.getAlternateFocusParent();
	}
}
