/*
 * Data set whose stored values begin at slot mStart, so slots before that start, or past the
 * stored values, read as zero.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

import gnu.trove.TLongArrayList;

import org.eclipse.swt.graphics.Color;

public class GraphDataSet extends AbstractGraphDataSet {
    private TLongArrayList mData;
    private int mStart;
    
    public GraphDataSet(String name, Color color, int alpha, int start) {
        super(name, color, alpha);
        
        mStart = start;
        mData = new TLongArrayList();
    }

    public void add(long value) {
        mData.add(value);
    }
    
    @Override
    public int getDataCount() {
        // Includes the leading empty slots, e.g. start 2 with 3 values gives 5, so slots 2 to 4
        // hold data.
        return mStart + mData.size();
    }

    @Override
    public long getValue(int slot) {
        if (slot >= mStart && slot < getDataCount()) {
            return mData.get(slot - mStart);
        } else {
            return  0;
        }
    }
}
