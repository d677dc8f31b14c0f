/*
 * Callback with a single no-argument method signalling that graph data has changed.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

public interface GraphDataListener {
    void graphDataChanged();
}
