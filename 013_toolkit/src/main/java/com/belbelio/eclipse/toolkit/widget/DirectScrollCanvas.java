package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;

/**
 * An SWT canvas with automatic scroll bars and handling for direct scrolling
 * within the widget (instead of having to scroll the parent widget).
 *
 * Subclasses must:
 *  - Override the paintCanvas() method to repaint the control.
 *  - Use getPageSize() and computeContentSize() to determine how the control
 *    should scroll and define how large the sliders should be.
 *
 *  Notes:
 *  - Content returned by computeContentSize() is used to calculate slider's
 *    range, and the virtual client area.
 *  - Client co-ordinates are calculated based on the top-left of the control
 *    being (0,0) regardless of the current scroll position. If tracking mouse
 *    events you must use toVirtual and fromVirtual to transform your custom
 *    co-ordinates.
 */
public abstract class DirectScrollCanvas extends Canvas implements Listener, MouseWheelHandler
{
    private Slider mHSlider;
    private Slider mVSlider;
    private AutoScroller mAutoScroller;
    private MouseWheelListener mMouseWheelListener;
    private boolean mFirstPaint = true;
    private boolean mAutoHideScrollBars = true;
    private boolean firstTime = true;

    /**
     * Construct a new slider direct scrolling widget.
     *
     * @param parent        Parent SWT Composite which owns this widget.
     */
    public DirectScrollCanvas(Composite parent)
    {
        // NO_BACKGROUND means SWT does not erase before painting, so the paint handler must cover
        // everything itself. It fills the corner between the sliders and leaves the client area to
        // paintCanvas.
        super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        mHSlider = new Slider(this, SWT.HORIZONTAL | SWT.NO_FOCUS);
        mVSlider = new Slider(this, SWT.VERTICAL | SWT.NO_FOCUS);
        setupSlider(mHSlider);
        setupSlider(mVSlider);
        mMouseWheelListener = new MouseWheelListener(this);
        addListener(SWT.Resize, this);
        addListener(SWT.Paint, this);
        setLayout(new DirectScrollCanvasLayout());
        mAutoScroller = new AutoScroller(this);
    }
    
    public AutoScroller getAutoScroller()
    {
        return mAutoScroller;
    }
    
    /**
     * Setup auto hide scroll bars option.
     * 
     * If true then the scroll bars will automatically hide when the scroll area
     * is small enough to display all content, otherwise the scroll bars are
     * always displayed.
     * 
     * The change triggers a redraw.
     */
    public void setAutoHideScrollBars(boolean autoHideScrollBars)
    {
        mAutoHideScrollBars = autoHideScrollBars;
        adjustSliders();
        redraw();
    }
    
    /**
     * Query if the control is configured to auto hide it's scroll bars.
     * 
     * @return true if scroll bars will be hidden if possible.
     */
    public boolean isAutoHideScrollBars()
    {
        return mAutoHideScrollBars;
    }
    
    /**
     * Enable mouse event tracking.
     */
    protected void enableMouseTracking()
    {
        mMouseWheelListener.enable();
        mAutoScroller.enable();
    }
    
    /**
     * Disable mouse event tracking.
     */
    protected void disableMouseTracking()
    {
        mMouseWheelListener.disable();
        mAutoScroller.disable();
    }
    
    /**
     * Initialise the slider.
     *
     * @param slider        Slider to setup.
     */
    private void setupSlider(Slider slider)
    {
        // Every slider starts with an empty range. adjustSliders sets the real range on the first
        // paint and on each resize.
        slider.setMaximum(0);
        slider.setThumb(0);
        slider.setSelection(0);
        slider.setVisible(true);
        slider.addListener(SWT.Selection, this);
    }

    /**
     * Convert a co-ordinate measured from the top-left of the control (due to
     * scrolling) to a virtual co-ordinate.
     *
     * @param pt
     *            Physical co-ordinates point to transform.
     * @return Transformed co-ordinates point.
     */
    public Point toVirtual(Point pt)
    {
        // Changes the passed point in place and also returns it, so callers see their own object
        // shifted. For example, with selections (40, 100) the point (5, 5) becomes (45, 105).
        pt.x += mHSlider.getSelection();
        pt.y += mVSlider.getSelection();
        return pt;
    }
    public Rectangle toVirtual(Rectangle bounds)
    {
        bounds.x += mHSlider.getSelection();
        bounds.y += mVSlider.getSelection();
        return bounds;
    }

