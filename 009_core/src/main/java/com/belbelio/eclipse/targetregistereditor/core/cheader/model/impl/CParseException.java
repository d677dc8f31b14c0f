/*
 * ANTLR recognition exception that carries its own message text and takes its position from the
 * offending token.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

public class CParseException extends RecognitionException {

	private static final long serialVersionUID = 165848465435L;

	/*===== instance variables =================================*/
	private String errMsg;

	/**
	 * token must not be null, since its line and column are read at once; the constructor is
	 * package-private, so only classes in this package can create one.
	 */
	CParseException(Token token, String msg) {
		this.token = token;
		this.line = token.getLine();
		this.charPositionInLine = token.getCharPositionInLine();
		this.errMsg = msg;
	}

	/*===== override super methods =============================*/
	public String getMessage() {
		// Both getMessage and toString return only the given text, without the line or column.
		return errMsg;
	}

	public String toString() {
		return errMsg;
	}
}
