/*
 * Draws a group box with a header composite over the top edge of a rounded border and a panel
 * filling the inside. The inner layout places both children, and the paint handler draws the
 * border through the middle of the header. The panel gets no layout here, so callers must set one
 * on getPanel().
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class CustomGroup extends Composite implements PaintListener
{
    /**
     * Gap in pixels between the border and the panel; the header's left edge sits at twice this
     * value.
     */
    static final int INSET = 3;
    
    Composite mHeader;
    Composite mPanel;
    
    public CustomGroup(Composite parent)
    {
        super(parent, SWT.NONE);
        
        setLayout(new CustomGroupLayout());
        
        mHeader = new Composite(this, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(mHeader);
        mPanel = new Composite(this, SWT.NONE);
        
        addPaintListener(this);
    }
    
    public Composite getPanel()
    {
        return mPanel;
    }
    
    public Composite getHeader()
    {
        return mHeader;
    }
    
    /**
     * The border's top line is at half the header height, but at least INSET; a 20-pixel header
     * puts it at y 10.
     */
    @Override
    public void paintControl(PaintEvent event)
    {
        Point controlSize = this.getSize();
        int borderTop = Math.max(INSET, mHeader.getSize().y / 2);
        
        GC gc = event.gc;
        gc.setForeground(Colors.getSystemWidgetNormalShadow());
        gc.drawRoundRectangle(0, borderTop, controlSize.x - 1, controlSize.y - (borderTop + 1), 6, 6);
    }

    class CustomGroupLayout extends Layout
    {
        /**
         * Width is the larger of header width plus 12 and panel width plus both insets. Height is
         * header height (at least INSET) plus panel height plus INSET, so a 40x20 header and a
         * 100x50 panel give 106x73.
         */
        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
        {
            Point panelSize = mPanel.computeSize(wHint, hHint, flushCache);
            Point headerSize = mHeader.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            panelSize.x = Math.max(headerSize.x + 12, panelSize.x + INSET * 2);
            panelSize.y = Math.max(INSET, headerSize.y) + panelSize.y + INSET;
            return panelSize; 
        }

        /**
         * The panel starts below the full header height, so the header overlaps the border but
         * never the panel.
         */
        @Override
        protected void layout(Composite composite, boolean flushCache)
        {
            Point controlSize = CustomGroup.this.getSize();
            Point headerSize = mHeader.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            int borderTop = Math.max(INSET, headerSize.y);
            mPanel.setBounds(INSET, borderTop, controlSize.x - INSET * 2, controlSize.y - (borderTop + INSET));
            mHeader.setBounds(INSET * 2, 0, headerSize.x , headerSize.y);
        }
        
    }
}
