package com.belbelio.eclipse.toolkit.widget.selection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class StdSelectionTest {

	private int mChanges;

	private final StdSelectionOwner mOwner = new StdSelectionOwner() {
		public Object getSelectableObjectAtIndex(int index) { return Integer.valueOf(index); }
		public void selectionAboutToChange() { }
		public void selectionDidChange() { mChanges++; }
	};

	@Test
	void mouseAndKeyboardRules() {
		StdSelection sel = new StdSelection(mOwner, 20);

		assertEquals(-1, sel.selectByMouse(3, 0));               // click: row alone, the anchor
		assertEquals(-1, sel.selectByMouse(6, 1));               // shift-click: anchor to row
		assertArrayEquals(new int[] { 3, 4, 5, 6 }, sel.getSelectedIndexes());
		sel.selectByMouse(5, 2);                                 // command-click toggles off
		assertArrayEquals(new int[] { 3, 4, 6 }, sel.getSelectedIndexes());
		assertEquals(4, sel.selectByMouse(4, 0));                // click on a selected row waits for mouse up
		assertArrayEquals(new int[] { 3, 4, 6 }, sel.getSelectedIndexes());
		sel.selectByMouse(-1, 0);                                // click off the rows clears
		assertEquals(0, sel.getCount());

		assertEquals(0, sel.selectDown(false, false));           // nothing selected: first row
		assertEquals(2, sel.selectToPageDown(2, true));          // shift extends from the anchor
		assertArrayEquals(new int[] { 0, 1, 2 }, sel.getSelectedIndexes());
		assertEquals(1, sel.selectUp(false, false));             // moves from the lead
		assertEquals(0, sel.selectUp(false, false));
		assertEquals(0, sel.selectUp(false, false));             // stops at the top
		assertEquals(19, sel.selectToEnd(false));
		assertEquals(19, sel.selectDown(false, false));          // no wrap at the end
		assertArrayEquals(new int[] { 19 }, sel.getSelectedIndexes());

		StdSelection copy = new StdSelection(sel);
		copy.setNotify(false);
		int before = mChanges;
		copy.selectByMouse(17, 1);                               // a silent copy leaves the owner alone
		assertEquals(before, mChanges);
		sel.select(copy);
		assertArrayEquals(new int[] { 17, 18, 19 }, sel.getSelectedIndexes());
		assertEquals(before + 1, mChanges);
	}

	@Test
	void lastRowAfterShrinking() {
		StdSelection sel = new StdSelection(mOwner, 10);
		sel.select(new int[] { 2, 8 }, false);
		sel.setSize(5);                                          // row 8 is gone, row 2 stays
		assertEquals(2, sel.lastSelectedIndex());
		assertFalse(sel.isEmpty());
	}
}
