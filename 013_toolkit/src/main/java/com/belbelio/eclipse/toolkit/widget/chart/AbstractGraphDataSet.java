package com.belbelio.eclipse.toolkit.widget.chart;

import org.eclipse.swt.graphics.Color;

/**
 * A set of data values shown by a graph, supplied via an
 * {@link AbstractGraphDataProvider}.
 *
 * <p>This provides access to the data values in this group.</p>
 */
public abstract class AbstractGraphDataSet
{
    /**
     * Text label to display for this set.
     */
    private String mLabel;

    /**
     * Color to use for this group.
     */
    private Color mColor;

    /**
     * Alpha component to apply to this group.
     */
    private int mAlpha;

    /**
     * Create a new data set to store data to display.
     *
     * @param label The label for this data set.
     * @param color The color for this data set.
     * @param alpha The alpha for this data set.
     */
    public AbstractGraphDataSet(String label, Color color, int alpha)
    {
        // Label, color and alpha are stored as given, with no null or range checks.
        mLabel = label;
        mColor = color;
        // Alpha is not clamped here; whatever range the caller passes is handed to the renderer.
        mAlpha = alpha;
    }

    // =========================================================================
    // Abstract implementations
    // =========================================================================

    /**
     * Get the number of data points in this set.
     *
     * @return The data point count.
     */
    public abstract int getDataCount();

    /**
     * Get the value in this set corresponding to the given location index.
     *
     * <p>The index is between zero and {@code total - 1} where `total` was the
     * value returned by {@link #getDataCount()}.</p>
     *
     * @param location The location to fetch the value for.
     *
     * @return The value.
     */
    public abstract long getValue(int location);

    // =========================================================================
    // Field accessors
    // =========================================================================

    /**
     * Get the label associated with this group.
     *
     * @return The label.
     */
    public final String getLabel()
    {
        return mLabel;
    }

    /**
     * Get the color associated with this group.
     *
     * @return The color.
     */
    public final Color getColor()
    {
        // This returns the same Color instance that was passed in; this class never disposes it.
        return mColor;
    }

    /**
     * Get the alpha for this group.
     *
     * @return The alpha.
     */
    public final int getAlpha()
    {
        return mAlpha;
    }
}
