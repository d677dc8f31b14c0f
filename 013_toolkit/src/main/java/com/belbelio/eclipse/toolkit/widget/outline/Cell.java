package com.belbelio.eclipse.toolkit.widget.outline;

import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a row's cell in a column and handles clicks on it. This one draws
 * {@link Row#getDataAsText(Column)} on one line; subclasses draw other content.
 */
public class Cell
{
	/** Space left and right of the text. */
	public static final int H_MARGIN = 4;
	/** Space above and below the text. */
	public static final int V_MARGIN = 1;

	public void drawCell(OriginGraphics gc, Rectangle bounds, Row row, Column column, boolean selected, boolean active)
	{
		String text = row.getDataAsText(column);
		if (text == null || text.isEmpty())
		{
			return;
		}
		gc.setFont(Fonts.getNormal());
		gc.setForeground(Colors.getSystemText(selected && active));
		text = TextDrawing.truncateString(Fonts.getNormal(), text, bounds.width - 2 * H_MARGIN, SWT.RIGHT);
		int height = TextMeasurer.getHeight(Fonts.getNormal());
		gc.drawString(text, bounds.x + H_MARGIN, bounds.y + (bounds.height - height) / 2, true);
	}

	public int getPreferredWidth(Row row, Column column)
	{
		String text = row.getDataAsText(column);
		Point extent = TextMeasurer.getExtent(Fonts.getNormal(), text == null ? "" : text); //$NON-NLS-1$
		return extent.x + 2 * H_MARGIN;
	}

	public int getPreferredHeight(Row row, Column column)
	{
		return TextMeasurer.getHeight(Fonts.getNormal()) + 2 * V_MARGIN;
	}

	/**
	 * A mouse press or double-click on the cell (a double-click has
	 * {@link Outline#DOUBLE_CLICK_STATE} in <code>stateMask</code>).
	 *
	 * @return <code>true</code> if the cell took the click, so the outline does not select
	 */
	public boolean handleClick(Outline outline, Point where, int stateMask, int button, Rectangle bounds, Row row, Column column)
	{
		return false;
	}

	/** @return the tool tip over the cell, or <code>null</code> */
	public String getToolTipText(Row row, Column column)
	{
		return null;
	}
}
