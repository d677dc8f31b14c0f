/*
 * Supplies a table's data: row count, ordered column list, a renderer per cell, row height and
 * character width; as a ControlListener it also receives resize and move events.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.util.List;

import org.eclipse.swt.events.ControlListener;

public abstract interface IBigTableModel
       extends ControlListener
{
    public int getRows();
    public List<IBigTableColumn> getColumns();
    public IBigTableCellRenderer getRenderer(IBigTableColumn columnDefinition,int row);
    public int getRowHeight();
    public int getCharWidth();
    public void refresh();
    public void updateBounds();
}
