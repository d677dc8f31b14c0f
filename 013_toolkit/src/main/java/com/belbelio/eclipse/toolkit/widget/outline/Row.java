package com.belbelio.eclipse.toolkit.widget.outline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A row of an {@link OutlineModel}. A row gets children through {@link #addChild(Row)}; a row
 * with children can be opened to show them below it.
 */
public abstract class Row
{
	private OutlineModel mOwner;
	private Row mParent;
	private List<Row> mChildren;
	private boolean mOpen;

	/**
	 * @param column the column asked for
	 * @return the text of this row's cell in <code>column</code>
	 */
	public abstract String getDataAsText(Column column);

	/** The model this row is in, or <code>null</code> before it is added. */
	public OutlineModel getOwner()
	{
		return mOwner;
	}

	void setOwner(OutlineModel owner)
	{
		mOwner = owner;
		if (mChildren != null)
		{
			for (Row child : mChildren)
			{
				child.setOwner(owner);
			}
		}
	}

	/** Appends a child; the row then can have children. */
	public void addChild(Row child)
	{
		if (mChildren == null)
		{
			mChildren = new ArrayList<Row>();
		}
		child.mParent = this;
		mChildren.add(child);
		child.setOwner(mOwner);
		if (mOwner != null)
		{
			mOwner.rowsAttached(child);
		}
	}

	public Row getParent()
	{
		return mParent;
	}

	/** 0 for a top-level row, one more for each parent above it. */
	public int getDepth()
	{
		int depth = 0;
		for (Row row = mParent; row != null; row = row.mParent)
		{
			depth++;
		}
		return depth;
	}

	public boolean isDescendentOf(Row row)
	{
		for (Row parent = mParent; parent != null; parent = parent.mParent)
		{
			if (parent == row)
			{
				return true;
			}
		}
		return false;
	}

	/** <code>true</code> once a child has been added, even if there are none left. */
	public boolean canHaveChildren()
	{
		return mChildren != null;
	}

	public boolean hasChildren()
	{
		return mChildren != null && !mChildren.isEmpty();
	}

	public int getChildCount()
	{
		return mChildren == null ? 0 : mChildren.size();
	}

	public Row getChild(int index)
	{
		return mChildren.get(index);
	}

	/** The children, in their shown order (the model sorts this list). */
	public List<Row> getChildren()
	{
		return mChildren == null ? Collections.<Row>emptyList() : mChildren;
	}

	public boolean isOpen()
	{
		return mOpen;
	}

	/** Opens or closes the row; only a row that can have children changes. */
	public void setOpen(boolean open)
	{
		if (canHaveChildren() && mOpen != open)
		{
			mOpen = open;
			if (mOwner != null)
			{
				mOwner.rowOpenChanged(this);
			}
		}
	}

	/** Opens every row above this one, so that it is shown. */
	public void disclose()
	{
		for (Row parent = mParent; parent != null; parent = parent.mParent)
		{
			parent.setOpen(true);
		}
	}

	/** The tallest preferred cell height of the visible columns. */
	public int getPreferredHeight(List<Column> columns)
	{
		int height = 0;
		for (Column column : columns)
		{
			if (column.isVisible())
			{
				height = Math.max(height, column.getRowCell(this).getPreferredHeight(this, column));
			}
		}
		return height;
	}

	/**
	 * @return a color of this row's own, or <code>null</code> for the outline's selection and
	 * banding colors
	 */
	public Color getBackgroundColor(Display display, boolean selected, boolean active)
	{
		return null;
	}
}
