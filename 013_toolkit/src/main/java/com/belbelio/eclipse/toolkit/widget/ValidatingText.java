package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link Composite} that wraps a {@link Text} field. The {@link Text} uses an underline mechanism to indicate invalid
 * content.
 */
public class ValidatingText extends Composite implements PaintListener, ModifyListener, FocusListener, MouseListener {

  private boolean mIsValid = true;
  private String mWatermark;

  // Text Field (the low-level object)
  Text mText;

  private ArrayList<String> mDefaultValues = new ArrayList<String>();

  /**
   * Default Constructor
   *
   * @param style
   *          - any style flags supported by {@link Text}
   */
  public ValidatingText(Composite parent, int style) {
    // The Composite has no style of its own; the style flags go to the inner Text, which
    // FillLayout stretches over the whole composite.
    super(parent, SWT.NONE);
    setLayout(new FillLayout());

    mText = TripleClick.createText(this, style);
    mText.addPaintListener(this);
    mText.addModifyListener(this);
    mText.addFocusListener(this);
    mText.addMouseListener(this);
  }

  /**
   * Set validity of the text field.
   */
  public void setValid(boolean valid) {
    if (valid != mIsValid) {
      mIsValid = valid;
      mText.redraw();
    }
  }

  /**
   * Call this to match the field to the given initial values.
   * 
   * @param defaultValues
   *          - default values that will be overridden
   */
  public void setDefaultValues(List<String> defaultValues) {
    // Copies the values, so later changes to the caller's list have no effect here; the list must
    // not be null.
    mDefaultValues.clear();
    mDefaultValues.addAll(defaultValues);
  }

  /**
   * @return the watermark
   */
  public String getWatermark() {
    return mWatermark;
  }

  /**
   * @param emptyText
   *          the watermark to set
   */
  public void setWatermark(String emptyText) {
    mWatermark = emptyText;
  }

  /**
   * @return the {@link Text} field
   */
  public Text getTextWidget() {
    return mText;
  }

  /*
   * @see org.eclipse.swt.widgets.Text#setText(java.lang.String)
   */
  public void setText(String text) {
    mText.setText(text);
  }

  /*
   * @see org.eclipse.swt.widgets.Text#getText()
   */
  public String getText() {
    return mText.getText();
  }

  /*
   * @see org.eclipse.swt.widgets.Text#setEnabled(boolean)
   */
  public void setEnabled(boolean enabled) {
    mText.setEnabled(enabled);
  }

  @Override
  public void paintControl(PaintEvent event) {
    GC gc = event.gc;
    Color fgSaved = gc.getForeground();
    Color bgSaved = gc.getBackground();
    // The watermark takes precedence: empty text never shows the invalid squiggle.
    if (mText.getText().isEmpty() && mWatermark != null && !mWatermark.isEmpty()) {
      gc.setForeground(Colors.getSystemGray());
      // Centres the watermark vertically and lifts it 2 pixels; a height of 24 with a 16-pixel
      // line gives y = 2.
      gc.drawText(mWatermark, 3, ((mText.getBounds().height - mText.getLineHeight()) / 2) - 2, false);
    }
    else if (!mIsValid) {
      // draw squiggle to indicate invalid content
      gc.setForeground(Colors.getSystemRed());
      Rectangle bounds = mText.getClientArea();
      int width = TextMeasurer.getExtent(mText.getFont(), mText.getText()).x;
      // Left alignment keeps the client area's x. For centring, a 100-pixel area and 40-pixel text
      // give x = 29.
      switch (mText.getStyle() & (SWT.LEFT | SWT.RIGHT | SWT.CENTER)) {
        case SWT.RIGHT:
          bounds.x = (bounds.x + bounds.width) - width - 1;
          break;
        case SWT.CENTER:
          bounds.x = ((bounds.width - width) / 2) - 1;
          break;
      }
      int max = bounds.x + width;
      int y = (bounds.y + bounds.height) - 1;
      // Each 4-pixel step draws one peak 2 pixels high; text 10 pixels wide gives peaks at x, x+4
      // and x+8.
      for (int x = bounds.x; x < max; x += 4) {
        gc.drawLine(x, y, x + 2, y - 2);
        gc.drawLine(x + 2, y - 2, x + 4, y);
      }
    }
    // The GC's colours are restored for whatever paints after this listener.
    gc.setForeground(fgSaved);
    gc.setBackground(bgSaved);
  }

  @Override
  public void modifyText(ModifyEvent event) {
    // Redraws only when the squiggle is showing or a watermark is set, since either could change.
    if (!mIsValid || (mWatermark != null && !mWatermark.isEmpty())) {
      mText.redraw();
    }
  }

  /*
   * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
   */
  @Override
  public void focusGained(FocusEvent e) {
    selectDefaultText();
  }

  /*
   * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
   */
  @Override
  public void focusLost(FocusEvent e) {
  }

  /*
   * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
   */
  @Override
  public void mouseDoubleClick(MouseEvent e) {
    selectDefaultText();
  }

  /*
   * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
   */
  @Override
  public void mouseDown(MouseEvent e) {
    selectDefaultText();
  }

  /*
   * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
   */
  @Override
  public void mouseUp(MouseEvent e) {
    selectDefaultText();
  }

  private void selectDefaultText() {
    final String text = mText.getText();
    for (String value : mDefaultValues) {
      if (text.equals(value)) {
        // Deferred so the select-all runs after the current event's own selection handling, which
        // would otherwise replace it.
        getShell().getDisplay().asyncExec(new Runnable() {
          @Override
          public void run() {
            // The widget may be disposed before the deferred call runs.
            if (!mText.isDisposed())
              mText.setSelection(0, text.length());
          }
        });
        break;
      }
    }
  }

}
