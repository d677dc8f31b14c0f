/*
 * Turns compiler console output into build markers by passing an ordered table of regular
 * expressions to the CDT AbstractErrorParser base class, which does the line matching. Three
 * message layouts are covered: quoted file, parenthesised line and colon-separated. Each layout
 * has an error row, a warning row and a catch-all row, and the catch-all comes after the rows it
 * would also match. Rows without a file name come last and handle internal faults, fatal errors
 * and bare error or warning lines.
 */
package com.belbelio.eclipse.builder.armcc.error;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.errorparsers.AbstractErrorParser;
import org.eclipse.cdt.core.errorparsers.ErrorPattern;

public class ArmErrorParser extends AbstractErrorParser {
	private static final ErrorPattern[] patterns = {
		new ErrorPattern("^\"(.*?)\",\\s*line\\s*(\\d+)\\s*(\\(column\\s*\\d+\\)\\s*)?:\\s*[Ee]rror\\s*:\\s*(.*)", 1, 2, 4, 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE),
		new ErrorPattern("^\"(.*?)\",\\s*line\\s*(\\d+)\\s*(\\(column\\s*\\d+\\)\\s*)?:\\s*[Ww]arning\\s*:\\s*(.*)", 1, 2, 4, 0, IMarkerGenerator.SEVERITY_WARNING),
		new ErrorPattern("^\"(.*?)\",\\s*line\\s*(\\d+)\\s*(\\(column\\s*\\d+\\)\\s*)?:\\s(.*)", 1, 2, 4, 0, IMarkerGenerator.SEVERITY_INFO),

		// modern style
		new ErrorPattern("^(.*?)\\((\\d+)(,\\d+)?\\)\\s*:\\s*[Ee]rror\\s*(.*)"    , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE),
		new ErrorPattern("^(.*?)\\((\\d+)(,\\d+)?\\)\\s*:\\s*[Ww]arning\\s*(.*)"  , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_WARNING),
		new ErrorPattern("^(.*?)\\((\\d+)(,\\d+)?\\)\\s*:\\s*(.*)"                , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_INFO),

		// old style
		new ErrorPattern("^(.*?):\\s*(\\d+)(\\s*:\\s*\\d+)?\\s*:\\s*[Ee]rror\\s*:\\s*(.*)"   , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE),
		new ErrorPattern("^(.*?):\\s*(\\d+)(\\s*:\\s*\\d+)?\\s*:\\s*[Ww]arning\\s*:\\s*(.*)" , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_WARNING),
		new ErrorPattern("^(.*?):\\s*(\\d+)(\\s*:\\s*\\d+)?\\s*:\\s*(.*)"                    , 1, 2, 4, 0, IMarkerGenerator.SEVERITY_INFO),

		new ErrorPattern("^(Internal fault: \\[0x\\p{XDigit}{6}:\\d{6}\\])", 0, 0, 1, 0, IMarkerGenerator.SEVERITY_ERROR_BUILD),		// To catch those pesky internal faults
		new ErrorPattern("^[Ff]atal\\s[Ee]rror\\s*?:?\\s*(.*)", 0, 0, 1, 0, IMarkerGenerator.SEVERITY_ERROR_BUILD),					// To catch fatal errors
		new ErrorPattern("^(.*?:\\s*)?[Ee]rror\\s*?:?\\s*(.*)", 0, 0, 2, 0, IMarkerGenerator.SEVERITY_ERROR_BUILD),					// To catch link errors
		new ErrorPattern("^(.*?:\\s*)?[Ww]arning\\s*?:?\\s*(.*)", 0, 0, 2, 0, IMarkerGenerator.SEVERITY_WARNING)
	};


	/**
	 * Create a new ArmErrorParser
	 */
	public ArmErrorParser()	{
		super(patterns);
	}

}