    /**
     * Convert a virtual co-ordinate to a physical co-ordinate measured from the
     * top-left of the control (due to scrolling).
     *
     * @param pt
     *            Virtual co-ordinate point to transform.
     * @return Transformed co-ordinates point.
     */
    public Point fromVirtual(Point pt)
    {
        // Undoes toVirtual in place. With selections (40, 100) the point (45, 105) becomes (5, 5)
        // again.
        pt.x -= mHSlider.getSelection();
        pt.y -= mVSlider.getSelection();
        return pt;
    }
    public Rectangle fromVirtual(Rectangle bounds)
    {
        bounds.x -= mHSlider.getSelection();
        bounds.y -= mVSlider.getSelection();
        return bounds;
    }

    @Override
    public void handleEvent(Event event)
    {
        switch (event.type)
        {
            case SWT.Paint:
            {
                // Sliders are first sized here, when the control is being shown, rather than in
                // the constructor.
                if (mFirstPaint)
                {
                    mFirstPaint = false;
                    adjustSliders();
                }
                GC gc = event.gc;
                Rectangle clipping = gc.getClipping();
                Rectangle bounds = getClientArea();
                // Erase the corner between the two scroll bars.
                if (mHSlider.isVisible() && mVSlider.isVisible())
                {
                    // The corner starts at the bottom-right of the client area. getClientArea has
                    // already taken the slider strips off, so the corner lies outside the area
                    // that paintCanvas draws.
                    Rectangle corner = new Rectangle(bounds.x + bounds.width, bounds.y + bounds.height, mHSlider.getSize().x, mVSlider.getSize().y);
                    corner = corner.intersection(clipping);
                    if (!corner.isEmpty())
                    {
                        gc.setBackground(Colors.getSystemWidgetBackground());
                        gc.fillRectangle(corner);
                        gc.setBackground(getBackground());
                    }
                }
                // Repaint the window
                gc.setClipping(bounds.intersection(clipping));
                // The clipping above must be set first, because toVirtual changes bounds in place.
                // After this call the origin is the virtual top-left of the client area.
                toVirtual(bounds);
                paintCanvas(new OriginGraphics(gc, bounds.x, bounds.y));
                // Put back the caller's clipping so later painting on this GC is not limited to
                // the client area.
                gc.setClipping(clipping);
                break;
            }
            case SWT.Resize:
            {
                wasResized();
                break;
            }
            case SWT.Selection:
            {
                wasScrolled();
                break;
            }
        }
    }
    
    protected void wasResized()
    {
        // adjustSliders may clamp the selection when more content fits. Redraw only when that
        // moved the view.
        int oldX = mHSlider.getSelection();
        int oldY = mVSlider.getSelection();
        adjustSliders();
        if (oldX != mHSlider.getSelection() || oldY != mVSlider.getSelection())
            redraw();
    }

    /**
     * Called when the control has been scrolled.
     */
    public void wasScrolled()
    {
        redraw();
    }

    /**
     * DirectScrollCanvas implementations of the MouseWheelHandler interface.
     */
    @Override
    public void handleMouseWheel(Event event)
    {
        // Shift + wheel scrolls horizontally.
        Slider slider = ((event.stateMask & SWT.SHIFT) == SWT.SHIFT) ? mHSlider : mVSlider;
        // The value is reduced by increment times count, and the sign of count sets the direction.
        // For example, increment 10 and count 3 gives -30. Any other detail leaves the value
        // unchanged.
        int original = slider.getSelection();
        int value = original;
        if (event.detail == SWT.SCROLL_LINE)
            value -= slider.getIncrement() * event.count;
        else if (event.detail == SWT.SCROLL_PAGE)
            value -= slider.getPageIncrement() * event.count;
        // Clamp to [minimum, maximum - thumb]. The minimum is applied last, so it wins if thumb is
        // larger than maximum.
        int tmp = slider.getMaximum() - slider.getThumb();
        if (value > tmp)
            value = tmp;
        tmp = slider.getMinimum();
        if (value < tmp)
            value = tmp;
        if (value != original)
        {
            slider.setSelection(value);
            wasScrolled();
        }
    }

