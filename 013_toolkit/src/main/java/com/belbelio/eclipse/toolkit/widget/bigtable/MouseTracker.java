/*
 * Tracks the mouse pointer over one widget and tells registered listeners whenever its known
 * position changes. Enter and hover events record the event's coordinates, and exit clears the
 * position to null. A listener receives the widget and the new position, null after exit. dispose
 * removes the three widget listeners and drops all listeners, after which additions are ignored
 * and nothing fires.
 */
package com.belbelio.eclipse.toolkit.widget.bigtable;

import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class MouseTracker implements Listener
{
    public interface IMouseTrackListener
    {
        public void mouseTracked(Widget widget, Point location);
    }

    private Widget                          mWidget;
    private Point                           mMouseOver;
    /**
     * A set, so a listener added twice is held once and notification order is not fixed.
     */
    private HashSet<IMouseTrackListener>    mListeners = new HashSet<IMouseTrackListener>();
    private boolean                         mDisposed;

    public MouseTracker(Widget widget, IMouseTrackListener listener)
    {
        mWidget = widget;
        mWidget.addListener(SWT.MouseEnter,this);
        mWidget.addListener(SWT.MouseExit,this);
        mWidget.addListener(SWT.MouseHover,this);

        addMouseTrackListener(listener);
    }

    public synchronized void addMouseTrackListener(IMouseTrackListener listener)
    {
        if (listener != null && !mDisposed) mListeners.add(listener);
    }

    public synchronized void removeMouseTrackListener(IMouseTrackListener listener)
    {
        mListeners.remove(listener);
    }

    public synchronized Point getLocation()
    {
        return mMouseOver;
    }

    public synchronized void dispose()
    {
        mDisposed = true;
        mWidget.removeListener(SWT.MouseEnter,this);
        mWidget.removeListener(SWT.MouseExit,this);
        mWidget.removeListener(SWT.MouseHover,this);

        mListeners.clear();
        mWidget = null;
        mMouseOver = null;
    }

    public void handleEvent(Event event)
    {
        switch (event.type) {
          case SWT.MouseEnter : trackMouse(event); break;
          case SWT.MouseExit  : mouseExit();       break;
          case SWT.MouseHover : trackMouse(event); break;
      default:
          break;
        }
    }

    private synchronized void mouseExit()
    {
        // Fires only on a change from a known position, so repeated exits notify once.
        if (mMouseOver != null) {
            mMouseOver = null;
            fireMouseTrackingEvent();
        }
    }

    private synchronized void trackMouse(Event event)
    {
        Point old = mMouseOver;
        mMouseOver = new Point(event.x,event.y);
        // Point.equals(null) is false, so the first event after an exit fires; a hover at the same
        // point fires nothing.
        if (!mMouseOver.equals(old)) fireMouseTrackingEvent();
    }

    private synchronized void fireMouseTrackingEvent()
    {
        if (mDisposed) return;
        // Iterates a copy so a listener may add or remove listeners during its callback; the
        // disposed check inside stops the loop if a callback disposes the tracker.
        for (IMouseTrackListener listener : new HashSet<IMouseTrackListener>(mListeners)) {
            if (mDisposed) break;
            listener.mouseTracked(mWidget,mMouseOver);
        }
    }
}
