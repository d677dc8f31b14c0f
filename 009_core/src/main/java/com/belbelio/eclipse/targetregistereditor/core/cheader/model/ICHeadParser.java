/*
 * Parses a header, then answers line counts and SFR register lookups by line range.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICHeadParser {
	void parse() throws Exception;

	int getLineCount();

	ISFRRegister getSFRReg(int perLine, int groupLine);

	String getErrorMessage();
}
