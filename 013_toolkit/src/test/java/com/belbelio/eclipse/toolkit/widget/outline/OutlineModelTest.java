/*
 * Builds a two-level tree in an OutlineModel and checks four things: the flat row list follows
 * only open rows; indents grow with depth; a range selection moves with its rows through a sort;
 * and listeners hear of rows shown and hidden.
 */
package com.belbelio.eclipse.toolkit.widget.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OutlineModelTest {

	static class Item extends Row {
		final String mName;
		Item(String name) { mName = name; }
		public String getDataAsText(Column column) { return mName; }
		public String toString() { return mName; }
	}

	private final List<String> mEvents = new ArrayList<String>();

	@Test
	void flatteningFollowsOpenRowsAndSortKeepsSelection() {
		OutlineModel model = new OutlineModel();
		Column name = new Column(0, "Name", true);
		model.addColumn(0, name);
		model.addListener(new OutlineModelListener() {
			public void rowsAdded(OutlineModel m, Row[] rows) { mEvents.add("added " + rows.length); }
			public void rowsWillBeRemoved(OutlineModel m, Row[] rows) { }
			public void rowsWereRemoved(OutlineModel m, Row[] rows) { mEvents.add("removed " + rows.length); }
			public void sortCleared(OutlineModel m) { }
			public void sorted(OutlineModel m, boolean restoring) { mEvents.add("sorted"); }
			public void selectionWillChange(OutlineModel m) { }
			public void selectionDidChange(OutlineModel m) { }
		});
		// "a10" holds x and y, y holds z, and "a2" has no children.
		Item a = new Item("a2"), b = new Item("a10"), b1 = new Item("x"), b2 = new Item("y"), b2i = new Item("z");
		b.addChild(b1);
		b.addChild(b2);
		b2.addChild(b2i);
		model.addRow(a);
		model.addRow(b);
		assertEquals("[a2, a10]", model.getRows().toString());

		b2.setOpen(true);                      // under a closed row: nothing shown changes
		b.setOpen(true);
		assertEquals("[a2, a10, x, y, z]", model.getRows().toString());
		assertEquals(4, model.getIndexOfRow(b2i));
		model.setShowIndent(true);
		model.setIndentWidth(10);
		assertEquals(30, model.getIndentWidth(b2i, name));   // depth 2 plus the disclosure

		model.select(2, false);
		// Shift-click extends from the anchor at row 2 (x) to row 4 (z), so x, y and z are
		// selected.
		model.getSelection().selectByMouse(4, 1);
		assertEquals("[x, y]", model.getSelectionAsList(true).toString());  // z is under y

		name.setSortCriteria(0, false);
		model.sort();                          // descending, numbers by value: a10 before a2
		// Descending by value puts a10 above a2 since 10 > 2, and a10's children follow it, with y
		// before x.
		assertEquals("[a10, y, z, x, a2]", model.getRows().toString());
		// The selection followed its rows to their new indexes 1 to 3.
		assertEquals("[y, z, x]", model.getSelectionAsList().toString());

		b.setOpen(false);
		assertEquals("[a10, a2]", model.getRows().toString());
		// Closing b hides every selected row, so none stay selected.
		assertEquals(0, model.getSelection().getCount());
		// Opening b shows three rows (x, y, and z under the already open y); sorting follows, and
		// closing b takes the same three away.
		assertEquals("[added 3, sorted, removed 3]", mEvents.subList(2, 5).toString());
	}
}
