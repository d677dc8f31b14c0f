package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A column of an {@link OutlineModel}: its title, width, visibility and sort criteria, and the
 * {@link Cell} that draws its rows. The primary column is the one indented to show the outline.
 */
public class Column
{
	private final int mID;
	private final String mTitle;
	private final boolean mPrimary;
	private Cell mCell;
	private boolean mVisible = true;
	private int mWidth = -1;
	private int mPreferredWidth;
	private int mSortSequence = -1;
	private boolean mSortAscending = true;

	/**
	 * @param id the ID kept in the outline's config
	 * @param title the header text
	 * @param primary <code>true</code> for the column indented to show the outline
	 */
	public Column(int id, String title, boolean primary)
	{
		this(id, title, primary, new Cell());
	}

	public Column(int id, String title, boolean primary, Cell cell)
	{
		mID = id;
		mTitle = title;
		mPrimary = primary;
		mCell = cell;
	}

	public int getID()
	{
		return mID;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public boolean isPrimary()
	{
		return mPrimary;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	public void setVisible(boolean visible)
	{
		mVisible = visible;
	}

	/** @return the width, or -1 until one is set */
	public int getWidth()
	{
		return mWidth;
	}

	public void setWidth(int width)
	{
		mWidth = width;
	}

	/** A width the user gave the column; 0 to size it to its content again. */
	public void setPreferredWidth(int width)
	{
		mPreferredWidth = width;
	}

	/**
	 * @return the width set by {@link #setPreferredWidth(int)}, else the widest of the title and
	 * the cells of the rows shown
	 */
	public int getPreferredWidth(Outline outline)
	{
		if (mPreferredWidth > 0)
		{
			return mPreferredWidth;
		}
		int width = TextMeasurer.getExtent(Fonts.getNormal(), mTitle).x + 2 * Cell.H_MARGIN + Header.SORT_MARK_WIDTH;
		OutlineModel model = outline.getModel();
		for (Row row : model.getRows())
		{
			int cellWidth = getRowCell(row).getPreferredWidth(row, this) + model.getIndentWidth(row, this);
			if (cellWidth > width)
			{
				width = cellWidth;
			}
		}
		return width;
	}

	/** @return the cell drawing <code>row</code> in this column */
	public Cell getRowCell(Row row)
	{
		return mCell;
	}

	public void drawRowCell(OriginGraphics gc, Rectangle bounds, Row row, boolean selected, boolean active)
	{
		getRowCell(row).drawCell(gc, bounds, row, this, selected, active);
	}

	/**
	 * @param sequence the place of this column among the sort criteria (0 first), or -1 for none
	 * @param ascending the direction
	 */
	public void setSortCriteria(int sequence, boolean ascending)
	{
		mSortSequence = sequence;
		mSortAscending = ascending;
	}

	public int getSortSequence()
	{
		return mSortSequence;
	}

	public boolean isSortAscending()
	{
		return mSortAscending;
	}

	/** The ascending order of two rows in this column: their texts, numbers by value. */
	public int compare(Row row1, Row row2)
	{
		return NumericStringComparator.CASELESS_COMPARATOR.compare(row1.getDataAsText(this), row2.getDataAsText(this));
	}
}