    /**
     * Paint the content.
     *
     * @param gc        Graphics whose origin is the virtual position of the client area.
     */
    protected abstract void paintCanvas(OriginGraphics gc);

    /**
     * Attempt to scroll a virtual bounds into view.
     * 
     * @param bounds        The original virtual bounds to bring into view.
     * @param verticalOnly  Only scroll vertically.
     */
    public void scrollRectIntoView(Rectangle bounds, boolean verticalOnly)
    {
        if (mHSlider.isDisposed() || mVSlider.isDisposed())
            return;
        // Rule per axis: a target that starts before the view is aligned to its start edge. A
        // target no wider than the view that reaches past the end is aligned to its end edge. For
        // example, view x=100 w=200 and bounds x=250 w=100 give x = 350 - 200 = 150.
        int oldX = mHSlider.getSelection();
        int oldY = mVSlider.getSelection();
        int x = oldX;
        int y = oldY;
        Rectangle viewPort = toVirtual(getClientArea());
        if (!verticalOnly)
        {
            // A target wider than the view is aligned to its start, or to its end, so that it
            // fills the view. If it already covers the view it is left alone.
            if (bounds.x < viewPort.x)
                x = bounds.x;
            else if (bounds.width >= viewPort.width)
            {
                if (bounds.x > viewPort.x)
                    x = bounds.x;
                else if (bounds.x + bounds.width < viewPort.x + viewPort.width)
                    x = (bounds.x + bounds.width) - viewPort.width;
            }
            else if (bounds.x + bounds.width >= viewPort.x + viewPort.width)
                x = (bounds.x + bounds.width) - viewPort.width;
            if (x != oldX)
                mHSlider.setSelection(x);
        }
        if (bounds.y < viewPort.y)
            y = bounds.y;
        else if (bounds.height >= viewPort.height)
        {
            if (bounds.y > viewPort.y)
                y = bounds.y;
            else if (bounds.y + bounds.height < viewPort.y + viewPort.height)
                y = (bounds.y + bounds.height) - viewPort.height;
        }
        else if (bounds.y + bounds.height >= viewPort.y + viewPort.height)
            y = (bounds.y + bounds.height) - viewPort.height;
        // Selections are read again after setting them, because the slider may clamp the value.
        // Only a real move triggers a repaint.
        if (y != oldY)
            mVSlider.setSelection(y);
        // Do we need to trigger a paint event?
        if (oldX != mHSlider.getSelection() || oldY != mVSlider.getSelection())
            wasScrolled();
    }

    /**
     * Retrieve the horizontal slider handle.
     *
     * @return          Slider control.
     */
    public Slider getHorizontalSlider()
    {
        return mHSlider;
    }

    /**
     * Retrieve the vertical slider handle.
     *
     * @return Slider control.
     */
    public Slider getVerticalSlider()
    {
        return mVSlider;
    }

    /**
     * Retrieve the visible canvas dimensions, this should be based on the
     * clientArea.
     */
    protected Point getPageSize()
    {
        Rectangle hostRect = getClientArea();
        return new Point(hostRect.width, hostRect.height);
    }

