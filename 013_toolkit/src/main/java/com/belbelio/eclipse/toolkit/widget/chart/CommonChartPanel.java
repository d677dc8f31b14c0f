package com.belbelio.eclipse.toolkit.widget.chart;

import java.util.HashMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Base class definition for panels that contain only a chart.
 *
 * @param <T> Type of the user context data.
 */
public abstract class CommonChartPanel<T> extends Composite
{
    /**
     * The bar chart for this data.
     */
    protected BarChart mChart;

    /**
     * The user context data for this panel.
     */
    private T mUserData;

    /**
     * Create the panel.
     *
     * @param parent    The parent panel.
     * @param label     The title shown as the group text or above this chart.
     * @param border    Should the chart be displayed within a group?
     * @param userData  Context data to attach to the panel, or {@code null} for none.
     */
    protected CommonChartPanel(Composite parent, String label, boolean border, T userData)
    {
        super(parent, 0);
        mUserData = userData;

        Composite parentPanel;

        // With a border, the chart sits inside a titled group. Without one, a plain label goes
        // above the chart with 1 px spacing.
        if (border)
        {
            GridLayoutFactory.fillDefaults().applyTo(this);

            Group group = new Group(this, SWT.NONE);
            group.setText(label);
            GridLayoutFactory.fillDefaults().applyTo(group);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(group);

            parentPanel = group;
        }
        else
        {
            GridLayoutFactory.fillDefaults().spacing(0, 1).applyTo(this);

            Label labelWidget = new Label(this, SWT.NONE);
            labelWidget.setText(label);
            GridDataFactory.fillDefaults().applyTo(labelWidget);

            parentPanel = this;
        }

        // Create the chart
        mChart =  new BarChart(parentPanel,
                               getChartData(),
                               getTotal(),
                               getSingleTooltip(),
                               getTooltip());

        GridDataFactory.fillDefaults().grab(true, true).applyTo(mChart);
        // This lays out all descendants so the new chart gets its size.
        layout(true, true);
    }

    /**
     * Get the user data attached to this panel.
     *
     * @return The user data.
     */
    public T getUserData()
    {
        return mUserData;
    }

    /**
     * Return the tooltip for a single item.
     *
     * @return The single tooltip.
     */
    protected abstract String getSingleTooltip();

    /**
     * Return the tooltip for multiple items.
     *
     * @return The plural tooltip.
     */
    protected abstract String getTooltip();

    /**
     * Create the charts using the latest data sources.
     *
     * @param parent The parent composite.
     */
    protected void createChart(Composite parent)
    {
        if (mChart != null)
        {
            // Disposing first lets the old chart's dispose listener free its colors.
            mChart.dispose();
            mChart = null;
        }

        mChart = new BarChart(parent,
                              getChartData(),
                              getTotal(),
                              getSingleTooltip(),
                              getTooltip());
    }

    /**
     * Update the chart with the latest data.
     */
    public void updateChart()
    {
        // This needs mChart to exist. It reuses the same widget rather than creating a new one.
        mChart.update(getChartData(),
                      getTotal(),
                      getSingleTooltip(),
                      getTooltip());
    }

    /**
     * @return The chart.
     */
    public BarChart getChart()
    {
        return mChart;
    }

    /**
     * Get the total used to calculate percentages.
     *
     * @return The total value.
     */
    protected abstract long getTotal();

    /**
     * Get the data to show in the chart.
     *
     * @return The chart data.
     */
    protected abstract HashMap<?, Long> getChartData();
}
