package com.belbelio.eclipse.toolkit.widget.chart;

/**
 * Extension point interface for handlers which assist the {@link BarChart}
 * if it has been clicked
 */
public interface BarChartClickHandler
{
    /**
     * Handle a bar chart being clicked; present as an extension point to
     * provide functionality triggered on click.
     *
     * @param barChart    The bar chart that was clicked
     * @param selectedObj The object that was clicked
     */
    public void handleBarChartClick(BarChart barChart, Object selectedObj);

    /**
     * Resolve an object on a chart into something that can be used in a context
     * menu.
     *
     * @param selItem The item clicked on the chart.
     *
     * @return The context menu object to use.
     */
    public Object resolveChartObjectToContextMenuObject(Object selItem);
}
