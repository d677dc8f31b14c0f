/*
 * Empty composite that asks for 1 by 1 whatever hints it gets, so its size comes from the parent's
 * layout.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class Filler extends Composite
{   
    public Filler(Composite parent)
    {
        super(parent, SWT.NONE);
    }
    
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        return new Point(1, 1);
    }
}
