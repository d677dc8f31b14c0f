/*
 * Walks a selection's selected indexes in ascending order and returns the owner's object for each;
 * mIndex holds the index that the next call will return, or -1 once none remain.
 */
package com.belbelio.eclipse.toolkit.widget.selection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Selection iterator.
 */
public class ReadOnlyStdSelectionIterator implements Iterator<Object> {
	private ReadOnlyStdSelection mSelection;
	private int mIndex;
	
	public ReadOnlyStdSelectionIterator(ReadOnlyStdSelection selection) {
		mSelection = selection;
		mIndex = mSelection.firstSelectedIndex();	
	}
	
	@Override
	public boolean hasNext() {
		if (mIndex != -1)
			return true;
		
		return false;
	}
	
	@Override
	public Object next() {
		if (hasNext()) {
			Object obj =  mSelection.getObjectAtIndex(mIndex);
			// Searching from mIndex + 1 skips the index just returned; a result of -1 makes
			// hasNext false.
			mIndex = mSelection.nextSelectedIndex(mIndex + 1);
			return obj;
		}
		else
		{
			throw new NoSuchElementException();
		}
		
	}

	@Override
	public void remove() {
		throw new IllegalStateException(); // Not allowed
	}
}
