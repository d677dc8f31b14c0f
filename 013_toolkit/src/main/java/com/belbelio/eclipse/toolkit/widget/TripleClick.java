package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Adds support for triple-click selecting 1 line in a Text.
 */
public class TripleClick implements MouseListener {

  public static final TripleClick INSTANCE = new TripleClick();


  /**
   * Creates a {@link Text} that has triple-click support.
   */
  public static Text createText(Composite parent, int style) {
    Text text = new Text(parent, style);
    text.addMouseListener(INSTANCE);
    return text;
  }

  /**
   * Private singleton constructor.
   */
  private TripleClick() {
  }

  @Override
  public void mouseUp(MouseEvent e) {
  }

  @Override
  public void mouseDown(MouseEvent e) {
    if (e.widget instanceof Text) {
      Text text = (Text) e.widget;
      // Special support for triple-click to select 1 line.
      int phase = e.count & 3;
      if (phase == 3) {
        // Triple-click selects 1 line.
        Point selection = text.getSelection();
        // Include the last line-break found before the start of the selection.
        String string = text.getText();
        // Searching backwards from selection.x, the start includes the preceding line break;
        // without one, the start is 0.
        int start = string.lastIndexOf('\n', selection.x);
        if (start == -1)
          start = 0;
        // Extend up to the next line-break after the end of the selection.
        int end = string.indexOf('\n', selection.y);
        // With no later line break, the selection runs to the end of the text.
        if (end == -1)
          end = string.length();
        // Select 1 full real line.
        text.setSelection(start, end);
      }
      else if (phase == 0) {
        // Quadruple-click selects all text.
        text.setSelection(0, text.getText().length());
      }

    }
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
  }
}
