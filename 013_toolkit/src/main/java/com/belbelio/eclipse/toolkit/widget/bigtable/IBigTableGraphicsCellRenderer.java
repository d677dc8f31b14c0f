/*
 * Cell renderer that paints a cell itself: draw receives the graphics context, the cell's
 * rectangle, the owning table, the column, the row, and its selected and active states.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract interface IBigTableGraphicsCellRenderer
       extends IBigTableCellRenderer
{
    public void draw(GC                 gc,
                     Rectangle          paintBounds,
                     BigTable           owner,
                     IBigTableColumn    columnDefinition,
                     int                row,
                     boolean            selected,
                     boolean            active);
}
