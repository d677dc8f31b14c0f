package com.belbelio.eclipse.toolkit.widget.chart;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;
import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;
import com.belbelio.eclipse.toolkit.utility.text.TextFilter;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.ToolTipTracker;
import com.belbelio.eclipse.toolkit.widget.UpdatingToolTip;
import com.belbelio.eclipse.toolkit.widget.contextmenu.ContextMenuSelectionResolver;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A bar chart with labeled bars.
 */
public class BarChart extends Canvas
                      implements MouseListener,
                                 MouseTrackListener,
                                 MouseMoveListener,
                                 PaintListener,
                                 DisposeListener,
                                 ToolTipTracker,
                                 ContextMenuSelectionResolver
{
    /**
     * Gap between a label and a bar.
     *
     *                 |<--->|
     *  IIIIIIIIIIIIIIII      $$$$$$$
     *  IIIIIIIIII            %%%%%
     */
    private static final int LABEL_GAP = 5;

    /**
     * Gap between each bar.
     */
    private static final int BAR_GAP = 4;

    /**
     * Minimum chart width, in pixels.
     */
    private static final int MINIMUM_CHART_WIDTH = 100;

    /**
     * The start of the color range to use, as a hue value.
     */
    private static final float HUE_START = 10.0f;

    /**
     * The end of the color range to use, as a hue value.
     */
    private static final float HUE_END = 50.0f;

    /**
     * Color set.
     */
    private Colors mColorSet = new Colors();

    /**
     * Should the edge of the widget be outlined?
     */
    private boolean mDrawBorder = true;

    /**
     * Colors used by this chart.
     */
    private Color[] mColors;

    /**
     * Bars in this chart.
     */
    private BarChartData[] mData;

    /**
     * Maximum value of all the data.
     */
    private long mMaxValue;

    /**
     * Height required to show the labels in the chart.
     */
    private int mLabelHeight;

    /**
     * Width required to show the bar values in the chart.
     */
    private int mBarValueWidth;

    /**
     * Height of each bar.
     */
    private int mBarHeight;

    /**
     * X coordinate where bars start
     */
    private int mBarXOrigin;

    /**
     * Width of the bar area
     */
    private int mChartWidth;

    /**
     * The string to use in the tool tip if a bar has a value of one.
     */
    private String mSingleTooltip;

    /**
     * The string to use in the tool tip if a bar has any other value.
     */
    private String mTooltip;

    /**
     * Should the chart be drawn with counts instead of percentages?
     */
    private boolean mDisplayRawValue;

    /**
     * Updating tool tip.
     */
    private UpdatingToolTip mUpdatingToolTip = new UpdatingToolTip(this, this);

    /**
     * Message to show if we have no data to show.
     */
    private String mNoData;

    /**
     * The bar under the mouse.
     */
    private BarChartData mOver;

    /**
     * The bar under a mouse down.
     */
    private BarChartData mDown;

    /**
     * The class handling and making actions when a bar is clicked.
     */
    private BarChartClickHandler mClickHandler;

    /**
     * Is the mouse inside the chart area?
     */
    private boolean mInArea;

    /**
     * Create the bar chart.
     *
     * @param parent           The parent composite.
     * @param data             The values for the chart, keyed on the item being
     *                         measured.
     * @param maxValue         Maximum value of all the data.
     * @param messageSingular  Message used in the tool tip when a bar has a
     *                         value of one.
     * @param messagePlural    Message used in the tool tip when a bar has any
     *                         other value.
     */
    public BarChart(Composite parent,
                    HashMap<?, Long> data,
                    long maxValue,
                    String messageSingular,
                    String messagePlural)
    {
        // Double buffering avoids flicker, since each paint fills the background before drawing
        // the bars over it.
        super(parent, SWT.DOUBLE_BUFFERED);

        // The height of "My" covers both a capital and a descender. computeSize and paintControl
        // use it as the row height.
        computeLabelHeight();
        update(data, maxValue, messageSingular, messagePlural);

        addMouseListener(this);
        addMouseMoveListener(this);
        addMouseTrackListener(this);
        addPaintListener(this);
        addDisposeListener(this);
    }

    /**
     * Set the click handler for this chart
     *
     * @param clickHandler The click handler
     */
    public void setClickHandler(BarChartClickHandler clickHandler)
    {
        mClickHandler = clickHandler;
    }

    /**
     * Set whether the chart should have its border drawn; defaults to true.
     *
     * @param setDrawBorder true to draw a border, false to have no border.
     */
    public void setDrawBorder(boolean setDrawBorder)
    {
        mDrawBorder = setDrawBorder;
    }

    /**
     * Set the message to show in the chart when we have no data.
     *
     * @param message The message to show.
     */
    public void setNoDataMessage(String message)
    {
        mNoData = message;
    }

    /**
     * Set whether the chart should show the bar value as a count instead of a
     * percentage; defaults to false.
     *
     * @param displayRawValue True to show the count, false to show the
     *                        percentage.
     */
    public void setDisplayRawValue(boolean displayRawValue)
    {
        mDisplayRawValue = displayRawValue;
        computeBarValueWidth();
    }

    /**
     * Replace the chart data and recompute the layout.
     *
     * @param data      The values for the chart, keyed on the item being
     *                  measured.
     * @param maxValue  Maximum value of all the data.
     * @param messageSingular  Message used in the tool tip when a bar has a
     *                         value of one.
     * @param messagePlural    Message used in the tool tip when a bar has any
     *                         other value.
     */
    public void update(HashMap<?, Long> data,
                       long maxValue,
                       String messageSingular,
                       String messagePlural)
    {
        // A null map throws here. An empty map gives zero bars, and the chart then paints the
        // no-data message.
        int count = data.size();
        mData = new BarChartData[count];
        mColors = new Color[count];
        mMaxValue = maxValue;
        mSingleTooltip = messageSingular;
        mTooltip = messagePlural;

        // Order matters: createBars clamps the values before their text is measured, and that
        // measured width is reserved on the right by computeGeometry.
        createBars(data);
        computeBarValueWidth();
        computeGeometry();
        mUpdatingToolTip.update();
    }

    public void widgetDisposed(DisposeEvent e)
    {
        // This frees only the colors made through mColorSet. Colors from Colors.COLORS are not
        // disposed here.
        mColorSet.dispose();
    }

    /**
     * Update the bar geometry information for layout and hit detection.
     *
     * @return The label width required based on current sizes.
     */
    protected int computeGeometry()
    {
        // Figure out the bar and chart width to use
        Point size = super.getSize();
        int barHeight = BAR_GAP;
        int count = mData.length;

        int rightReserved = LABEL_GAP + mBarValueWidth;
        // Labels may take at most three quarters of the width and must leave room for the value
        // text. For width 400 and value width 40, rightReserved is 45 and the label limit is
        // min(300, 355) - 10 = 290.
        int space = Math.min(3 * size.x / 4, size.x - rightReserved) - (2 * LABEL_GAP);
        int labelWidth = computeLabelWidth(space);
        mBarXOrigin = LABEL_GAP + labelWidth + LABEL_GAP;
        // With a 120 px label, bars start at x 130 and the chart is 400 - (130 + 45) = 225 wide. A
        // narrow control can make this negative.
        mChartWidth = size.x - (mBarXOrigin + rightReserved);

        if (count > 0)
        {
            // For height 100 and 4 bars, each bar is (100 - 20) / 4 = 20 px high.
            mBarHeight = (size.y - (BAR_GAP * (count + 1))) / count;

            if (mData.length > 0)
            {
                // Rows step by stride over height - 6, and the remainder is spread one pixel each
                // over the first rows. For height 100 and 4 bars: stride 23, remainder 2, so the
                // rows start at y 4, 28, 52 and 75. paintControl repeats this stepping for the
                // labels.
                int space2 = (size.y - 6);
                int stride = space2 / count;
                int strideRem = space2 - (count * stride);

                // After the descending sort, mData[0] holds the largest value. Widths scale to it
                // rather than to mMaxValue, so the longest bar always fills the chart width.
                long maxValue = mData[0].getValue();
                for (BarChartData data : mData)
                {
                    Rectangle bounds = data.getBounds();
                    bounds.x = mBarXOrigin;
                    bounds.y = barHeight;

                    if (maxValue > 0)
                    {
                        // Multiply before dividing so integer division keeps precision. For values
                        // 50 and 25 over width 200, the bars are 200 and 100 wide.
                        bounds.width = (int)((data.getValue() * mChartWidth) / maxValue);
                    }
                    else
                    {
                        bounds.width = 0;
                    }

                    bounds.height = mBarHeight;
                    barHeight += stride;
                    if (strideRem > 0)
                    {
                        barHeight++;
                        strideRem--;
                    }
                }

                return labelWidth;
            }
        }

        return labelWidth;
    }

    /**
     * Compute the height required to store the labels for this chart.
     *
     * @return The height required.
     */
    private int computeLabelHeight()
    {
        Point labelSize = TextMeasurer.getExtent(Fonts.getNormal(), "My");
        mLabelHeight = labelSize.y;
        return mLabelHeight;
    }

    /**
     * Get a name for an item.
     *
     * @param item The item.
     *
     * @return The name.
     */
    protected String getItemName(Object item)
    {
        if (item instanceof BarChartName)
        {
            return ((BarChartName)item).getBarChartName();
        }

        // Keys must not be null. Items without BarChartName show their toString text.
        return item.toString();
    }

    /**
     * Internal helper. Compute the pixel width we need to show all the bar
     * value labels.
     *
     * @return The width required.
     */
    private int computeBarValueWidth()
    {
        Font f = Fonts.getSmall();
        mBarValueWidth = 0;

        for (BarChartData data : mData)
        {
            String value;
            if (mDisplayRawValue)
            {
                value = NumberUtils.format(data.getValue());
            }
            else
            {
                // This must produce the same text paintControl draws, or the reserved width will
                // not fit. For value 30 of max 120 this is 25%; a max of 0 gives 0%.
                value = NumberUtils.formatPercentage(((mMaxValue > 0) ?
                                                       (data.getValue() * 100.0 / mMaxValue) :
                                                       0.0));
            }
            int width = TextMeasurer.getExtent(f, value).x;
            if (width > mBarValueWidth)
            {
                mBarValueWidth = width;
            }
        }

        return mBarValueWidth;
    }

    /**
     * Internal helper. Compute the pixel width we need to show all the text
     * labels, limited to a given max value.
     *
     * @param max The maximum value to limit to.
     *
     * @return The width required.
     */
    private int computeLabelWidth(int max)
    {
        Font f = Fonts.getNormal();
        int width = 0;

        for (BarChartData data : mData)
        {
            int measure = TextMeasurer.getExtent(f, getItemName(data.getItem())).x;
            if (measure > width)
            {
                width = measure;
            }
        }

        // The result is capped at max, which can itself be negative when the control is narrow.
        return Math.min(width, max);
    }

    /**
     * Create a bars for this chart.
     *
     * @param data The data for the chart.
     */
    private void createBars(HashMap<?, Long> data)
    {
        int element = 0;
        for (Map.Entry<?, Long> entry : data.entrySet())
        {
            mData[element] = new BarChartData(this, entry);
            element++;
        }

        // The sort is by decreasing value, then by name. Colors and the bar-scaling reference both
        // depend on this order.
        Arrays.sort(mData);

        int count = mData.length;
        if (count > 0)
        {
            // Check data won't overflow chart width
            long maxValue = mMaxValue;
            // Values above mMaxValue are cut down to it, so percentages never pass 100%. The
            // tooltip then shows the cut value too.
            for (int i = 0; i < count; ++i)
            {
                if (mData[i].getValue() > maxValue)
                {
                    mData[i].setValue(maxValue);
                }
            }

            // Generate colors
            mColors[0] = mColorSet.create(new RGB(HUE_START, 1.0f, 1.0f));
            if (count > 1)
            {
                mColors[count - 1] = mColorSet.create(new RGB(HUE_END, 1.0f, 1.0f));
                for (int i = 1; i < count - 1; ++i)
                {
                    float hue = HUE_START;
                    // Hues are spread evenly, in float arithmetic. With 5 bars the hues are 10,
                    // 20, 30, 40 and 50.
                    hue += (i * (HUE_END - HUE_START)) / (count - 1);
                    mColors[i] = mColorSet.create(new RGB(hue, 1.0f, 1.0f));
                }
            }
        }
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // Size hints are ignored. Each bar asks for one label row plus a gap, and an empty chart
        // still reserves one row.
        return new Point(LABEL_GAP +
                          computeLabelWidth(Integer.MAX_VALUE) +
                          LABEL_GAP +
                          MINIMUM_CHART_WIDTH +
                          BAR_GAP +
                          mBarValueWidth,
                         Math.max(mData.length, 1) * (mLabelHeight + BAR_GAP) + BAR_GAP);
    }

    @Override
    public void paintControl(PaintEvent event)
    {
        Point size = getSize();
        GC gc = event.gc;

        Color bg = getBackground();
        Font font = Fonts.getNormal();

        // Geometry is recomputed on every paint, so hit testing uses the bounds from the last
        // paint or update.
        int labelWidth = computeGeometry();
        int separator = mBarXOrigin;

        if (mData.length == 0)
        {
            if (mDrawBorder)
            {
                gc.setBackground(Colors.COLORS.createLighter(bg, 25));
                gc.fillRectangle(0, 0, size.x - 1, size.y - 1);
                gc.setForeground(Colors.COLORS.createDarker(bg, 25));
                gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
            }

            // There are no bars, so draw a label indicator
            String message = (mNoData == null) ? BarChart_LS.NO_DATA : mNoData;
            Point msgSize = TextMeasurer.getExtent(font, message);
            gc.setFont(font);
            gc.setForeground(Colors.getSystemBlack());
            gc.drawString(message, (size.x - msgSize.x) / 2, (size.y - msgSize.y) / 2, true);
            return;
        }

        // Use mouse position to update any highlighting. This copes with the
        // case where we scroll with the mouse still and have stale hover
        // information.
        int yPos = toControl(event.display.getCursorLocation()).y;
        adjustOver(yPos);

        // Paint the label drawing area background
        if (mDrawBorder)
        {
            gc.setBackground(Colors.COLORS.createDarker(bg, 5));
        }
        // With no border, this fills with whatever background the GC already holds.
        gc.fillRectangle(0, 0, mBarXOrigin, size.y - 1);

        // Paint the bar drawing area background
        if (mDrawBorder)
        {
            gc.setBackground(Colors.COLORS.createLighter(bg, 25));
            gc.fillRectangle(mBarXOrigin, 0, size.x - mBarXOrigin, size.y - 1);
            gc.setForeground(Colors.COLORS.createDarker(bg, 25));
            // Outline around the whole widget
            gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        }

        // Paint separator line
        gc.setForeground(Colors.getSystemBlack());
        gc.drawLine(separator, 0, separator, size.y);
        gc.drawRectangle(mBarXOrigin, size.y - 1, size.x - 1, size.y - 1);

        // Work out label position and foreground
        gc.setForeground(Colors.getSystemBlack());
        gc.setFont(font);

        // This centers the label in the first bar; for a 20 px bar and 15 px text, y = 4 + 2 = 6.
        int ypos = BAR_GAP + ((mBarHeight - mLabelHeight) / 2);

        int space2 = (size.y - 6);
        int stride = space2 / mData.length;
        int strideRem = space2 - (mData.length * stride);

        Font fontSmall = Fonts.getSmall();

        for (int i = 0; i < mData.length; ++i)
        {
            BarChartData data = mData[i];
            // Colors share their index with the sorted bars, since both arrays are filled in
            // sorted order.
            gc.setBackground(mColors[i]);

            Rectangle barBounds = data.getBounds();

            // Bars are compared by identity with the hovered bar.
            boolean highlight = (mOver == data);
            fillBar(gc, data, barBounds, highlight);

            gc.setForeground(highlight ? Colors.getSystemBlue() : Colors.getSystemWidgetBorder());
            gc.drawRectangle(barBounds);
            if (highlight)
            {
                // A highlighted bar gets a second, inner outline. Bars narrower than 2 px give
                // this a negative size.
                gc.drawRectangle(barBounds.x + 1,
                                 barBounds.y + 1,
                                 barBounds.width - 2,
                                 barBounds.height - 2);
            }

            gc.setForeground(highlight ? Colors.getSystemBlue() : Colors.getSystemBlack());
            gc.setFont(font);
            String label = TextDrawing.truncateString(font,
                                                      getItemName(data.getItem()),
                                                      labelWidth,
                                                      SWT.CENTER);
            Point labelSize = TextMeasurer.getExtent(font, label);
            // Labels are right-aligned against the start of the bars.
            int xpos = LABEL_GAP + labelWidth - labelSize.x;
            gc.drawString(label, xpos, ypos, true);

            gc.setFont(fontSmall);

            String value;
            if (mDisplayRawValue)
            {
                value = NumberUtils.format(data.getValue());
            }
            else
            {
                // This must match the formula in computeBarValueWidth, which reserves the width
                // for this text.
                double pct = ((mMaxValue > 0) ?
                               (data.getValue() * 100.0 / mMaxValue) :
                               0.0);
                value = NumberUtils.formatPercentage(pct);
            }
            Point valueSize = TextMeasurer.getExtent(fontSmall, value);
            int valueY = 1 + ypos + ((mLabelHeight - valueSize.y) / 2);
            // The value text sits BAR_GAP pixels past the end of the bar.
            gc.drawString(value, barBounds.x + barBounds.width + BAR_GAP, valueY, true);

            ypos += stride;
            if (strideRem > 0)
            {
                ypos++;
                strideRem--;
            }
        }
    }

    /**
     * Fill a bar. Default implementation just fills the bar.
     *
     * <p>Override this method to render some other effect into the bar, e.g. a
     * stipple of some kind.</p>
     *
     * @param gc        The GC to use.
     * @param data      The bar data being drawn.
     * @param barBounds The bounds of the bar to fill.
     * @param highlight {@code true} if the bar should be rendered in a highlight color.
     */
    protected void fillBar(GC gc, BarChartData data, Rectangle barBounds, boolean highlight)
    {
        gc.fillRectangle(barBounds);
    }

    @Override
    public String getToolTipForLocation(Point location)
    {
        BarChartData data = getDataAt(location.y);
        if (data != null)
        {
            // MessageFormat shows the item's toString, not getItemName. The singular message is
            // chosen only for a value of exactly 1, after clamping.
            String msg = MessageFormat.format(BarChart_LS.TOOLTIP,
                                              data.getItem(),
                                              NumberUtils.format(data.getValue()),
                                              (data.getValue() == 1) ? mSingleTooltip : mTooltip);
            return TextFilter.filterForToolTip(msg);
        }

        return null;
    }

    public Object getItemAt(int y)
    {
        BarChartData data = getDataAt(y);
        return (data != null) ? data.getItem() : null;
    }

    /**
     * Get the bar under a given Y coordinate.
     *
     * @param y Bar Y coordinate
     *
     * @return Bar, or {@code null} if none
     */
    private BarChartData getDataAt(int y)
    {
        for (BarChartData data : mData)
        {
            Rectangle bounds = data.getBounds();
            // The test is half-open, so points in the gaps between bars return null.
            if (y >= bounds.y && y < (bounds.y + bounds.height))
            {
                return data;
            }
        }

        return null;
    }

    @Override
    public ISelection getSelection(Control control, Point clientPoint)
    {
        Object selected = getItemAt(clientPoint.y);
        if (selected != null && mClickHandler != null)
        {
            // The handler may return null, which turns into an empty selection.
            selected = mClickHandler.resolveChartObjectToContextMenuObject(selected);
        }

        if (selected == null)
        {
            return StructuredSelection.EMPTY;
        }

        return new StructuredSelection(selected);
    }

    /**
     * Adjust the over selection when the mouse is moved.
     *
     * @param y The Y coordinate of the mouse.
     */
    private void checkOver(int y)
    {
        BarChartData oldOver = mOver;
        adjustOver(y);
        // Redraw only when the hovered bar changes.
        if (mOver != oldOver)
        {
            redraw();
        }
    }

    /**
     * Adjust the over selection to match a mouse position.
     *
     * @param y The Y coordinate of the mouse.
     */
    private void adjustOver(int y)
    {
        // Nothing is hovered outside the control. While a bar is pressed, only that bar can show
        // as hovered, so dragging off it clears the highlight.
        mOver = (mInArea ? getDataAt(y) : null);
        if ((mDown != null) && (mDown != mOver))
        {
            mOver = null;
        }
    }

    // ========================================================================
    // Mouse event handling
    // ========================================================================

    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
    }

    @Override
    public void mouseDown(MouseEvent event)
    {
        // Without a click handler no press is tracked, and only hovering reacts.
        if (mClickHandler != null)
        {
            // Only the first button starts a click
            if (event.button == 1)
            {
                // Other buttons leave mDown unchanged but still refresh the hover.
                mDown = getDataAt(event.y);
            }
            checkOver(event.y);
        }
    }

    @Override
    public void mouseUp(MouseEvent event)
    {
        if (mClickHandler != null)
        {
            if (mDown != null)
            {
                // A click fires only when the button is released over the same bar it was pressed
                // on.
                if (mDown == getDataAt(event.y))
                {
                    mClickHandler.handleBarChartClick(this, mDown.getItem());
                }
            }
        }

        // Clear selection
        mDown = null;
        // mDown is cleared before this, so the hover goes back to following the mouse alone.
        checkOver(event.y);
    }

    @Override
    public void mouseMove(MouseEvent event)
    {
        checkOver(event.y);
    }

    @Override
    public void mouseEnter(MouseEvent event)
    {
        mInArea = true;
        checkOver(event.y);
    }

    @Override
    public void mouseExit(MouseEvent event)
    {
        // With mInArea false, checkOver clears any hover.
        mInArea = false;
        checkOver(event.y);
    }

    @Override
    public void mouseHover(MouseEvent event)
    {
    }

}
