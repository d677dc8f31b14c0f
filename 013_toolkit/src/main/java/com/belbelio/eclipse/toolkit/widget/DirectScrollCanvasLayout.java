package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Slider;

/**
 * Lay the edge controls around a DirectScrollCanvas's sliders.
 */
public class DirectScrollCanvasLayout extends Layout
{
    private Control mLeftSide;
    private Control mRightSide;
    private Control mTopSide;
    private Control mBottomSide;

    /**
     * Retrieve the left side control.
     * 
     * @return control or null if not set.
     */
    public Control getLeftSide()
    {
        return mLeftSide;
    }

    /**
     * Associate a control with the passed side.
     * 
     * @param control
     *            Control to assign to this side, or null to unset.
     */
    public void setLeftSide(Control control)
    {
        mLeftSide = control;
    }
    
    /**
     * Retrieve the right side control.
     * 
     * @return control or null if not set.
     */
    public Control getRightSide()
    {
        return mRightSide;
    }
    
    /**
     * Associate a control with the passed side.
     * 
     * @param control
     *            Control to assign to this side, or null to unset.
     */
    public void setRightSide(Control control)
    {
        mRightSide = control;
    }
    
    /**
     * Retrieve the top side control.
     * 
     * @return control or null if not set.
     */
    public Control getTopSide()
    {
        return mTopSide;
    }

    /**
     * Associate a control with the passed side.
     * 
     * @param control
     *            Control to assign to this side, or null to unset.
     */
    public void setTopSide(Control control)
    {
        mTopSide = control;
    }
    
    /**
     * Retrieve the bottom side control.
     * 
     * @return control or null if not set.
     */
    public Control getBottomSide()
    {
        return mBottomSide;
    }

    /**
     * Associate a control with the passed side.
     * 
     * @param control
     *            Control to assign to this side, or null to unset.
     */
    public void setBottomSide(Control control)
    {
        mBottomSide = control;
    }
    
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
        // For a DirectScrollCanvas this gives 1x1. Explicit hints replace either dimension.
        Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (wHint != SWT.DEFAULT)
            size.x = wHint;
        if (hHint != SWT.DEFAULT)
            size.y = hHint;
        return size;
    }

    @Override
    protected boolean flushCache(Control control)
    {
        // Always reports true, so no size cache is kept between layouts.
        return true;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache)
    {
        // Any composite other than a DirectScrollCanvas is left untouched.
        if (!(composite instanceof DirectScrollCanvas))
            return;
        Point size = composite.getSize();
        DirectScrollCanvas canvas = (DirectScrollCanvas)composite;
        Slider hSlider = canvas.getHorizontalSlider();
        Slider vSlider = canvas.getVerticalSlider();
        // Sliders get bounds even when hidden. Each slider stops short of the other only when the
        // other is visible.
        Point hSize = hSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point vSize = vSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Calculate bounds to extend underneath the side controls.
        Rectangle hBounds = new Rectangle(0, size.y - hSize.y, size.x - (vSlider.isVisible() ? vSize.x : 0), hSize.y);
        Rectangle vBounds = new Rectangle(size.x - vSize.x, 0, vSize.x, size.y - (hSlider.isVisible() ? hSize.y : 0));
        // Left and right sides.
        if (mLeftSide != null)
        {
            Point sideSize = mLeftSide.computeSize(SWT.DEFAULT, hSize.y);
            // minSliderRoom is three slider thicknesses. For example, width 100, thickness 15 and
            // side 80 give sliderRoom 20, so the side shrinks by 25 to 55.
            int sliderRoom = hBounds.width - sideSize.x;
            int minSliderRoom = hSize.y * 3;
            if (sliderRoom < minSliderRoom)
            {
                // Shrink the side control to leave room for the slider.
                sideSize.x -= minSliderRoom - sliderRoom;
                if (sideSize.x < 0)
                    sideSize.x = 0;
            }
            mLeftSide.setBounds(hBounds.x, hBounds.y, sideSize.x, hSize.y);
            hBounds.x += sideSize.x;
            hBounds.width -= sideSize.x;
        }
        if (mRightSide != null)
        {
            Point sideSize = mRightSide.computeSize(SWT.DEFAULT, hSize.y);
            int adj = 0;
            // With no bottom control and a visible vertical slider, the right control gives up as
            // much width as the vertical slider's width, up to all of it. It then gets that width
            // back past the slider end, into the corner.
            if (mBottomSide == null && vSlider.isVisible())
            {
                adj = Math.min(sideSize.x, vSize.x);
                sideSize.x -= adj;
            }
            int sliderRoom = hBounds.width - sideSize.x;
            int minSliderRoom = hSize.y * 3;
            if (sliderRoom < minSliderRoom)
            {
                // Shrink the side control to leave room for the slider.
                sideSize.x -= minSliderRoom - sliderRoom;
                if (sideSize.x < 0)
                    sideSize.x = 0;
            }
            mRightSide.setBounds(hBounds.x + hBounds.width - sideSize.x, hBounds.y, sideSize.x + adj, hSize.y);
            hBounds.width -= sideSize.x;
        }
        // Top and bottom sides.
        if (mTopSide != null)
        {
            Point sideSize = mTopSide.computeSize(vSize.x, SWT.DEFAULT);
            int sliderRoom = vBounds.height - sideSize.y;
            int minSliderRoom = vSize.x * 3;
            if (sliderRoom < minSliderRoom)
            {
                // Shrink the side control to leave room for the slider.
                sideSize.y -= minSliderRoom - sliderRoom;
                if (sideSize.y < 0)
                    sideSize.y = 0;
            }
            mTopSide.setBounds(vBounds.x, vBounds.y, vSize.x, sideSize.y);
            vBounds.y += sideSize.y;
            vBounds.height -= sideSize.y;
        }
        if (mBottomSide != null)
        {
            Point sideSize = mBottomSide.computeSize(vSize.x, SWT.DEFAULT);
            // With a visible horizontal slider, the bottom control extends down into the corner, by
            // up to the horizontal slider height. Only the remainder is taken from the vertical slider.
            int adj = hSlider.isVisible() ? Math.min(sideSize.y, hSize.y) : 0;
            sideSize.y -= adj;
            int sliderRoom = vBounds.height - sideSize.y;
            int minSliderRoom = vSize.x * 3;
            if (sliderRoom < minSliderRoom)
            {
                // Shrink the side control to leave room for the slider.
                sideSize.y -= minSliderRoom - sliderRoom;
                if (sideSize.y < 0)
                    sideSize.y = 0;
            }
            mBottomSide.setBounds(vBounds.x, vBounds.y + vBounds.height - sideSize.y, vSize.x, sideSize.y + adj);
            vBounds.height -= sideSize.y;
        }
        // Layout scrollbars.
        hSlider.setBounds(hBounds);
        vSlider.setBounds(vBounds);
    }
}
