/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.errorparsers;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;

/** Tries the patterns in order; the first that matches reports the problem. */
public class AbstractErrorParser implements IErrorParser {
	private final ErrorPattern[] patterns;

	protected AbstractErrorParser(ErrorPattern[] patterns) {
		this.patterns = patterns;
	}

	@Override
	public boolean processLine(String line, ErrorParserManager eoParser) {
		for (ErrorPattern pattern : patterns) {
			if (pattern.processLine(line, eoParser)) {
				return true;
			}
		}
		return false;
	}
}
