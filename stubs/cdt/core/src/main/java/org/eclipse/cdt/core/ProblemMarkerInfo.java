/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core;

/** One problem an error parser reported: file (null for build-wide problems), line, message, severity. */
public class ProblemMarkerInfo {
	public final String file;
	public final int lineNumber;
	public final String description;
	public final int severity;
	public final String variableName;

	public ProblemMarkerInfo(String file, int lineNumber, String description, int severity, String variableName) {
		this.file = file;
		this.lineNumber = lineNumber;
		this.description = description;
		this.severity = severity;
		this.variableName = variableName;
	}
}
