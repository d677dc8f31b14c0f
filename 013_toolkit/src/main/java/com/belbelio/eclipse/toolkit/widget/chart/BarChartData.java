package com.belbelio.eclipse.toolkit.widget.chart;

import com.belbelio.eclipse.toolkit.utility.text.NumericStringComparator;

import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Internal implementation class holding a single bar for a bar chart.
 */
public class BarChartData implements Comparable<BarChartData>
{
    /**
     * Bounds of this bar in the control.
     */
    private Rectangle mBounds = new Rectangle(0, 0, 0, 0);

    /**
     * The owner of this bar.
     */
    private BarChart mOwner;

    /**
     * The object being shown.
     */
    private Object mItem;

    /**
     * The value for this bar.
     */
    private long mValue;

    /**
     * Package-private constructor; bars are created by {@link BarChart}.
     */
    BarChartData(BarChart owner, Map.Entry<?, Long> entry)
    {
        mOwner = owner;
        // A null value in the map throws here when the Long is unboxed.
        mValue = entry.getValue();
        mItem = entry.getKey();
    }

    @Override
    public int compareTo(BarChartData other)
    {
        // Sort by decreasing value, then by increasing name
        if (mValue > other.mValue)
        {
            return -1;
        }

        if (mValue < other.mValue)
        {
            return 1;
        }

        // Bars with equal values fall back to a numeric-aware name order using the owner's
        // getItemName, so subclass naming changes the sort. The result is 0 only when the names
        // compare equal.
        return NumericStringComparator.compareStrings(mOwner.getItemName(mItem),
                                                      mOwner.getItemName(other.mItem));
    }

    /**
     * @return The bounds of this bar.
     */
    public Rectangle getBounds()
    {
        // This is the live rectangle, not a copy; BarChart writes the layout straight into it.
        return mBounds;
    }

    /**
     * Get the item this bar represents.
     *
     * @return The item.
     */
    public Object getItem()
    {
        return mItem;
    }

    /**
     * Get the value this bar represents.
     *
     * @return The value.
     */
    public long getValue()
    {
        return mValue;
    }

    /**
     * Set the new value for this bar chart data item.
     *
     * @param value The new value for the item.
     */
    public void setValue(long value)
    {
        mValue = value;
    }
}
