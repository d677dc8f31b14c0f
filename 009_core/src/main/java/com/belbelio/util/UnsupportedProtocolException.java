package com.belbelio.util;

import java.net.URL;

/**
 * Thrown when no URLResolver is registered for a URL's protocol.
 */
public class UnsupportedProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedProtocolException(URL url) {
		super("Unsupported protocol: " + url.getProtocol() + " (" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
