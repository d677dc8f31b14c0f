package com.belbelio.eclipse.toolkit.widget.chart;

import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base class for providers of graph data.
 *
 * <p>Holds a collection of {@linkplain AbstractGraphDataSet}s which provides
 * data that can be shown on a {@link Graph}. This class takes care of notifying
 * any listeners when the displayed data changes.</p>
 */
public abstract class AbstractGraphDataProvider
{
    /**
     * The current data sets.
     */
    private ArrayList<AbstractGraphDataSet> mSets = new ArrayList<AbstractGraphDataSet>();

    /**
     * The listeners should be notified when the graph data is changed.
     */
    private ArrayList<GraphDataListener> mListeners = new ArrayList<GraphDataListener>();

    /**
     * Slots which should be highlighted.
     */
    private TIntHashSet mHighlights = new TIntHashSet();

    /**
     * Add a listener which should be notified when graph display data is
     * changed.
     *
     * @param listener The listener to add.
     */
    public final void addListener(GraphDataListener listener)
    {
        // Add and remove lock the same list that notifyOfChange copies from, so a listener list is
        // never changed mid-copy.
        synchronized (mListeners)
        {
            mListeners.add(listener);
        }
    }

    /**
     * Remove a listener from this provider.
     *
     * @param listener The listener to remove.
     */
    public final void removeListener(GraphDataListener listener)
    {
        synchronized (mListeners)
        {
            mListeners.remove(listener);
        }
    }

    /**
     * Notify all the listeners that the graph data has changed.
     */
    protected final void notifyOfChange()
    {
        GraphDataListener[] snapshot;
        synchronized (mListeners)
        {
            // Copy the listeners under the lock and call them outside it, so a listener may add or
            // remove listeners from inside graphDataChanged without disturbing the loop.
            snapshot = mListeners.toArray(new GraphDataListener[mListeners.size()]);
        }

        for (GraphDataListener listener : snapshot)
        {
            listener.graphDataChanged();
        }
    }

    // =========================================================================
    // Abstract implementations
    // =========================================================================

    /**
     * Get the maximum value in this data source.
     *
     * <p>Note it this may be called before {@link #prepareDataRange(int, int)}
     * and so should return the maximum value across the whole data source.</p>
     *
     * @return The max value.
     */
    public abstract long getMax();

    /**
     * Get the number of data sets.
     *
     * @return The number of sets.
     */
    public final int getSetCount()
    {
        return mSets.size();
    }

    /**
     * Get the number of data points in a single data set.
     *
     * @return The number of data points.
     */
    public final int getDataPointCount()
    {
        // The point count comes from the first set only, so every set is expected to hold the same
        // number of points. With no sets this is 0.
        return mSets.isEmpty() ? 0 : mSets.get(0).getDataCount();
    }

    /**
     * Get the data sets held by this provider.
     *
     * @return The data sets; this list is unmodifiable.
     */
    public final List<AbstractGraphDataSet> getDataSets()
    {
        // This is a read-only view, not a copy, so later addDataSet calls show up in a list
        // already returned.
        return Collections.unmodifiableList(mSets);
    }

    /**
     * Called to prepare the data sources to render a given data range
     *
     * <p>This method allows us to amortize the mapping costs for data
     * reconstruction over a single call when we are about to do bulk data
     * reading over a given slot range.</p>
     *
     * <p>The range is inclusive, and calling this will invalidate any results
     * from previous calls.</p>
     *
     * @param min The minimum slot (inclusive).
     * @param max The maximum slot (inclusive).
     */
    public abstract void prepareDataRange(int min, int max);

    /**
     * Get the name of a given slot to show in the X scale label.
     *
     * @param slot The slot.
     *
     * @return The label.
     */
    public abstract String getSlotLabel(int slot);

    /**
     * Add a data set to this provider.
     *
     * <p>This triggers a data change notification.</p>
     *
     * @param set The set to add.
     */
    public final void addDataSet(AbstractGraphDataSet set)
    {
        // Listeners are notified only after the set is in the list, so they see it when they
        // query.
        mSets.add(set);
        notifyOfChange();
    }

    /**
     * Query the slots this provider wants highlighted.
     *
     * @return The slot indices; empty if no highlights are set.
     */
    public int[] getHighlightedSlots()
    {
        // Hash set order, so the slots are not sorted. Duplicates were merged when they were
        // added.
        return mHighlights.toArray();
    }

    /**
     * Clear all previously highlighted slots.
     */
    public void clearHighlightedSlots()
    {
        // Notify only when something was actually removed.
        if (!mHighlights.isEmpty())
        {
            mHighlights.clear();
            notifyOfChange();
        }
    }

    /**
     * Set the slots to highlight in the graph.
     *
     * @param slots The list of slot indices to highlight.
     */
    public void setHighlightedSlots(int... slots)
    {
        // A null argument just clears all highlights. Unlike clearHighlightedSlots, this always
        // notifies, even when nothing changed.
        mHighlights.clear();
        if(slots != null)
        {
            mHighlights.addAll(slots);
        }
        notifyOfChange();
    }

    /**
     * Query if a given slot is currently highlighted.
     *
     * @param slot The slot index.
     *
     * @return {@code true} if highlighted; {@code false} otherwise.
     */
    public boolean isSlotHighlighted(int slot)
    {
        return mHighlights.contains(slot);
    }

    /**
     * Callback when a slot is clicked.
     *
     * @param linkedGraphs List of graphs to update, or {@code null} for no link.
     * @param slot         The slot clicked.
     */
    public void clickedOnSlot(int slot, Set<Graph> linkedGraphs)
    {
        // By default ignore the click
    }

    /**
     * Support method for subclasses which computes a simple plateau value.
     *
     * <p>Given a value, this method rounds it up to a coarser step size which
     * depends on its magnitude. This is useful in generating labels which look
     * pleasing.</p>
     *
     * @param value The value to compute the plateau for.
     *
     * @return The plateau value.
     */
    public static final long computePlateau(long value)
    {
        // Scale down by thousands, round the leading part up to a step, then scale back. For
        // example, 4321 becomes 4 with power 1000, rounds up to 6, and returns 6000.
        long power = 1;
        while (value > 1000)
        {
            value /= 1000;
            power *= 1000;
        }

        // Only an input of exactly 100 is returned unchanged. Any other value moves to the next
        // step even if it is already on one: 500 gives 600, 1000 gives 1100, and 100000 gives
        // 120000.
        if ((value != 100) || (power != 1))
        {
            if (value >= 500)
            {
                value += 100;
                value /= 100;
                value *= 100;
            }
            else if (value >= 200)
            {
                value += 50;
                value /= 50;
                value *= 50;
            }
            else if (value >= 100)
            {
                value += 20;
                value /= 20;
                value *= 20;
            }
            else if (value >= 50)
            {
                value += 10;
                value /= 10;
                value *= 10;
            }
            else if (value >= 20)
            {
                value += 5;
                value /= 5;
                value *= 5;
            }
            else
            {
                // Values under 20 round up to the next even number. Zero gives 2.
                value += 2;
                value /= 2;
                value *= 2;
            }
        }

        return value * power;
    }
}
