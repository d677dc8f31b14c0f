package com.belbelio.eclipse.toolkit.widget.selection;

/**
 * Provides a standard selection container for lists of rows: mouse and keyboard rules included.
 * <p>
 * The anchor is the row a range starts from (the last row clicked without Shift); the lead is the
 * row the keyboard moves from (the last row reached). Every change tells the owner before and
 * after, unless notification is off.
 */
public class StdSelection extends ReadOnlyStdSelection {

	private StdSelectionOwner mOwner;
	private boolean mNotify = true;
	private int mAnchor = -1;
	private int mLead = -1;

	public StdSelection(StdSelectionOwner owner)
	{
		super(owner);
		mOwner = owner;
	}

	public StdSelection(StdSelectionOwner owner, int size)
	{
		super(owner, size);
		mOwner = owner;
	}

	/** A copy with its own bits, the same owner, anchor, lead and notification setting. */
	public StdSelection(StdSelection other)
	{
		super(other);
		mOwner = other.mOwner;
		mNotify = other.mNotify;
		mAnchor = other.mAnchor;
		mLead = other.mLead;
	}

	/** Sets whether the owner hears of changes. */
	public void setNotify(boolean notify)
	{
		mNotify = notify;
	}

	/** Sets the number of selectable rows; anchor and lead past the end are dropped. */
	public void setSize(int size)
	{
		mSize = size;
		if (mAnchor >= size)
			mAnchor = -1;
		if (mLead >= size)
			mLead = -1;
	}

	private void aboutToChange()
	{
		if (mNotify)
			mOwner.selectionAboutToChange();
	}

	private void didChange()
	{
		if (mNotify)
			mOwner.selectionDidChange();
	}

	/** Selects every row. */
	public void select()
	{
		aboutToChange();
		mSelection.clear();
		if (mSize > 0)
			mSelection.set(0, mSize);
		mAnchor = mSize > 0 ? 0 : -1;
		mLead = mSize - 1;
		didChange();
	}

	/**
	 * Selects one row, the new anchor and lead.
	 *
	 * @param add <code>false</code> to drop the rest of the selection first
	 */
	public void select(int index, boolean add)
	{
		aboutToChange();
		if (!add)
			mSelection.clear();
		if (index >= 0 && index < mSize) {
			mSelection.set(index);
			mAnchor = mLead = index;
		}
		didChange();
	}

	/**
	 * Selects the given rows; the first becomes the anchor, the last the lead.
	 *
	 * @param add <code>false</code> to drop the rest of the selection first
	 */
	public void select(int[] indexes, boolean add)
	{
		aboutToChange();
		if (!add)
			mSelection.clear();
		boolean first = true;
		for (int index : indexes) {
			if (index >= 0 && index < mSize) {
				mSelection.set(index);
				if (first)
					mAnchor = index;
				first = false;
				mLead = index;
			}
		}
		didChange();
	}

	/** Takes over the rows selected in <code>other</code> (and its anchor and lead, if it keeps them). */
	public void select(ReadOnlyStdSelection other)
	{
		aboutToChange();
		mSelection = (java.util.BitSet)other.mSelection.clone();
		if (other instanceof StdSelection) {
			mAnchor = ((StdSelection)other).mAnchor;
			mLead = ((StdSelection)other).mLead;
		}
		didChange();
	}

	/** Drops the whole selection. */
	public void deselect()
	{
		aboutToChange();
		mSelection.clear();
		mAnchor = mLead = -1;
		didChange();
	}

	/** Drops one row from the selection. */
	public void deselect(int index)
	{
		aboutToChange();
		if (index >= 0)
			mSelection.clear(index);
		didChange();
	}

	/** See {@link #selectByMouse(int, int, boolean)}; a click on a selected row is deferred. */
	public int selectByMouse(int index, int method)
	{
		return selectByMouse(index, method, true);
	}

