package com.belbelio.eclipse.toolkit.widget.selection;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Provides a read-only standard selection container.
 */
public class ReadOnlyStdSelection implements IStructuredSelection {

	protected BitSet mSelection;
	protected int mSize;
	private ReadOnlyStdSelectionOwner mOwner;
	
	protected ReadOnlyStdSelection(ReadOnlyStdSelectionOwner owner)
	{
		mOwner = owner;
		mSelection = new BitSet();
	}
	
	protected ReadOnlyStdSelection(ReadOnlyStdSelectionOwner owner, int size)
	{
		this(owner);
		mSize = size;
	}
	
	public ReadOnlyStdSelection(ReadOnlyStdSelection other)
	{
		mOwner = other.mOwner;
		// Cloning gives this copy its own bits; the owner is shared with the other selection.
		mSelection = (BitSet)other.mSelection.clone();
		mSize = other.mSize;
	}
	
	public ReadOnlyStdSelectionOwner getOwner()
	{
		return mOwner;
	}
	
	public Object getObjectAtIndex(int index)
	{
		return mOwner.getSelectableObjectAtIndex(index);
	}
	
	public boolean isSelected(int index)
	{
		if(index < 0 || index >= mSize)
			return false;
		return mSelection.get(index);
	}

	public boolean isEmpty() {
		return (lastSelectedIndex() == -1);
	}

	public int getCount()
	{
		// Ensure the bitset can't exceed the size of the container
		if(mSelection.length() > mSize) {
			// Drops bits at or beyond mSize so cardinality counts only in-range selections; e.g.
			// mSize 5 with bits {1,7} keeps {1} and counts 1.
			mSelection = mSelection.get(0, mSize);
		}
		return mSelection.cardinality();
	}
	
	public int firstSelectedIndex()
	{
		return nextSelectedIndex(0);
	}
	
	public int nextSelectedIndex(int fromIndex)
	{
		// nextSetBit gives -1 when no bit is set, which passes the check and is returned as is; a
		// next bit at or past mSize also yields -1.
		int index = mSelection.nextSetBit(fromIndex);
		if (index < mSize) {
			return index;
		} else {
			return -1;
		}
	}
	
	public int lastSelectedIndex()
	{
		// An empty bit set, or one with no bit below mSize, gives -1 here.
		int index = mSelection.previousSetBit(mSize - 1);
		if (index < mSize) {
			return index;
		} else {
			return -1;
		}
	}
	
	public int[] getSelectedIndexes()
	{
		// getCount trims out-of-range bits first, so the array length matches the number of
		// indexes the loop visits.
		int[] array = new int[getCount()];
		int i = 0;
		int index = firstSelectedIndex();
		while(index != -1) {
			array[i++] = index;
			index = nextSelectedIndex(index + 1);
		}
		return array;
	}
	
	/** Returns the number of selected indexes that occur before the specified index */
	public int getCountOfSelectedIndexesBefore(int beforeIndex)
	{
		int count = 0;
		// Start searching from index zero
		int index = -1;
		do {
			index = nextSelectedIndex(index+1);
			if(index != -1 && index < beforeIndex) {
				count++;
			} else {
				break;
			}
		} while(true);
		return count;
	}

	/** Returns the number of selected indexes that occur after the specified index */
	public int getCountOfSelectedIndexesAfter(int afterIndex)
	{
		int count = 0;
		// Start searching just past the specified index
		int index = afterIndex;
		do {
			index = nextSelectedIndex(index+1);
			if(index != -1) {
				count++;
			} else {
				break;
			}
		} while(true);
		return count;
	}
	
	/** Returns the number of selectable items within the selectable source */
	public int getSize()
	{
		return mSize;
	}
		
	@Override
	public Object getFirstElement() {
		int index = firstSelectedIndex();
		// An empty selection yields null rather than asking the owner.
		if (index < 0)
			return null;
		return getObjectAtIndex(index);
	}

	@Override
	public Iterator<Object> iterator() {
		return new ReadOnlyStdSelectionIterator(this);
	}

	@Override
	public int size() {
		return getCount();
	}

	@Override
	public Object[] toArray() {
		int[] indexes = getSelectedIndexes();
		Object[] array = new Object[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			array[i] = getObjectAtIndex(indexes[i]);
		}
		return array;
	}

	@Override
	public List<?> toList() {
		return Arrays.asList(toArray());
	}
}
