package com.belbelio.eclipse.toolkit.widget.outline;

/**
 * An editor over one cell of an {@link Outline}, set with {@link Outline#setEditor(CellEditor)}.
 * Subclasses supply the editing control.
 */
public abstract class CellEditor
{
	protected final Outline mOutline;
	private final Row mRow;
	private final Column mColumn;

	protected CellEditor(Outline outline, Row row, Column column)
	{
		mOutline = outline;
		mRow = row;
		mColumn = column;
	}

	public Row getRow()
	{
		return mRow;
	}

	public Column getColumn()
	{
		return mColumn;
	}

	/** Moves the editing control over the cell, e.g. after a scroll; called on every paint. */
	public abstract void adjustToOutline();

	/**
	 * Stores the edited value in the row.
	 *
	 * @param close <code>true</code> to close the editor afterwards
	 */
	public abstract void commit(boolean close);

	/** Closes the editor without storing anything more. */
	public abstract void dispose();
}