	/**
	 * Applies a mouse press on a row.
	 *
	 * @param index the row pressed, or -1 for none
	 * @param method bit 1 (Shift) selects the range from the anchor to the row; bit 2 (the command
	 * key) toggles the row, or with bit 1 adds the range to the selection; 0 selects the row alone
	 * @param deferOnSelected when <code>true</code>, a plain press on a row already selected leaves
	 * the selection as is (so the rows can be dragged) and returns the row
	 * @return the row to select alone when the mouse is released, or -1
	 */
	public int selectByMouse(int index, int method, boolean deferOnSelected)
	{
		if (index < 0 || index >= mSize) {
			// A plain press off the rows clears the selection; with a modifier it does nothing.
			if (method == 0)
				deselect();
			return -1;
		}

		switch (method & 3) {
			case 0:
				if (deferOnSelected && isSelected(index)) {
					mAnchor = mLead = index;
					return index;
				}
				select(index, false);
				break;

			case 1:
				selectRange(index, false);
				break;

			case 2:
				aboutToChange();
				mSelection.flip(index);
				mAnchor = mLead = index;
				didChange();
				break;

			default:
				selectRange(index, true);
				break;
		}
		return -1;
	}

	/**
	 * Selects from the anchor to <code>index</code>, which becomes the lead. Without an anchor
	 * the row becomes the anchor.
	 */
	private void selectRange(int index, boolean add)
	{
		aboutToChange();
		if (mAnchor < 0 || mAnchor >= mSize)
			mAnchor = index;
		if (!add)
			mSelection.clear();
		mSelection.set(Math.min(mAnchor, index), Math.max(mAnchor, index) + 1);
		mLead = index;
		didChange();
	}

	/** The row the keyboard moves from, -1 when nothing is selected. */
	private int getLead()
	{
		if (isEmpty())
			return -1;
		if (isSelected(mLead))
			return mLead;
		return lastSelectedIndex();
	}

	/** Moves the selection (or with <code>extend</code> the range from the anchor) to a row. */
	private int moveTo(int index, boolean extend)
	{
		if (mSize <= 0)
			return -1;
		index = Math.max(0, Math.min(index, mSize - 1));
		if (extend && !isEmpty())
			selectRange(index, false);
		else
			select(index, false);
		return index;
	}

	/**
	 * Moves one row up: the last row when nothing is selected.
	 *
	 * @param extend <code>true</code> (Shift) to extend the range from the anchor
	 * @param wrap <code>true</code> to go from the first row to the last
	 * @return the row moved to, or -1 when there are no rows
	 */
	public int selectUp(boolean extend, boolean wrap)
	{
		int lead = getLead();
		int index = lead == -1 ? mSize - 1 : lead - 1;
		if (index < 0)
			index = wrap ? mSize - 1 : 0;
		return moveTo(index, extend);
	}

	/**
	 * Moves one row down: the first row when nothing is selected.
	 *
	 * @param extend <code>true</code> (Shift) to extend the range from the anchor
	 * @param wrap <code>true</code> to go from the last row to the first
	 * @return the row moved to, or -1 when there are no rows
	 */
	public int selectDown(boolean extend, boolean wrap)
	{
		int index = getLead() + 1;
		if (index >= mSize)
			index = wrap ? 0 : mSize - 1;
		return moveTo(index, extend);
	}

	/** Moves <code>amount</code> rows up, stopping at the first row. */
	public int selectToPageUp(int amount, boolean extend)
	{
		int lead = getLead();
		return moveTo((lead == -1 ? mSize : lead) - amount, extend);
	}

	/** Moves <code>amount</code> rows down, stopping at the last row. */
	public int selectToPageDown(int amount, boolean extend)
	{
		return moveTo(getLead() + amount, extend);
	}

	/** Moves to the first row. */
	public int selectToHome(boolean extend)
	{
		return moveTo(0, extend);
	}

	/** Moves to the last row. */
	public int selectToEnd(boolean extend)
	{
		return moveTo(mSize - 1, extend);
	}
}
