/*
 * Abstract canvas that scrolls content larger than its client area by offsetting its painting.
 * Subclasses report their full content size through computeSize and draw in content coordinates in
 * paintCanvas. On each paint the handler wraps the GC in an OriginGraphics whose origin is the
 * scroll bars' selections. A resize recomputes the bars through adjustScrollBars, while bar
 * selection, the mouse wheel and scrollRectIntoView change the selections and redraw. Mouse-wheel
 * events reach handleMouseWheel through the MouseWheelListener created in the constructor.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public abstract class ScrollCanvas extends Canvas implements Listener, MouseWheelHandler {
	
	public ScrollCanvas( Composite parent ) {
		// NO_BACKGROUND means the area is not erased before painting, so paintCanvas must paint
		// all of it; double buffering avoids flicker.
		this ( parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL );
	}
	
	/**
	 * Changing the mode recomputes bar visibility at once.
	 */
	public void setAutoHideScrollBars( boolean autoHideScrollBars ) {
		mAutoHideScrollBars = autoHideScrollBars;
		adjustScrollBars();
	}
	
	public boolean isAutoHideScrollBars() {
		return mAutoHideScrollBars;
	}
	
	public ScrollCanvas( Composite parent, int flags ) {
		super(parent, flags);

		setupScrollBar(getHorizontalBar());
		setupScrollBar(getVerticalBar());

		addListener(SWT.Resize, this);
		addListener(SWT.Paint, this);
		
		// Both helpers attach to this canvas; enableMouseTracking and disableMouseTracking switch
		// them together.
		mMouseWheelListener = new MouseWheelListener( this );
		mAutoScroller = new AutoScroller( this );
	}
	
	protected void enableMouseTracking() {
		mMouseWheelListener.enable();
		mAutoScroller.enable();
	}
	
	protected void disableMouseTracking() {
		mMouseWheelListener.disable();
		mAutoScroller.disable();
	}

	/**
	 * Bars start empty and visible; the first resize gives them real ranges.
	 */
	private void setupScrollBar( ScrollBar bar ) {
		bar.setMaximum(0);
		bar.setThumb(0);
		bar.setSelection(0);
		bar.setVisible(true);

		bar.addListener(SWT.Selection, this);
	}

	/**
	 * Changes and returns the same object, adding the selections: with a vertical selection of
	 * 120, client point (5, 10) becomes (5, 130); fromVirtual reverses this.
	 */
	public Point toVirtual( Point pt ) {
		pt.x += getHorizontalBar().getSelection();
		pt.y += getVerticalBar().getSelection();
		return pt;
	}

	public Rectangle toVirtual( Rectangle bounds ) {
		bounds.x += getHorizontalBar().getSelection();
		bounds.y += getVerticalBar().getSelection();
		return bounds;
	}

	public Point fromVirtual( Point pt ) {
		pt.x -= getHorizontalBar().getSelection();
		pt.y -= getVerticalBar().getSelection();
		return pt;
	}

	public Rectangle fromVirtual( Rectangle bounds ) {
		bounds.x -= getHorizontalBar().getSelection();
		bounds.y -= getVerticalBar().getSelection();
		return bounds;
	}

	public void handleEvent( Event event ) {
		switch (event.type) {
		case SWT.Resize:
			// A resize can clamp the selections, for example when the content now fits, so a
			// redraw is requested only when an offset actually changed.
			int oldX = getHorizontalBar().getSelection();
			int oldY = getVerticalBar().getSelection();
			adjustScrollBars();
			if (oldX != getHorizontalBar().getSelection() ||
				oldY != getVerticalBar().getSelection()) redraw();
			break;
		case SWT.Paint:
			// The client area shifted by the selections gives the content position of its top-left
			// corner, which becomes the origin.
			Rectangle bounds = toVirtual(getClientArea());
			paintCanvas(new OriginGraphics(event.gc, bounds.x, bounds.y));
			break;
		case SWT.Selection:
			redraw();
			break;
		}
	}

	/**
	 * Shift switches to the horizontal bar. The selection moves by increment times count: with
	 * increment 10 and count 3, selection 100 becomes 70.
	 */
	public void handleMouseWheel( Event event ) {
		ScrollBar bar = (event.stateMask & SWT.SHIFT) == SWT.SHIFT ?
			getHorizontalBar() : getVerticalBar();
		int value = bar.getSelection();
		if (event.detail == SWT.SCROLL_LINE)
			value -= bar.getIncrement() * event.count;
		else if (event.detail == SWT.SCROLL_PAGE)
			value -= bar.getPageIncrement() * event.count;
		bar.setSelection(value);
		redraw();
	}

	protected abstract void paintCanvas( OriginGraphics graphics );

	/**
	 * Per axis: a target past the near edge is aligned to it, one past the far edge is aligned to
	 * that, and one larger than the view is moved to fill it. With view y 100 and height 200,
	 * bounds y 280 and height 40 end at 320, so y becomes 320 - 200 = 120.
	 */
	public void scrollRectIntoView( Rectangle bounds, boolean verticalOnly ) {
		int oldX = getHorizontalBar().getSelection();
		int oldY = getVerticalBar().getSelection();
		int x = oldX, y = oldY;

		Rectangle viewPort = toVirtual(getClientArea());

		if (!verticalOnly) {
			if (bounds.x < viewPort.x) {
				// beyond left
				x = bounds.x;
			} else if (bounds.width >= viewPort.width) {
				// wider than view
				if (bounds.x > viewPort.x) {
					// fill view
					x = bounds.x;
				} else if (bounds.x + bounds.width < viewPort.x + viewPort.width) {
					// fill view
					x = bounds.x + bounds.width - viewPort.width;
				}
			} else if (bounds.x + bounds.width >= viewPort.x + viewPort.width) {
				// beyond right
				x = bounds.x + bounds.width - viewPort.width;
			}
			if (x != oldX)
				getHorizontalBar().setSelection(x);
		}

		if (bounds.y < viewPort.y) {
			// beyond top
			y = bounds.y;
		} else if (bounds.height >= viewPort.height) {
			// taller than view
			if (bounds.y > viewPort.y) {
				// fill view
				y = bounds.y;
			} else if (bounds.y + bounds.height < viewPort.y + viewPort.height) {
				// fill view
				y = bounds.y + bounds.height - viewPort.height;
			}
		} else if (bounds.y + bounds.height >= viewPort.y + viewPort.height) {
			// beyond bottom
			y = bounds.y + bounds.height - viewPort.height;
		}
		if (y != oldY)
			getVerticalBar().setSelection(y);

		// Compares against the bars' own values after setSelection, so a request clamped to no
		// change causes no redraw.
		if (oldX != getHorizontalBar().getSelection() || oldY != getVerticalBar().getSelection())
			redraw();
	}

	/**
	 * The flag stops nested runs if changing the bars or calling layout raises another Resize that
	 * reaches this method.
	 */
	protected void adjustScrollBars() {
		if (mScrollbarsAreAdjusting)
			return;
		mScrollbarsAreAdjusting = true;

		Point dataSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);

		Rectangle clientArea = getClientArea();
		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();
		boolean hBarWasVisible = hBar.isVisible();
		boolean vBarWasVisible = vBar.isVisible();

		// The client area excludes visible bars, so their sizes are added back to get the full
		// area before deciding what is visible.
		int w = vBarWasVisible ? clientArea.width + vBar.getSize().x : clientArea.width;
		int h = hBarWasVisible ? clientArea.height + hBar.getSize().y : clientArea.height;
		clientArea = new Rectangle(clientArea.x, clientArea.y, w, h);

		boolean hVisible = mAutoHideScrollBars ? clientArea.width < dataSize.x : true;
		boolean vVisible = mAutoHideScrollBars ? clientArea.height < dataSize.y : true;

		// A bar on one axis takes space from the other, so that axis is checked again: with area
		// 300x200, content 400x190 and a 15-pixel horizontal bar, 200 - 15 = 185 < 190 makes the
		// vertical bar visible too.
		if (hVisible && !vVisible)
			vVisible = clientArea.height - hBar.getSize().y < dataSize.y;
		else if (vVisible && !hVisible)
			hVisible = clientArea.width - vBar.getSize().x < dataSize.x;

		if (vVisible)
			clientArea.width -= vBar.getSize().x;
		if (hVisible)
			clientArea.height -= hBar.getSize().y;

		// The thumb never exceeds the content size, and a page scrolls one viewport minus one
		// line, but at least 1.
		hBar.setMaximum(dataSize.x);
		hBar.setThumb(Math.min(dataSize.x, clientArea.width));
		hBar.setPageIncrement(Math.max(clientArea.width - hBar.getIncrement(), 1));
		hBar.setVisible(hVisible);

		vBar.setMaximum(dataSize.y);
		vBar.setThumb(Math.min(dataSize.y, clientArea.height));
		vBar.setPageIncrement(Math.max(clientArea.height - vBar.getIncrement(), 1));
		vBar.setVisible(vVisible);

		// Layout runs only when a bar's visibility changed, since that alters the client area.
		if (hBar.isVisible() != hBarWasVisible || vBar.isVisible() != vBarWasVisible)
			layout(true);

		mScrollbarsAreAdjusting = false;
	}

	private MouseWheelListener mMouseWheelListener;
	private AutoScroller mAutoScroller;
	private boolean mAutoHideScrollBars = true;
	private volatile boolean mScrollbarsAreAdjusting = false;
}
