/*
 * Tooltip that follows the mouse over a control and asks a ToolTipTracker for its text at every
 * move, scroll, enter or hover. The first tooltip appears after a short delay through a UITask,
 * and then it updates immediately while it is visible. Leaving the control or releasing the right
 * mouse button clears it. mShowing, mMouseLocation and mTask are shared between the event handlers
 * and the delayed task.
 */
package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.concurrent.TimeUnit;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Tooltip support that displays close to the mouse and updates whenever the mouse moves, wheels, enters, hovers, or
 * leaves.
 */
public class UpdatingToolTip extends DefaultToolTip implements MouseWheelListener, MouseMoveListener, MouseTrackListener, DisposeListener, MouseListener {
  private static final long SHOW_DELAY = 350L;
  private static final int HIDE_DELAY = 5000;
  private Point mMouseLocation;
  private ToolTipTracker mTracker;
  private boolean mShowing;
  private UITask mTask;
  private Control mControl;

  public UpdatingToolTip(Control control, ToolTipTracker tracker) {
    super(control, 1, false);
    this.mControl = control;
    this.mTracker = tracker;
    this.mControl.addMouseMoveListener(this);
    this.mControl.addMouseTrackListener(this);
    this.mControl.addDisposeListener(this);
    this.mControl.addMouseListener(this);
    this.mControl.addMouseWheelListener(this);
    // The tooltip is kept within monitor bounds, shifted 20 pixels below the pointer, and hidden
    // after HIDE_DELAY milliseconds.
    this.setRespectDisplayBounds(false);
    this.setRespectMonitorBounds(true);
    this.setShift(new Point(0, 20));
    this.setHideDelay(HIDE_DELAY);
    this.setPopupDelay(0);
  }

  @Override
  public void widgetDisposed(DisposeEvent event) {
    // Detaches the mouse listeners from the disposed control.
    this.mControl.removeMouseMoveListener(this);
    this.mControl.removeMouseTrackListener(this);
    this.mControl.removeMouseListener(this);
    this.mControl.removeMouseWheelListener(this);
  }

  @Override
  public void mouseMove(MouseEvent event) {
    this.mMouseLocation = new Point(event.x, event.y);
    this.update();
  }

  @Override
  public void mouseScrolled(MouseEvent event) {
    this.mMouseLocation = new Point(event.x, event.y);
    this.update();
  }

  @Override
  public void mouseEnter(MouseEvent event) {
    this.mMouseLocation = new Point(event.x, event.y);
    this.update();
  }

  @Override
  public void mouseExit(MouseEvent event) {
    // A null location makes update() clear the tooltip.
    this.mMouseLocation = null;
    this.update();
  }

  @Override
  public void mouseHover(MouseEvent event) {
    this.mMouseLocation = new Point(event.x, event.y);
    this.update();
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {
  }

  @Override
  public void mouseDown(MouseEvent event) {
  }

  @Override
  public void mouseUp(MouseEvent event) {
    // Button 3 is the right mouse button; releasing it clears the tooltip.
    if (event.button == 3) {
      this.show((String) null);
    }
  }

  public void update() {
    if (this.mMouseLocation != null) {
      // The tracker may return null, which clears the tooltip just as leaving the control does.
      this.show(this.mTracker.getToolTipForLocation(this.mMouseLocation));
    }
    else {
      this.show((String) null);
    }
  }

  private void show(final String tooltip) {
    if (this.mMouseLocation != null && tooltip != null) {
      // While the tooltip is already visible, it is updated at once with the new text and
      // position.
      if (this.mShowing) {
        this.setTextAndShow(tooltip, true);
      }
      else {
        // Cancels the previous pending task, so quick mouse movement only shows text from the last
        // position, 350 ms after that movement.
        if (this.mTask != null) {
          this.mTask.cancel();
        }
        this.mTask = new UITask(new Runnable() {
          @Override
          public void run() {
            UpdatingToolTip.this.setTextAndShow(tooltip, false);
          }
        }, null);
        this.mTask.schedule(350L, TimeUnit.MILLISECONDS);
      }
    }
    else {
      // Clearing also cancels any pending show, so a delayed task cannot reopen the tooltip after
      // the mouse has left.
      if (this.mTask != null) {
        this.mTask.cancel();
      }
      super.setText(null);
      this.mShowing = false;
    }
  }

  protected boolean setTextAndShow(String text, boolean resize) {
    if (!this.mControl.isDisposed() && this.mMouseLocation != null) {
      // The delayed task passes resize=false, so it does nothing if an immediate update has
      // already made the tooltip visible; the method returns true only when it actually showed
      // text.
      if (!resize && this.mShowing) {
        return false;
      }
      else {
        super.setText(text);
        super.show(this.mMouseLocation);
        this.mShowing = true;
        return true;
      }
    }
    else {
      return false;
    }
  }

  @Override
  protected boolean shouldCreateToolTip(Event event) {
    boolean retval = super.shouldCreateToolTip(event);
    if (retval) {
      // A tooltip is created only when the underlying DefaultToolTip would create one and it also
      // has text.
      retval = this.getText(event) != null;
    }
    return retval;
  }

}
