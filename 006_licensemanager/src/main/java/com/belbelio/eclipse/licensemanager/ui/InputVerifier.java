package com.belbelio.eclipse.licensemanager.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Restricts what may be typed or pasted into a text field.
 */
public final class InputVerifier {

	private InputVerifier() {
	}

	/**
	 * Lets only visible characters into the field: no spaces or control characters.
	 */
	public static void registerVisibleVerifier(Text text) {
		text.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.doit = event.text.codePoints().allMatch(c -> c > ' ' && !Character.isWhitespace(c) && !Character.isISOControl(c));
			}
		});
	}

	/**
	 * Lets only the digits 0-9 into the field.
	 */
	public static void registerDigitVerifier(Text text) {
		text.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.doit = event.text.chars().allMatch(c -> c >= '0' && c <= '9');
			}
		});
	}
}
