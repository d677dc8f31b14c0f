/*
 * Paints a single-row header strip above a BigTable and shows each column's tooltip under the
 * mouse. Painting and tooltip lookup both walk the model's columns left to right from the client
 * area's x minus the table's horizontal origin, so the titles scroll with the table's contents.
 * Nothing is drawn or looked up until setTable has supplied the table. A MouseTracker created in
 * the constructor calls mouseTracked on enter, hover and exit, which refreshes the control's
 * tooltip.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class BigTableHeaderCanvas
       extends Canvas
       implements PaintListener, MouseTracker.IMouseTrackListener, DisposeListener
{
    /**
     * Extra pixels added to the line height to give the preferred height.
     */
    public static final int MARGIN = 2;
    /**
     * Default left indent of a title inside its column, in pixels.
     */
    public static final int GAP    = 7;

    private BigTable              mTable;
    private MouseTracker          mMouseTracker;
    /**
     * Height of one header line; set by updatePreferences and read by computeSize.
     */
    private int                   mHeaderLineHeight;

    public BigTableHeaderCanvas(Composite parent, int style)
    {
        super(parent,style);
        // Runs before setTable, so only the font-based fallback applies here; call
        // updatePreferences again after setTable to pick up the model's row height.
        updatePreferences();
        addPaintListener(this);
        mMouseTracker = new MouseTracker(this,this);
    }

    public void setTable(BigTable table)
    {
        mTable = table;
    }

    public void updatePreferences()
    {
        if (mTable != null) {
            IBigTableModel model = mTable.getModel();
            if (model != null) mHeaderLineHeight = model.getRowHeight();
        }
        Font font = Fonts.getSource();
        // Fallback when there is no table, no model or a non-positive row height: the height of
        // the text "My" in the source font.
        if (mHeaderLineHeight <= 0) mHeaderLineHeight = TextMeasurer.getExtent(font,"My").y;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Point point = new Point(wHint,hHint);
        // If either hint is SWT.DEFAULT both are replaced: width becomes the current client width
        // and height the line height plus MARGIN, so a row height of 16 gives 18. Otherwise the
        // hints come back unchanged.
        if (point.x == SWT.DEFAULT || point.y == SWT.DEFAULT) {
            point.x = getClientArea().width;
            point.y = mHeaderLineHeight + MARGIN;
        }
        return point;
    }

    @Override
    public void paintControl(PaintEvent event)
    {
        if (mTable == null) return;

        Point     offset = mTable.getOrigin();
        Rectangle bounds = getClientArea();
        // Shift left by the scroll origin; with an origin x of 40 and a client x of 0, the first
        // column starts at -40.
        bounds.x -= offset.x;

        int x = bounds.x;
        int y = bounds.y;

        OriginGraphics gc = new OriginGraphics(event.gc,0,0);
        gc.setBackground(Colors.getSystemWidgetBackground());
        gc.fillRectangle(x,y,bounds.width,bounds.height);
        gc.setForeground(Colors.getSystemDivider());
        y = bounds.y+bounds.height-1;
        // The end point adds offset.x back so the bottom divider reaches the client area's right
        // edge despite the shifted start.
        gc.drawLine(x,y,x+bounds.width+offset.x,y);
        x = bounds.x;
        y = bounds.y;
        gc.setFont(Fonts.getNormal());
        gc.setForeground(Colors.getSystemText(false));
        IBigTableModel model = mTable.getModel();
        if (model != null) {
            List<IBigTableColumn> columns = model.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                IBigTableColumn column       = columns.get(i);
                boolean         lastColumn   = (i == (columns.size() - 1));
                int             width        = column.getWidth();
                // The last column fills what remains: with a client width of 500 and the last
                // column starting at 300, it gets 200 pixels whatever its own width.
                if (lastColumn) width = bounds.width - x;
                // Returns the x after this column, which becomes the next column's start; no
                // divider is drawn after the last column.
                x = drawOneHeader(gc,column,x,y,bounds.height,width,(i < (columns.size() - 1)));
            }
        }
    }

    private int drawOneHeader(OriginGraphics  gc,
                              IBigTableColumn column,
                              int             x,
                              int             y,
                              int             height,
                              int             width,
                              boolean         shouldDrawDivider)
    {
        String title = column.getText();
        if (title == null || title.isEmpty()) {
        } else {
            // Free space beside the title, kept at least 1. For a width of 100 and a title 40
            // wide, freespace is 60: a centered column gets a margin of 30, others GAP, 7. For a
            // width of 44 the margin shrinks to the freespace, 4.
            int freespace = width-gc.stringExtent(title).x;
            if (freespace < 1) freespace = 1;
            int desiredGap = GAP;
            if (column.getCentered() && freespace > 1) desiredGap = freespace / 2;
            int     margin    = Math.min(freespace,desiredGap);
            // Clip to this column's cell so a long title cannot spill into its neighbour, then
            // restore the caller's clipping.
            Rectangle clipping = gc.getClipping();
            gc.setClipping(new Rectangle(x,y,width,height));
            gc.drawString(title,x+margin,y,true);
            gc.setClipping(clipping);
        }
        x += width;
        if (height > 0 && shouldDrawDivider) {
            int halfGap = 0;
            // The divider sits on the column's right edge; the text colour is set back afterwards
            // so the next title is drawn in it.
            gc.setForeground(Colors.getSystemDivider());
            gc.drawLine(x+halfGap,y,x+halfGap,y+height);
            gc.setForeground(Colors.getSystemText(false));
        }
        return x;
    }

    /**
     * Returns the tooltip of the column whose header contains the point, or null for a null point,
     * no table, no model or no hit. Unlike painting, each column keeps its own width here, the
     * last included.
     */
    public String getToolTipText(Point location)
    {
        if (location == null || mTable == null) return null;
        else {
            Rectangle bounds = getClientArea();
            // Shifted by the horizontal origin, as the headers are painted.
            int       x      = bounds.x - mTable.getOrigin().x;
            IBigTableModel model = mTable.getModel();
            if (model != null) {
                List<IBigTableColumn> columns = model.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    IBigTableColumn column = columns.get(i);
                    int  newX   = x+column.getWidth();
                    int  width  = newX - x;
                    // Each hit area is shifted one pixel left of the column's painted span.
                    Rectangle rect = new Rectangle(x-1,bounds.y,width,bounds.height);
                    if (rect.contains(location)) return column.getToolTipText();
                    x = newX;
                }
            }
        }

        return null;
    }

    public void mouseTracked(Widget widget, Point location)
    {
        // A null location, sent when the pointer leaves, yields null and so clears the tooltip.
        setToolTipText(getToolTipText(location));
    }

    public void widgetDisposed(DisposeEvent e)
    {
        // Removes the tracker's mouse listeners from this canvas and drops its listeners.
        mMouseTracker.dispose();
    }
}
