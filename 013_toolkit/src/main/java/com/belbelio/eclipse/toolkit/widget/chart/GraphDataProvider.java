/*
 * Graph data provider that grows one row at a time. Each addValues call appends one value to every
 * data set and one slot label. It raises the stored Y maximum when the row's sum exceeds it. Slots
 * outside the label list read as an empty string.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

import java.util.ArrayList;
import java.util.List;

public class GraphDataProvider extends AbstractGraphDataProvider {
    private long mMax = computePlateau(1);
    private ArrayList<String> mLabels = new ArrayList<String>();
    
    public GraphDataProvider() {
    }
    
    @Override
    public long getMax() {
        return mMax;
    }

    @Override
    public String getSlotLabel(int slot) {
        if (slot >= 0 && slot < mLabels.size()) {
            return mLabels.get(slot);
        } else {
            return "";
        }
    }

    /**
     * The number of values must equal the set count exactly, and every set must be a GraphDataSet
     * or the cast fails. The row's values are summed, e.g. 3 and 5 give 8, before that sum is
     * compared with the current maximum.
     */
    public void addValues(String name, long ...values) {
        long max = 0;

        int count = getSetCount();
        if (values.length != count) {
            throw new IllegalArgumentException("values.length must equal set length");
        }
        
        List<AbstractGraphDataSet> dataSets = getDataSets();
        for (int i = 0; i < count; i++) {
            ((GraphDataSet)dataSets.get(i)).add(values[i]);
            max += values[i];
        }

        // The maximum only grows: it is recomputed through computePlateau from the row sum and is
        // never lowered.
        if (max > mMax) {
            mMax = computePlateau(max);
        }
        
        mLabels.add(name);
        notifyOfChange();
    }

    @Override
    public void prepareDataRange(int min, int max) {
    }
}
