/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.List;

/** Feeds build output lines to error parsers and keeps the problems they report in memory. */
public class ErrorParserManager {
	private final IErrorParser[] parsers;
	private final List<ProblemMarkerInfo> problems = new ArrayList<ProblemMarkerInfo>();

	public ErrorParserManager(IErrorParser... parsers) {
		this.parsers = parsers;
	}

	/** Each line goes to the parsers in turn until one claims it. */
	public void processLine(String line) {
		for (IErrorParser parser : parsers) {
			if (parser.processLine(line, this)) {
				return;
			}
		}
	}

	public void generateMarker(String file, int lineNumber, String desc, int severity, String varName) {
		problems.add(new ProblemMarkerInfo(file, lineNumber, desc, severity, varName));
	}

	public List<ProblemMarkerInfo> getProblems() {
		return problems;
	}
}