    /**
     * Adjust the slider parameters.
     */
    protected void adjustSliders()
    {
        // Disposed object, nothing to do.
        if (isDisposed())
        {
            return;
        }
        // Parent not visible, nothing to do.
        else if (!getParent().isVisible())
        {
            return;
        }
        // -1 is SWT.DEFAULT. The default computeContentSize returns the fixed 1x1 from
        // computeSize, so scrolling needs a subclass override.
        Point size = computeContentSize(-1, -1);
        // Showing or hiding one slider changes the page size of the other, so
        // repeat until neither changes.
        boolean horizontalNeedsAdjusting = true;
        boolean verticalNeedsAdjusting = true;
        boolean needsLayout = false;
        // Each pass reads getPageSize again, because getClientArea subtracts whichever sliders are
        // currently visible.
        while (horizontalNeedsAdjusting || verticalNeedsAdjusting)
        {
            // Do horizontal.
            if (horizontalNeedsAdjusting)
            {
                Point pageSize = getPageSize();
                boolean changed = adjustOneSlider(mHSlider, size.x, pageSize.x);
                if (changed)
                {
                    verticalNeedsAdjusting = true;
                    needsLayout = true;
                }
                horizontalNeedsAdjusting = false;
            }

            // Do vertical.
            if (verticalNeedsAdjusting)
            {
                Point pageSize = getPageSize();
                boolean changed = adjustOneSlider(mVSlider, size.y, pageSize.y);
                if (changed)
                {
                    horizontalNeedsAdjusting = true;
                    needsLayout = true;
                }
                verticalNeedsAdjusting = false;
            }
        }

        // Slider visibility changed, so the layout needs to be rebuilt.
        if (needsLayout || firstTime)
        {
            // firstTime forces one layout so the sliders get bounds even if their visibility never
            // changes.
            layout(true);
            firstTime = false;
        }
    }

    /**
     * Do the actual adjust the passed slider to reflect scroll parameters.
     *
     * @param slider        Slider to adjust.
     * @param size          Content width or height.
     * @param content       Page size corresponding to width or height of result.
     * @return              true if the slider visibility was changed.
     */
    private boolean adjustOneSlider(Slider slider, int size, int content)
    {
        // Here size is the content extent and content is the page extent. For example, content 500
        // and page 200 give a visible slider with maximum 500, thumb 200 and page increment 200
        // minus increment. When the page is at least as large as the content, thumb equals maximum
        // and there is nothing to scroll.
        boolean changed = false;
        // Adjust visibility.
        boolean visible = true;
        if (mAutoHideScrollBars)
            visible = content < size;
        // XOR reports a change in either direction. adjustSliders uses this to re-adjust the other
        // slider.
        changed = (visible ^ slider.getVisible());
        slider.setVisible(visible);
        // Adjust position.
        slider.setMaximum(size);
        // Note: SWT docs say thumb size must be less than or equal to max.
        slider.setThumb(Math.min(size, content));
        // Adjust increment.
        slider.setPageIncrement(Math.max(content - slider.getIncrement(), 1));
        // The page increment is kept at 1 or more, even when the page is smaller than one
        // increment.
        return changed;
    }

    @Override
    public Rectangle getClientArea()
    {
        // Removes visible slider strips, so painting, getPageSize and scrollRectIntoView all work
        // inside the sliders.
        Rectangle bounds = super.getClientArea();
        // Adjust based on visible slider sizes.
        if (mVSlider.isVisible())
            bounds.width -= mVSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        if (mHSlider.isVisible())
            bounds.height -= mHSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        return bounds;
    }

    @Override
    public Rectangle computeTrim(int x, int y, int width, int height)
    {
        // The inverse of getClientArea: visible slider sizes are added to the trim.
        Rectangle bounds = super.computeTrim(x, y, width, height);
        // Adjust based on visible slider sizes.
        if (mVSlider.isVisible())
            bounds.width += mVSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        if (mHSlider.isVisible())
            bounds.height += mHSlider.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        return bounds;
    }

    /**
     * Work out the logical preferred size of the widget we're containing, passed height and width hints are for this content.
     * 
     * @param wHint         Width hint.
     * @param hHint         Height hint.
     * @return              Logical content size.
     */
    protected Point computeContentSize(int wHint, int hHint)
    {
        return computeSize(wHint, hHint);
    }

    /**
     * Calculate the outer size of this container; the content is reached by
     * scrolling, so only a minimal size is requested.
     *
     * @param wHint         Width hint.
     * @param hHint         Height hint.
     * @param changed       Cached value changed.
     * @return              Minimal size.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // The preferred size is always 1x1, so parent layouts never grow this control to fit its
        // content.
        return new Point(1, 1);
    }
}
