/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.errorparsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;

/** A regular expression and the groups that hold file, line, message and variable; group 0 means none. */
public class ErrorPattern {
	private final Pattern pattern;
	private final int groupFileName;
	private final int groupLineNum;
	private final int groupDesc;
	private final int groupVarName;
	private final int severity;

	public ErrorPattern(String pattern, int groupFileName, int groupLineNum, int groupDesc, int groupVarName, int severity) {
		this.pattern = Pattern.compile(pattern);
		this.groupFileName = groupFileName;
		this.groupLineNum = groupLineNum;
		this.groupDesc = groupDesc;
		this.groupVarName = groupVarName;
		this.severity = severity;
	}

	public boolean processLine(String line, ErrorParserManager eoParser) {
		Matcher matcher = pattern.matcher(line);
		if (!matcher.find()) {
			return false;
		}
		// The file group's text is passed on as is; CDT resolves it to a workspace resource.
		String file = groupFileName == 0 ? null : matcher.group(groupFileName);
		int lineNum = 0;
		if (groupLineNum != 0 && matcher.group(groupLineNum) != null) {
			lineNum = Integer.parseInt(matcher.group(groupLineNum));
		}
		String desc = groupDesc == 0 ? null : matcher.group(groupDesc);
		String varName = groupVarName == 0 ? null : matcher.group(groupVarName);
		eoParser.generateMarker(file, lineNum, desc, severity, varName);
		return true;
	}
}
