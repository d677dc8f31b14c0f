package com.belbelio.bcdutils.results;

import com.belbelio.bcdutils.data.BcdPosition;

/**
 * Receives the warnings and errors found while reading a BCD file. Subclasses say where the
 * text goes.
 */
public abstract class BaseReporter {

	protected abstract void printWarning(String message);

	protected abstract void printError(String message);

	protected abstract void printException(Exception exc);

	public void reportWarning(BcdPosition position, String message) {
		printWarning(position + ": " + message); //$NON-NLS-1$
	}

	public void reportError(BcdPosition position, String message) {
		printError(position + ": " + message); //$NON-NLS-1$
	}
}
