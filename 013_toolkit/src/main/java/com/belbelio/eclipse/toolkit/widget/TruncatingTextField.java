/*
 * Wraps a Text so that the full string set through setOriginalText is kept, and on each resize the
 * field displays that string shortened to the widget width by TextDrawing. Triple-click selection
 * comes from the shared TripleClick listener; the setters forward directly to the Text.
 */
package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.text.TextDrawing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This is a special {@link Text} field controller that truncates its text to the field's width, recomputed from the
 * original string upon resizing.
 */
public class TruncatingTextField {

  // Text Field (the low-level object)
  Text mTextField;
  /**
   * The full, untruncated text; it stays null until setOriginalText is called, and until then
   * resizing leaves the field unchanged.
   */
  String mOriginalText;

  public TruncatingTextField(Composite parent, int flags) {
    mTextField = new Text(parent, flags);
    mTextField.addMouseListener(TripleClick.INSTANCE);
    mTextField.addControlListener(new ControlListener() {
      @Override
      public void controlResized(ControlEvent e) {
        if (mOriginalText != null) {
          // Always truncates from the stored original, not from the text on screen, so widening
          // the field can restore characters; 5 pixels are subtracted from the width for margin.
          mTextField.setText(
              TextDrawing.truncateText(mTextField.getFont(), mOriginalText, mTextField.getBounds().width - 5, SWT.CENTER));
        }
      }

      @Override
      public void controlMoved(ControlEvent e) {
      }
    });
  }

  public void setOriginalText(String text) {
    // The full string is shown at first; truncation happens only on the next resize.
    mTextField.setText(text);
    mOriginalText = text;
  }

  public void setBackground(Color color) {
    mTextField.setBackground(color);
  }

  public void setLayoutData(Object layoutData) {
    mTextField.setLayoutData(layoutData);
  }

  public void setEditable(boolean editable) {
    mTextField.setEditable(editable);
  }

  public void setToolTipText(String text) {
    mTextField.setToolTipText(text);
  }

  public void setForeground(Color foreground) {
    mTextField.setForeground(foreground);
  }

}
