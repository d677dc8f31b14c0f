package com.belbelio.debug.core.interfaces.engine;

/**
 * Raised when an image cannot be read or understood.
 */
public class DebugException extends Exception {

	private static final long serialVersionUID = 1L;

	public DebugException(String message) {
		super(message);
	}

	public DebugException(String message, Throwable cause) {
		super(message, cause);
	}
}
