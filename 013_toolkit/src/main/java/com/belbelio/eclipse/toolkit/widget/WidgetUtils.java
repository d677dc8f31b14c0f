package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class WidgetUtils {
  /**
   * Set black foreground for valid inputs and red foreground for invalid inputs
   */
  public static final void setTextFieldValidity(Text field, boolean valid) {
    field.setForeground(valid ? Colors.getSystemBlack() : Colors.getSystemRed());
  }
  
  /**
   * Passing true redraws child controls too; coordinates are relative to the control, hence 0, 0.
   */
  public static final void redrawAll(Control control) {
    Rectangle bounds = control.getBounds();
    control.redraw(0, 0, bounds.width, bounds.height, true);
  }


}
