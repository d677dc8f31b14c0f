/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core;

public interface IErrorParser {
	boolean processLine(String line, ErrorParserManager eoParser);
}
