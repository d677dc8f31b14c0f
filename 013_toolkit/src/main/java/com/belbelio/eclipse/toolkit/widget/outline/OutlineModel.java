package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelectionOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The rows and columns an {@link Outline} shows. The top-level rows and their children form a
 * tree; the rows shown are the tree flattened in order, the children of open rows included. The
 * selection holds indexes into the rows shown.
 */
public class OutlineModel implements StdSelectionOwner
{
	private List<Row> mTopLevelRows = new ArrayList<Row>();
	private List<Row> mRows = new ArrayList<Row>();
	private IdentityHashMap<Row, Integer> mIndexes = new IdentityHashMap<Row, Integer>();
	private List<Column> mColumns = new ArrayList<Column>();
	private List<OutlineModelListener> mListeners = new ArrayList<OutlineModelListener>();
	private StdSelection mSelection = new StdSelection(this);
	private boolean mShowIndent;
	private int mIndentWidth;
	private int mRowHeight;
	private boolean mAccumulateRowOpens;
	private List<Row> mAccumulatedRows = new ArrayList<Row>();

	public void addListener(OutlineModelListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	private OutlineModelListener[] getListeners()
	{
		return mListeners.toArray(new OutlineModelListener[0]);
	}

	// ----- COLUMNS

	/** The columns in their shown order; the list may be reordered in place. */
	public List<Column> getColumns()
	{
		return mColumns;
	}

	public int getColumnCount()
	{
		return mColumns.size();
	}

	public Column getColumnAtIndex(int index)
	{
		return mColumns.get(index);
	}

	/** @return the column with the ID, or <code>null</code> */
	public Column getColumnWithID(int id)
	{
		for (Column column : mColumns)
		{
			if (column.getID() == id)
			{
				return column;
			}
		}
		return null;
	}

	public void addColumn(int index, Column column)
	{
		mColumns.add(index, column);
	}

	public void removeColumn(Column column)
	{
		mColumns.remove(column);
	}

	// ----- ROWS

	public List<Row> getTopLevelRows()
	{
		return mTopLevelRows;
	}

	/** The rows shown, in order. */
	public List<Row> getRows()
	{
		return mRows;
	}

	public int getRowCount()
	{
		return mRows.size();
	}

	public Row getRowAtIndex(int index)
	{
		return mRows.get(index);
	}

	/** @return the index of <code>row</code> among the rows shown, or -1 */
	public int getIndexOfRow(Row row)
	{
		Integer index = mIndexes.get(row);
		return index == null ? -1 : index.intValue();
	}

	/** Appends a top-level row (with any children it already has). */
	public void addRow(Row row)
	{
		mTopLevelRows.add(row);
		row.setOwner(this);
		rowsAttached(row);
	}

	/** A row was added to the tree; if it is shown, it and its open descendants come into view. */
	void rowsAttached(Row row)
	{
		if (isShown(row))
		{
			List<Row> added = new ArrayList<Row>();
			added.add(row);
			if (row.isOpen())
			{
				collectShownDescendants(row, added);
			}
			rowsShown(added);
		}
	}

	/** Called by a row opened or closed. */
	void rowOpenChanged(Row row)
	{
		if (!isShown(row))
		{
			// A row above is closed: nothing shown changes.
			return;
		}
		List<Row> changed = new ArrayList<Row>();
		collectShownDescendants(row, changed);
		if (row.isOpen())
		{
			rowsShown(changed);
		}
		else if (!changed.isEmpty())
		{
			Row[] rows = changed.toArray(new Row[changed.size()]);
			for (OutlineModelListener listener : getListeners())
			{
				listener.rowsWillBeRemoved(this, rows);
			}
			rebuild();
			for (OutlineModelListener listener : getListeners())
			{
				listener.rowsWereRemoved(this, rows);
			}
		}
	}

	private void rowsShown(List<Row> rows)
	{
		if (mAccumulateRowOpens)
		{
			mAccumulatedRows.addAll(rows);
			return;
		}
		rebuild();
		if (!rows.isEmpty())
		{
			Row[] added = rows.toArray(new Row[rows.size()]);
			for (OutlineModelListener listener : getListeners())
			{
				listener.rowsAdded(this, added);
			}
		}
	}

	/**
	 * While <code>true</code>, rows coming into view are gathered and the rows shown are brought
	 * up to date once, when it is set back to <code>false</code>.
	 */
	public void setAccumulateRowOpens(boolean accumulate)
	{
		mAccumulateRowOpens = accumulate;
		if (!accumulate)
		{
			List<Row> rows = mAccumulatedRows;
			mAccumulatedRows = new ArrayList<Row>();
			rowsShown(rows);
		}
	}

	/** Whether the row is in this model with every row above it open. */
	private boolean isShown(Row row)
	{
		if (row.getOwner() != this)
		{
			return false;
		}
		for (Row parent = row.getParent(); parent != null; parent = parent.getParent())
		{
			if (!parent.isOpen())
			{
				return false;
			}
		}
		return true;
	}

	private static void collectShownDescendants(Row row, List<Row> list)
	{
		for (Row child : row.getChildren())
		{
			list.add(child);
			if (child.isOpen())
			{
				collectShownDescendants(child, list);
			}
		}
	}

	/** Flattens the tree again; the selected rows that are still shown stay selected. */
	private void rebuild()
	{
		List<Row> selected = getSelectionAsList(false);
		mRows.clear();
		mIndexes.clear();
		for (Row row : mTopLevelRows)
		{
			mRows.add(row);
			if (row.isOpen())
			{
				collectShownDescendants(row, mRows);
			}
		}
		for (int i = 0, count = mRows.size(); i < count; i++)
		{
			mIndexes.put(mRows.get(i), Integer.valueOf(i));
		}
		mSelection.setNotify(false);
		mSelection.setSize(mRows.size());
		mSelection.select(getIndexes(selected), false);
		mSelection.setNotify(true);
	}

	// ----- INDENT AND HEIGHT

	public boolean showIndent()
	{
		return mShowIndent;
	}

	public void setShowIndent(boolean showIndent)
	{
		mShowIndent = showIndent;
	}

	/** Whether disclosure controls are shown: rows are indented and some top-level row can have children. */
	public boolean showOutline()
	{
		if (mShowIndent)
		{
			for (Row row : mTopLevelRows)
			{
				if (row.canHaveChildren())
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The width of one level of indent. */
	public int getIndentWidth()
	{
		return mIndentWidth;
	}

	public void setIndentWidth(int indentWidth)
	{
		mIndentWidth = indentWidth;
	}

	/**
	 * @return how far the content of <code>row</code>'s cell in <code>column</code> is shifted
	 * right: one indent per level of depth, plus one for the disclosure controls, in the primary
	 * column only
	 */
	public int getIndentWidth(Row row, Column column)
	{
		if (!mShowIndent || !column.isPrimary())
		{
			return 0;
		}
		return mIndentWidth * (row.getDepth() + (showOutline() ? 1 : 0));
	}

	/** @return the height of every row, or 0 until it is known */
	public int getRowHeight()
	{
		return mRowHeight;
	}

	public void setRowHeight(int rowHeight)
	{
		mRowHeight = rowHeight;
	}

	// ----- SORT

	/**
	 * Puts the top-level rows, and the children of every row, in the order of the columns' sort
	 * criteria: first by the column of sequence 0, ties by the next, and so on.
	 */
	public void sort()
	{
		final List<Column> criteria = new ArrayList<Column>();
		for (Column column : mColumns)
		{
			if (column.getSortSequence() != -1)
			{
				criteria.add(column);
			}
		}
		criteria.sort(Comparator.comparingInt(Column::getSortSequence));
		Comparator<Row> comparator = new Comparator<Row>()
		{
			@Override
			public int compare(Row row1, Row row2)
			{
				for (Column column : criteria)
				{
					int result = column.compare(row1, row2);
					if (result != 0)
					{
						return column.isSortAscending() ? result : -result;
					}
				}
				return 0;
			}
		};
		if (!criteria.isEmpty())
		{
			sortRows(mTopLevelRows, comparator);
			rebuild();
		}
		for (OutlineModelListener listener : getListeners())
		{
			listener.sorted(this, false);
		}
	}

	private static void sortRows(List<Row> rows, Comparator<Row> comparator)
	{
		rows.sort(comparator);
		for (Row row : rows)
		{
			if (row.hasChildren())
			{
				sortRows(row.getChildren(), comparator);
			}
		}
	}

	/**
	 * Drops every column's sort criteria without telling the listeners.
	 *
	 * @return <code>true</code> if some column had criteria
	 */
	public boolean clearSortWithoutNotify()
	{
		boolean cleared = false;
		for (Column column : mColumns)
		{
			if (column.getSortSequence() != -1)
			{
				column.setSortCriteria(-1, column.isSortAscending());
				cleared = true;
			}
		}
		return cleared;
	}

	public void notifyOfSortCleared()
	{
		for (OutlineModelListener listener : getListeners())
		{
			listener.sortCleared(this);
		}
	}

	// ----- SELECTION

	public StdSelection getSelection()
	{
		return mSelection;
	}

	public boolean hasSelection()
	{
		return !mSelection.isEmpty();
	}

	public boolean isRowSelected(Row row)
	{
		return mSelection.isSelected(getIndexOfRow(row));
	}

	/** @return the index of the first selected row, or -1 */
	public int getFirstSelectedRowIndex()
	{
		return mSelection.firstSelectedIndex();
	}

	public void select(int index, boolean add)
	{
		mSelection.select(index, add);
	}

	/** Selects those of <code>rows</code> that are shown. */
	public void select(Collection<Row> rows, boolean add)
	{
		mSelection.select(getIndexes(rows), add);
	}

	public void deselect()
	{
		mSelection.deselect();
	}

	public List<Row> getSelectionAsList()
	{
		return getSelectionAsList(false);
	}

	/**
	 * @param topmostOnly <code>true</code> to leave out selected rows below another selected row,
	 * for operations that act on a row and all of its descendants
	 * @return the selected rows in the order shown
	 */
	public List<Row> getSelectionAsList(boolean topmostOnly)
	{
		List<Row> list = new ArrayList<Row>();
		for (int i = mSelection.firstSelectedIndex(); i != -1 && i < mRows.size(); i = mSelection.nextSelectedIndex(i + 1))
		{
			Row row = mRows.get(i);
			if (topmostOnly && hasSelectedAncestor(row))
			{
				continue;
			}
			list.add(row);
		}
		return list;
	}

	private boolean hasSelectedAncestor(Row row)
	{
		for (Row parent = row.getParent(); parent != null; parent = parent.getParent())
		{
			if (isRowSelected(parent))
			{
				return true;
			}
		}
		return false;
	}

	private int[] getIndexes(Collection<Row> rows)
	{
		int[] indexes = new int[rows.size()];
		int count = 0;
		for (Row row : rows)
		{
			int index = getIndexOfRow(row);
			if (index != -1)
			{
				indexes[count++] = index;
			}
		}
		int[] result = new int[count];
		System.arraycopy(indexes, 0, result, 0, count);
		return result;
	}

	@Override
	public Object getSelectableObjectAtIndex(int index)
	{
		return mRows.get(index);
	}

	@Override
	public void selectionAboutToChange()
	{
		for (OutlineModelListener listener : getListeners())
		{
			listener.selectionWillChange(this);
		}
	}

	@Override
	public void selectionDidChange()
	{
		for (OutlineModelListener listener : getListeners())
		{
			listener.selectionDidChange(this);
		}
	}
}
