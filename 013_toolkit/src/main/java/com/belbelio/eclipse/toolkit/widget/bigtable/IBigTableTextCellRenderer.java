/*
 * Text cell renderer that adds per-cell foreground colour, font, and horizontal and vertical
 * orientation to the base text, tooltip and background lookups.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public abstract interface IBigTableTextCellRenderer
       extends IBigTableCellRenderer
{
    public Color getForeground(IBigTableColumn columnDefinition,int row);
    public Font getFont(IBigTableColumn columnDefinition,int row);
    public int getHorizontalOrientation(IBigTableColumn columnDefinition,int row);
    public int getVerticalOrientation(IBigTableColumn columnDefinition,int row);
}
