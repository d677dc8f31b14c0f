/*
 * Draws a thin line by filling a plain composite with its background colour, which defaults to the
 * system divider colour, while computeSize keeps the line one pixel thick.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class Divider extends Composite
{
    private boolean mVertical;
    
    public Divider(Composite parent, boolean vertical)
    {
        this(parent, vertical, Colors.getSystemDivider());
    }
    
    public Divider(Composite parent, boolean vertical, Color color)
    {
        super(parent, SWT.NONE);
        mVertical = vertical;
        setBackground(color);
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // Thickness is forced to 1, and the length is the hint or 1 without one, so a vertical
        // divider with hHint 40 measures (1, 40).
        if (mVertical || wHint == SWT.DEFAULT)
            wHint = 1;
        if (!mVertical || hHint == SWT.DEFAULT)
            hHint = 1;
        return new Point(wHint, hHint);
    }
}
