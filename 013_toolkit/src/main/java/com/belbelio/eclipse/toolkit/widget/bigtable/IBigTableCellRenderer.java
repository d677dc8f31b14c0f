/*
 * Supplies a cell's text, tooltip and background colour, each looked up by column definition and
 * row index.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import org.eclipse.swt.graphics.Color;

public abstract interface IBigTableCellRenderer
{
    public String getText(IBigTableColumn columnDefinition, int row);
    public String getToolTipText(IBigTableColumn columnDefinition, int row);
    public Color getBackground(IBigTableColumn columnDefinition, int row);
}
