package com.belbelio.eclipse.toolkit.widget.chart;

import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

public class FixedGraphDataProvider extends AbstractGraphDataProvider {
    private long mInterval;
    private long mMax;

    /**
     * Creates a graph data provider with a fixed slot interval and maximum Y value.
     *
     * @param interval data slot interval
     * @param max maximum Y value
     */
    public FixedGraphDataProvider(long interval, long max) {
        mInterval = interval;
        mMax = computePlateau(max);
    }

    @Override
    public long getMax() {
        return mMax;
    }

    @Override
    public String getSlotLabel(int slot) {
        // Labels mark a slot's end, not its start: with an interval of 500, slot 0 gives 500 and
        // slot 2 gives 1500.
        return NumberUtils.formatMilliseconds((slot + 1) * mInterval, 0, true);
    }

    @Override
    public void prepareDataRange(int min, int max) {
    }
}
