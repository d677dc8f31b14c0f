package com.belbelio.eclipse.toolkit.widget.chart;

/**
 * Extension point interface for a class which can be used in a bar chart.
 *
 * <p>If provided, the bar chart name will be shown against the bar in the
 * chart, otherwise the {@code toString} method of the chart object will be
 * used instead.</p>
 */
public interface BarChartName
{
    /**
     * Get the name to use in any bar chart widget.
     *
     * @return The bar chart name.
     */
    public String getBarChartName();
}
