package com.belbelio.eclipse.toolkit.widget.outline;

/**
 * Hears of changes to an {@link OutlineModel}: rows shown or hidden, sorting, and the selection.
 */
public interface OutlineModelListener
{
	/** Rows were added or came into view (a row above them was opened). */
	public void rowsAdded(OutlineModel model, Row[] rows);

	/** Rows are about to leave view (a row above them is being closed). */
	public void rowsWillBeRemoved(OutlineModel model, Row[] rows);

	/** Rows left view. */
	public void rowsWereRemoved(OutlineModel model, Row[] rows);

	/** No column sorts the rows any more. */
	public void sortCleared(OutlineModel model);

	/**
	 * The rows were put in the order of the columns' sort criteria.
	 *
	 * @param restoring <code>true</code> when an earlier order is put back rather than the user
	 * asking for a new one
	 */
	public void sorted(OutlineModel model, boolean restoring);

	public void selectionWillChange(OutlineModel model);

	public void selectionDidChange(OutlineModel model);
}
