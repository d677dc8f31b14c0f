package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Point;

/**
 * Supplies text for UpdatingToolTip; returning null hides the tooltip at that location.
 */
public interface ToolTipTracker {

  /**
   * This method is called each time the mouse has entered, moved within, hovered over, or was scrolled within the
   * client area of the control that is being tracked so that the client can update the tooltip text or return null to
   * prevent a tooltip from being shown.
   *
   * @param location the location of the mouse
   *
   * @return the tooltip to display or null to prevent the tooltip from being displayed
   */
  String getToolTipForLocation(Point location);
}
