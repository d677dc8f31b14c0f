package com.belbelio.eclipse.fromelf.binding;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.custom.StyledText;

/**
 * An implementation of an {@link IObservableValue} for a StyledText widget.
 * This implementation of {@link IObservableValue} is not thread safe as it has
 * to be used with the SWT UI thread to work.
 */
public class StyledTextObserver extends WritableValue {
	StyledText styledText;

	/**
	 * Create the StyledTextObserver
	 * 
	 * @param styledText
	 *            the StyledText that we are going to bind to
	 */
	public StyledTextObserver(StyledText styledText) {
		this.styledText = styledText;
	}

	@Override
	public Object doGetValue() {
		// Reads straight from the widget, so the value always reflects the current text; like the
		// rest of this class it must run on the SWT UI thread.
		return this.styledText.getText();
	}

	/**
	 * Always a String
	 */
	@Override
	public Object getValueType() {
		return String.class;
	}

	@Override
	public void doSetValue(Object value) {
		// Only Strings reach the widget; any other value is just stored by WritableValue and never
		// shown.
		if (value instanceof String) {
			String string = (String) value;
			this.styledText.setText(string);
		} else {
			super.doSetValue(value);
		}
	}
}
