package com.belbelio.eclipse.cdt.asmeditor.tokens;

import org.eclipse.jface.text.rules.Token;

/**
 * A line token is used to identify areas that are compilable lines of the document.
 */
public class LineToken extends Token {
	public static final String LOGICAL_ASSEMBLY_LINE="__LOGICAL_ASSEMBLY_LINE"; //$NON-NLS-1$
	public LineToken() {
		// Its data is this marker string, not a TextAttribute.
		super(LOGICAL_ASSEMBLY_LINE);
	}
}
