/*
 * Observable value over a Slider. It reads back the slider's selection and takes a Tuple from the
 * model side to set the slider's range and position.
 */
package com.belbelio.eclipse.fromelf.binding;

import com.belbelio.util.Tuple;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.widgets.Slider;

public class SliderObserver extends WritableValue
{
  private Slider slider;

  public SliderObserver(Slider slider)
  {
    this.slider = slider;
  }

  public Object doGetValue()
  {
    return new Integer(this.slider.getSelection());
  }

  public Object getValueType()
  {
    return Integer.class;
  }

  @Override
  public void doSetValue(Object value)
  {
    // ta is the offset and tb the maximum. A -1 in either means no file is loaded and leaves the
    // slider as it is. The maximum changes only when it differs, and a valid pair enables the
    // slider.
    if (value instanceof Tuple<?, ?>) {
      @SuppressWarnings("unchecked")
      final Tuple<Integer, Integer> tuple = (Tuple<Integer, Integer>) value;
      final int currentMax = slider.getMaximum();
      final int newMax = tuple.tb;
      final int newOffset = tuple.ta;
      if (newMax == -1 || newOffset == -1) {
        // do nothing if either value is not initialised
      } else {
        if (newMax != currentMax) {
          slider.setMaximum(newMax);
        }
        slider.setSelection(newOffset);
        slider.setEnabled(true);
      }
    }
    // Any value, tuple or not, is stored and reported to listeners.
    super.doSetValue(value);
  }
}
