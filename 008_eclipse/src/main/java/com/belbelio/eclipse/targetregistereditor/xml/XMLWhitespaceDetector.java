package com.belbelio.eclipse.targetregistereditor.xml;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Blank, tab and line breaks are whitespace in XML text.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return (c == ' ' || c == '\t' || c == '\n' || c == '\r');
	}
}
