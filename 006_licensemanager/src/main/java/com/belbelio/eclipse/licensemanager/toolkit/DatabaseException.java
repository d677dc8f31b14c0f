/*
 * A checked exception with three constructors taking a message, a cause, or both, each passed
 * straight to Exception.
 */
package com.belbelio.eclipse.licensemanager.toolkit;

/**
 * The toolkit database cannot be read.
 */
public class DatabaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseException(final String message) {
		super(message);
	}

	public DatabaseException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public DatabaseException(final Throwable cause) {
		super(cause);
	}
}
