/*
 * Describes one table column: an id, header title and tooltip, a settable width, and layout flags.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

public abstract interface IBigTableColumn
{
    public int getId();
    public String getText();
    public String getToolTipText();
    public boolean isMandatory();
    public boolean getCentered();
    public int getWidth();
    public void setWidth(int width);
    public boolean isAutoSizeColumn();
}
