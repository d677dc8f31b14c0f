package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenu;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuContributor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The column titles above an {@link Outline}, scrolled with it. A click on a title sorts by that
 * column (again to reverse it; with Shift as a further criteria). Its context menu shows or hides
 * columns and puts back the outline's default config.
 */
public class Header extends Canvas implements Listener, ContextMenuContributor
{
	/** Room after a title for the sort mark. */
	static final int SORT_MARK_WIDTH = 10;

	private static final String SHOW_ALL_ID = "showAll"; //$NON-NLS-1$
	private static final String RESET_ID = "reset"; //$NON-NLS-1$
	private static final String COLUMN_ID = "column:"; //$NON-NLS-1$

	private Outline mOwner;

	public Header(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, this);
		addListener(SWT.MouseUp, this);
	}

	public Outline getOwner()
	{
		return mOwner;
	}

	/** Called by {@link Outline#setHeader(Header)}. */
	public void setOwner(Outline owner)
	{
		mOwner = owner;
		ContextMenu menu = new ContextMenu(this, owner);
		menu.add(this);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return new Point(wHint == SWT.DEFAULT ? 64 : wHint, TextMeasurer.getHeight(Fonts.getNormal()) + 2 * Cell.V_MARGIN + 2);
	}

	@Override
	public void handleEvent(Event event)
	{
		switch (event.type)
		{
			case SWT.Paint:
				paint(event.gc);
				break;
			case SWT.MouseUp:
				if (event.button == 1)
				{
					Column column = overColumn(event.x);
					if (column != null)
					{
						// A click on the column that sorts first reverses it.
						boolean ascending = column.getSortSequence() == 0 ? !column.isSortAscending() : true;
						mOwner.setSort(column, ascending, (event.stateMask & SWT.SHIFT) != 0);
					}
				}
				break;
		}
	}

	/** The visible column at <code>x</code>, in the outline's scrolled position. */
	private Column overColumn(int x)
	{
		if (mOwner == null || mOwner.isDisposed())
		{
			return null;
		}
		return mOwner.overColumn(x + mOwner.getHorizontalBar().getSelection());
	}

	private void paint(GC gc)
	{
		Rectangle area = getClientArea();
		gc.setBackground(Colors.getSystemWidgetBackground());
		gc.fillRectangle(area);
		gc.setForeground(Colors.getSystemDivider());
		gc.drawLine(area.x, area.y + area.height - 1, area.x + area.width, area.y + area.height - 1);
		if (mOwner == null || mOwner.isDisposed())
		{
			return;
		}
		gc.setFont(Fonts.getNormal());
		int textHeight = TextMeasurer.getHeight(Fonts.getNormal());
		int x = -mOwner.getHorizontalBar().getSelection();
		for (Column column : mOwner.getModel().getColumns())
		{
			if (!column.isVisible())
			{
				continue;
			}
			int width = mOwner.getColumnWidth(column);
			if (x + width >= 0 && x < area.width)
			{
				int textWidth = width - 2 * Cell.H_MARGIN - SORT_MARK_WIDTH;
				String title = TextDrawing.truncateString(Fonts.getNormal(), column.getTitle(), textWidth, SWT.RIGHT);
				gc.setForeground(Colors.getSystemText(false));
				int y = (area.height - textHeight) / 2;
				gc.drawString(title, x + Cell.H_MARGIN, y, true);
				if (column.getSortSequence() != -1)
				{
					drawSortMark(gc, x + width - SORT_MARK_WIDTH - 2, area.height / 2, column.isSortAscending(),
						column.getSortSequence() == 0);
				}
			}
			x += width;
			if (mOwner.showColumnLines())
			{
				gc.setForeground(Colors.getSystemDivider());
				gc.drawLine(x, area.y, x, area.y + area.height);
				x++;
			}
		}
	}

	/** A small triangle pointing up for ascending, down for descending; hollow for a later criteria. */
	private static void drawSortMark(GC gc, int x, int cy, boolean ascending, boolean first)
	{
		int[] points = ascending
			? new int[] { x, cy + 3, x + 8, cy + 3, x + 4, cy - 3 }
			: new int[] { x, cy - 3, x + 8, cy - 3, x + 4, cy + 3 };
		gc.setForeground(Colors.getSystemText(false));
		if (first)
		{
			gc.setBackground(Colors.getSystemText(false));
			gc.fillPolygon(points);
		}
		gc.drawPolygon(points);
	}

	// ----- CONTEXT MENU

	@Override
	public int getPriority()
	{
		return 0;
	}

	@Override
	public void prepareMenu(ContextMenu menu)
	{
		boolean allVisible = true;
		for (Column column : mOwner.getModel().getColumns())
		{
			// The primary column holds the outline, so it is never hidden.
			menu.createMenuItem(this, column.getTitle(), COLUMN_ID + column.getID(), !column.isPrimary(), column.isVisible());
			allVisible &= column.isVisible();
		}
		menu.createSeparator();
		menu.createMenuItem(this, Header_LS.SHOW_ALL_COLUMNS, SHOW_ALL_ID, !allVisible);
		menu.createMenuItem(this, Header_LS.RESET_COLUMNS, RESET_ID, true);
	}

	@Override
	public void handleCommand(ContextMenu menu, MenuItem item, String menuID, String id)
	{
		if (SHOW_ALL_ID.equals(id))
		{
			for (Column column : mOwner.getModel().getColumns())
			{
				column.setVisible(true);
			}
		}
		else if (RESET_ID.equals(id))
		{
			mOwner.applyConfig(mOwner.getDefaultConfig(), false, false);
		}
		else if (id != null && id.startsWith(COLUMN_ID))
		{
			Column column = mOwner.getModel().getColumnWithID(Integer.parseInt(id.substring(COLUMN_ID.length())));
			if (column != null)
			{
				column.setVisible(!column.isVisible());
			}
		}
		mOwner.adjustScrollBarsForContent();
		mOwner.redrawAll();
	}

	@Override
	public void cleanup(ContextMenu menu)
	{
		// Nothing kept between showings.
	}
}
