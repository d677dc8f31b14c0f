/*
 * Callback telling a listener which slot of a graph became active.
 */
package com.belbelio.eclipse.toolkit.widget.chart;

public interface GraphSlotListener {
    public void activeSlotChanged(Graph graph, int slot);
}
