package com.belbelio.eclipse.toolkit.widget.list;

import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.DirectScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.Geometry;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelectionOwner;

import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * <pre>
 * 
 * ItemList		
 *
 * A virtual list control.
 * It does the necessary computations for sizing, scrolling, etc.
 * Titles, images and indents come from a ListDataHandler.
 * 
 * Its features include:
 * - Standard selection features: shift and CMD key to extend selection
 * - Integrated horizontal and vertical scrollbars
 * - Automatic sizing
 * - Keyboard navigation, double-click and enter to open the selection
 * - Separate images by row
 * </pre>
 */
public class ItemList<T> extends DirectScrollCanvas implements MouseListener, MouseMoveListener, KeyListener, StdSelectionOwner, ISelectionProvider
	{
	private ListenerList mSelectionChangedListeners = new ListenerList();

	protected static final int HMARGIN = 2;

	private StdSelection mSelection;
	private StdSelection mPreservedSelection;

	private ListDataHandler<T> mDataHandler;

	private List<T> mData = new ArrayList<T> ();

	private int mWidth;
	private int mItemHeight;

	private int mImageWidth;

	private int mSelectOnMouseUp;
	private int mInitialMouseY;
	private long mInitialMouseTime;

	private boolean mDrawBorder;
	private boolean mDragSelectOK;

	/**
	 * Constructor.
	 * @param oParent the parent SWT widget of this ItemList.
	 * @param handler supplies titles, images and indents for the items.
	 * @param drawBorder whether a border is drawn around the list.
	 */
	public ItemList (Composite oParent, ListDataHandler<T> handler, boolean drawBorder)
		{
		super (oParent);

		mDataHandler = handler;

		mDrawBorder = drawBorder;

		mSelection = new StdSelection (this);

		addKeyListener (this);
		addMouseListener (this);
		addMouseMoveListener (this);

		determineSizes ();
		}

	/** Add a new item to the end of the list.
	 * @param data the item to add
	 */
	public void addData (T data)
		{
		mData.add (data);
		// The index passed is one past the new item, so no existing selected index is shifted.
		adjustForDataModification (mData.size (), 1);
		}

	public void addData (int index, T data)
		{
		mData.add (index, data);
		adjustForDataModification (index, 1);
		}

	/** Delete an item at a specified index.
	 */
	public void removeData (int index)
		{
		// The removed row must be deselected first. Otherwise the shift below would move its index
		// down by one and select the row above it.
		mSelection.setNotify (false);
		mSelection.deselect (index);
		mSelection.setNotify (true);
		mData.remove (index);
		adjustForDataModification (index, -1);
		}

	public void removeSelection ()
		{
		List<T> lst = new ArrayList<T> ();
		int nCount = mData.size ();
		for (int i = 0; i < nCount; i++)
			{
			if (!mSelection.isSelected (i))
				lst.add (mData.get (i));
			}

		mData = lst;
		// The selection is sized to the shorter list before it is cleared.
		mSelection.setSize (mData.size ());
		mSelection.deselect ();
		determineSizes ();
		}

	private void adjustForDataModification (int nInsertedAt, int nAdd)
		{
		// The selection is resized before shifted indices are reselected, so they fit the new item
		// count.
		mSelection.setSize (mData.size ());

		if (!mSelection.isEmpty ())
			{
			// Exact algorithm: adjust any indices after nInsertedAt

			int[] rgSelection = mSelection.getSelectedIndexes ();
			boolean fChanged = false;
			for (int i = 0; i < rgSelection.length; i++)
				{
				// Selected rows at or after the change point move by nAdd. For example, selection
				// {2, 5} with an insert at 3 becomes {2, 6}. With a removal at 3 it becomes {2,
				// 4}.
				if (rgSelection [i] >= nInsertedAt)
					{
					rgSelection [i] += nAdd;
					fChanged = true;
					}
				}

			// Do not notify the selection that it has changed, if it was really unchanged....

			if (fChanged)
				{
				mSelection.setNotify (false);
				mSelection.select (rgSelection, false);
				mSelection.setNotify (true);
				}
			}

		determineSizes ();
		}

	/** Replace the contents of the list with new data.
	 * @param lst items to show in the list.
	 */
	public void setData (List<T> lst)
		{
		mData.clear ();
		mData.addAll (lst);
		mSelection.deselect ();
		mSelection.setSize (mData.size ());

		determineSizes ();
		}

	/**
	 * Computes the preferred size of this <code>ItemList</code>
	 * @param wHint the hint for the width of this widget.
	 * @param hHint the hint for the height of this widget
	 * @param fChanged tells if the layout has changed
	 * @return a <code>Point</code> with the preferred size
	 */
	@Override
	public Point computeSize (int wHint, int hHint, boolean fChanged)
		{
		Point oSize = computeContentSize (wHint, hHint);

		Rectangle oTrim = computeTrim (0, 0, 0, 0);

		return new Point (oSize.x + oTrim.width, oSize.y + oTrim.height);
		}

	/**
	 * Actually computes the preferred size of the ItemList.
	 * @param wHint the the hint for the width of this widget.
	 * @param hHint the the hint for the height of this widget.
	 * @return a <code>Point</code> with the preferred size
	 */
	@Override
	protected Point computeContentSize (int wHint, int hHint)
		{
		// If hint is set to SWT.DEFAULT, use initial size

		if (wHint == SWT.DEFAULT)
			{
			wHint = mWidth;
			if (mDrawBorder)
				wHint++;
			}

		if (hHint == SWT.DEFAULT)
			{
			// With no hint, the height fits every row. The border adds one pixel for its top line,
			// and one pixel to the width for its left line.
			hHint = mItemHeight * mData.size ();
			if (mDrawBorder)
				hHint++;
			}

		return new Point (wHint, hHint);
		}

	protected int getIndent (T data)
		{
		return mDataHandler.getIndent (data);
		}

	/**
	 * determineSizes calculates the size of the table given the items in it.
	 * It must be called if the item images or other data change.
	 */
	private void determineSizes ()
		{
		Font oFont = getFont ();

		mWidth = 0;
		// Starting at 1 keeps the row height at least 3 after the margin, even for an empty list,
		// so divisions by mItemHeight never divide by zero.
		mItemHeight = 1;
		mImageWidth = 0;

		for (T one : mData)
			{
			Point point = TextMeasurer.getExtent (oFont, mDataHandler.getTitle (one));
			int nWidth = point.x + getIndent (one);

			// Bounding rectangle must be wide enough

			if (mWidth < nWidth)
				mWidth = nWidth;

			// Row height must be tall enough

			if (mItemHeight < point.y)
				mItemHeight = point.y;

			// Calculate the overall image size

			Image oImage = mDataHandler.getImage (one);
			if (oImage != null)
				{
				Rectangle oImageBounds = oImage.getBounds ();
				if (mImageWidth < oImageBounds.width)
					mImageWidth = oImageBounds.width;

				if (mItemHeight < oImageBounds.height)
					mItemHeight = oImageBounds.height;
				}
			}

		// Row height is the tallest title or image, plus one margin.
		mItemHeight += HMARGIN;

		// Widest title plus indent, then the image column and three margins. For example, a title
		// 100 wide, indent 10 and image 16 give 110 + 2 + 16 + 2 + 2 = 132.
		mWidth += HMARGIN + mImageWidth + HMARGIN + HMARGIN;

		getHorizontalSlider ().setIncrement (20);
		getVerticalSlider ().setIncrement (mItemHeight);

		adjustSliders ();
		redraw ();
		}

	@Override
	protected void paintCanvas (OriginGraphics gc)
		{
		// Compute clipping area and draw background

		Rectangle oClip = gc.getClipping ();
		Rectangle oBounds = toVirtual (getClientArea ());

		// The row after the one under the clip's last pixel. It is 0 when that pixel lies below
		// the last row. For example, rows 18 high and no border, with a clip at y 0 and height 40,
		// give overRowIndex(39) = 2, so rows 0 to 2 are drawn.
		int y1 = overRowIndex (oClip.y + oClip.height - 1) + 1;

		int rowIndex;
		// With a border, y 0 is the border line, where overRowIndex returns -1 and no rows would
		// be drawn, so the first row is looked up at y 1.
		if (mDrawBorder && oClip.y == 0)
			rowIndex = overRowIndex (1);
		else
			rowIndex = overRowIndex (oClip.y);

		// Clear the background art.

		gc.setBackground (Colors.getSystemListBackground ());
		// The whole visible area is cleared, and rows are then drawn over it.
		gc.fillRectangle (oBounds);

		// The clip reaches below the last row, so draw through the last item.
		if (y1 == 0)
			y1 = mData.size ();

		// -1 means the clip starts below the last row (or on the border), so only background and
		// border are painted.
		if (rowIndex > -1)
			{
			Font oFont = getFont ();
			int nFontHeight = TextMeasurer.getHeight (oFont);

			for (; rowIndex < y1; rowIndex++)
				{
				// Compute selected text and background

				int nRectY = rowIndex * mItemHeight;

				if (mDrawBorder)
					nRectY += 1;

				// Redraw selected background

				boolean fSelected = mSelection.isSelected (rowIndex);

				if (fSelected)
					{
					gc.setBackground (Colors.getSystemSelection (true));
					gc.fillRectangle (oClip.x, nRectY, oClip.width, mItemHeight);

					// The list background is restored so later fills do not use the selection
					// colour.
					gc.setBackground (Colors.getSystemListBackground ());
					}

				// Draw the row

				T data = mData.get (rowIndex);
				int nX = HMARGIN + getIndent (data);

				if (mDrawBorder)
					nX++;

				drawRow (gc, nX, nRectY, data, nFontHeight, fSelected);
				}
			}

		// Draw border if desired....

		if (mDrawBorder)
			{
			gc.setForeground (Colors.getSystemGray ());
			gc.drawLine (oBounds.x, oBounds.y, oBounds.x + oBounds.width, oBounds.y);
			gc.drawLine (oBounds.x, oBounds.y, oBounds.x, oBounds.y + oBounds.height);
			}
		}

	protected boolean isBorderDrawn ()
		{
		return mDrawBorder;
		}

	protected int getImageWidth ()
		{
		return mImageWidth;
		}

	protected int getItemHeight ()
		{
		return mItemHeight;
		}

	protected ListDataHandler<T> getDataHandler ()
		{
		return mDataHandler;
		}

	protected void drawRow (OriginGraphics gc, int nX, int nRectY, T data, int nFontHeight, boolean fSelected)
		{
		Image oImage = mDataHandler.getImage (data);
		if (oImage != null)
			{
			Rectangle oImageBounds = oImage.getBounds ();
			// The image is centred vertically. For example, a row 18 high and an image 16 high
			// give an offset of 1.
			gc.drawImage (oImage, nX, nRectY + (mItemHeight - oImageBounds.height) / 2);
			}

		// Draw Text

		gc.setForeground (Colors.getSystemText (fSelected));

		// The title starts after the widest image, so titles line up whether or not a row has an
		// image.
		gc.drawString (mDataHandler.getTitle (data), nX + mImageWidth + HMARGIN,
			(nRectY + (mItemHeight - nFontHeight) / 2), true);
		}

	public int overRowIndex (int nMouseY)
		{
		int rowIndex = mDrawBorder ? 1 : 0;

		if (nMouseY >= rowIndex)
			{
			// For example, with a border and rows 18 high, y 37 gives (37 - 1) / 18 = row 2.
			rowIndex = (nMouseY - rowIndex) / mItemHeight;
			if (rowIndex < mData.size ())
				return (rowIndex);
			}

		return (-1);
		}

	/**
	 * Compute the bounding rectangle of a row index.
	 * @param rowIndex compute the bounding rectangle of this row index
	 */

	public Rectangle getRowIndexBounds (int rowIndex)
		{
		Rectangle oBounds = getClientArea ();

		oBounds.y = rowIndex * mItemHeight;

		if (mDrawBorder)
			oBounds.y += 1;

		oBounds.height = mItemHeight;

		return (oBounds);
		}

	public int getFirstSelectedIndex ()
		{
		return mSelection.firstSelectedIndex ();
		}

	// ISelectionProvider implementation

	@Override
	public StructuredSelection getSelection ()
		{
		if (mSelection.isEmpty ())
			return StructuredSelection.EMPTY;
		else
			{
			int nCount = mSelection.getCount ();
			List<Object> lst = new ArrayList<Object> (nCount);

			int index = mSelection.firstSelectedIndex ();
			while (index != -1)
				{
				lst.add (mData.get (index));
				index = mSelection.nextSelectedIndex (index + 1);
				}

			return new StructuredSelection (lst);
			}
		}

	public int getIndexOfObject (T data)
		{
		int rowIndex = 0;
		for (int nCount = mData.size (); rowIndex < nCount; rowIndex++)
			{
			// Matches by identity, not equals.
			if (mData.get (rowIndex) == data)
				return rowIndex;
			}

		return -1;
		}

	@Override
	public Object getSelectableObjectAtIndex (int nSelectIndex)
		{
		return mData.get (nSelectIndex);
		}

	public void addSelectionChangedListener (
		ISelectionChangedListener oListener)
		{
		mSelectionChangedListeners.add (oListener);
		}

	public void removeSelectionChangedListener (
		ISelectionChangedListener oListener)
		{
		mSelectionChangedListeners.remove (oListener);
		}

	@Override
	public void selectionAboutToChange ()
		{
		repaintSelection ();
		}

	@Override
	public void selectionDidChange ()
		{
		Rectangle crBounds = repaintSelection ();

		// The view is not scrolled while drag-selecting, so rows do not move under the mouse.
		if (!crBounds.isEmpty () && !mDragSelectOK)
			scrollRectIntoView (crBounds, false);

		SelectionChangedEvent fEvent = new SelectionChangedEvent (this,
			getSelection ());

		// The listeners are read once before the loop, so listeners added or removed during
		// notification do not change this pass.
		Object[] oListeners = mSelectionChangedListeners.getListeners ();

		for (int i = 0; i < oListeners.length; i++)
			{
			final ISelectionChangedListener oListener = (ISelectionChangedListener) oListeners [i];

			// Each listener runs through SafeRunner, so an exception in one is handled there and
			// the rest are still notified.
			SafeRunner.run (new SafeRunnable ()
				{
				public void run ()
					{
					oListener.selectionChanged (fEvent);
					}
				});
			}
		}

	public void selectAll ()
		{
		mSelection.select ();
		}

	public void setSelection (ISelection selection)
		{
		TIntHashSet set = new TIntHashSet ();

		TObjectIntHashMap<Object> map = new TObjectIntHashMap<Object> ();

		// Items that are equal share one key, so the last such row's index wins.
		for (int rowIndex = 0, nCount = mData.size (); rowIndex < nCount; rowIndex++)
			map.put (mData.get (rowIndex), rowIndex);

		if (selection instanceof IStructuredSelection)
			{
			IStructuredSelection sel = (IStructuredSelection) selection;

			for (Object one : sel.toArray ())
				{
				// Selected objects not in the list are ignored.
				if (map.contains (one))
					set.add (map.get (one));
				}
			}

		mSelection.deselect ();

		if (!set.isEmpty ())
			mSelection.select (set.toArray (), false);
		}

	public Rectangle repaintSelection ()
		{
		Rectangle combinedRect = toVirtual (getClientArea ());

		int rowIndex = mSelection.firstSelectedIndex ();
		// Starts with zero height, so the result is empty when nothing is selected.
		// selectionDidChange relies on that to skip scrolling.
		combinedRect.y = combinedRect.height = 0;

		for (; rowIndex != -1; rowIndex = mSelection.nextSelectedIndex (rowIndex + 1))
			{
			Rectangle selRect = getRowIndexBounds (rowIndex);
			selRect.x = combinedRect.x;
			selRect.width = combinedRect.width;
			redrawVirtual (selRect);
			combinedRect = Geometry.union (combinedRect, selRect);
			}

		return combinedRect;
		}

	private void redrawVirtual (Rectangle crBounds)
		{
		// Converted to widget coordinates for redraw and back again, because the caller goes on to
		// use the same rectangle in virtual coordinates.
		fromVirtual (crBounds);
		redraw (crBounds.x, crBounds.y, crBounds.width, crBounds.height, false);
		toVirtual (crBounds);
		}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed (KeyEvent e)
		{
		boolean fShift = (e.stateMask & SWT.SHIFT) != 0;

		switch (e.keyCode)
			{
			case SWT.DEL:
			case SWT.BS:
				if (!mSelection.isEmpty ())
					mDataHandler.deleteSelectionRequested ();
				break;
			case SWT.CR:
			case SWT.KEYPAD_CR:
			case SWT.LF:
				if (!mSelection.isEmpty ())
					mDataHandler.openSelectionRequested ();
				break;

			case SWT.ARROW_UP:
				keyScroll (mSelection.selectUp (fShift, false));
				break;

			case SWT.ARROW_DOWN:
				keyScroll (mSelection.selectDown (fShift, false));
				break;

			case SWT.PAGE_UP:
				// A page is the number of visible rows less 2, at least 1. For example, a height
				// of 200 with rows 18 high gives 11 - 2 = 9.
				keyScroll (mSelection.selectToPageUp (Math.max (1, (getClientArea ().height / mItemHeight) - 2), fShift));
				break;

			case SWT.PAGE_DOWN:
				keyScroll (mSelection.selectToPageDown (Math.max (1, (getClientArea ().height / mItemHeight) - 2), fShift));
				break;

			case SWT.HOME:
				keyScroll (mSelection.selectToHome (fShift));
				break;

			case SWT.END:
				keyScroll (mSelection.selectToEnd (fShift));
				break;
			}

		// Every key is consumed, including ones not handled above.
		e.doit = false;
		return;
		}

	private void keyScroll (int nIndex)
		{
		if (nIndex != -1)
			{
			setFocus ();
			scrollRectIntoView (getRowIndexBounds (nIndex), true);
			}
		}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased (KeyEvent e)
		{
		}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick (MouseEvent e)
		{
		if (e.button == 1)
			{
			// Find out which table item it is

			Point oHitPoint = toVirtual (new Point (e.x, e.y));
			int nHit = overRowIndex (oHitPoint.y);

			// Has the item been double-clicked?

			if (nHit != -1)
				mDataHandler.openSelectionRequested ();
			}
		}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown (MouseEvent e)
		{
		// Find out which table item it is

		Point oHitPosition = toVirtual (new Point (e.x, e.y));
		setFocus ();

		mSelectOnMouseUp = -1;

		int nMode = 0;
		int nSelect = overRowIndex (oHitPosition.y);

		// Selection mode bits: 1 extends (shift), 2 toggles (command key)

		if ((e.stateMask & SWT.SHIFT) != 0)
			nMode |= 1;

		boolean fLeftClick = (e.button == 1);

		if (fLeftClick && ((e.stateMask & Platform.getCommandKey ()) != 0))
			nMode |= 2;

		// Check to see if the user has selected an already-selected item.
		// Defer the action to mouseUp

		mSelectOnMouseUp = mSelection.selectByMouse (nSelect, nMode);

		// Only a left click defers a selection to mouse up or may start a drag selection.
		if (!fLeftClick)
			mSelectOnMouseUp = -1;

		mDragSelectOK = fLeftClick;
		if (mDragSelectOK)
			{
			mInitialMouseY = oHitPosition.y;
			mInitialMouseTime = System.currentTimeMillis ();
			}
		}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp (MouseEvent e)
		{
		mDragSelectOK = false;
		// The end of a drag drops the saved selection, so the next drag saves a fresh one.
		mPreservedSelection = null;

		if (mSelectOnMouseUp != -1)
			{
			mSelection.select (mSelectOnMouseUp, false);
			mSelectOnMouseUp = -1;
			}
		}

	/**
	 * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseMove (MouseEvent e)
		{
		Point oPoint = toVirtual (new Point (e.x, e.y));

		if (mDragSelectOK)
			{
			// Dragging the selection is allowed only if the command key is
			// not pressed

			if ((e.stateMask & Platform.getCommandKey ()) != 0)
				return;

			// Require the mouse to move a little before allowing immediate
			// dragging

			if (mInitialMouseTime != 0L)
				{
				// Drag-selecting starts only once the mouse has moved at least 4 pixels or 250 ms
				// have passed. Clearing the time afterwards turns this check off for the rest of
				// the drag.
				if ((Math.abs (mInitialMouseY - oPoint.y) < 4) &&
					(System.currentTimeMillis () - mInitialMouseTime < 250))
					return;

				mInitialMouseTime = 0L;
				}

			// The selection is saved once at the start of a drag, with notification off. Each move
			// rebuilds from this copy, so rows left behind when the drag shrinks are restored.
			if (mPreservedSelection == null)
				{
				mPreservedSelection = new StdSelection (mSelection);
				mPreservedSelection.setNotify (false);
				}

			// A copy is changed instead of the saved selection, so the saved one stays as it was
			// at the start of the drag.
			StdSelection newSel = new StdSelection (mPreservedSelection);

			int rowIndex = overRowIndex (oPoint.y);

			if (rowIndex == -1)
				rowIndex = (oPoint.y < 0) ? 0 : (mData.size () - 1);

			// Extend the preserved selection to the row under the mouse
			mSelectOnMouseUp = newSel.selectByMouse (rowIndex, 1);

			mSelection.select (newSel);
			}
		}
	}
