/*
 * Runs ArmErrorParser through an ErrorParserManager over one line of each output style it handles.
 * It then compares the resulting problem markers, each flattened to
 * file:line:severity:description, against the expected list.
 */
package com.belbelio.eclipse.builder.armcc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.builder.armcc.error.ArmErrorParser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.junit.jupiter.api.Test;

class ArmErrorParserTest {
	@Test
	void reportsArmccGnuIdeAndLinkerMessagesWithFileLineAndSeverity() {
		ErrorParserManager epm = new ErrorParserManager(new ArmErrorParser());
		// The lines cover armcc messages, GCC-style file:line:column messages, file(line,column)
		// messages, tool and linker messages that name no file, and an echoed armlink command
		// line.
		for (String line : new String[] {
				"\"main.c\", line 12: Error: #20: identifier \"x\" is undefined",
				"\"main.c\", line 14: Warning: #550-D: variable \"y\" was set but never used",
				"\"main.c\", line 3: Remark: #1293-D: assignment in condition",
				"main.c:3:5: error: 'z' undeclared",
				"main.c:7:9: warning: unused variable 'w'",
				"main.c(12,5): error #20: identifier \"x\" is undefined",
				"Fatal error: C3900U: Unrecognized option '--foo'.",
				"Error: L6218E: Undefined symbol foo (referred from main.o).",
				"Warning: L6304W: Duplicate input file main.o ignored.",
				"armlink --cpu=Cortex-M3 main.o -o image.axf" }) {
			epm.processLine(line);
		}
		List<String> problems = new ArrayList<String>();
		for (ProblemMarkerInfo p : epm.getProblems()) {
			problems.add(p.file + ":" + p.lineNumber + ":" + p.severity + ":" + p.description);
		}
		assertEquals(List.of(
				"main.c:12:2:#20: identifier \"x\" is undefined",
				"main.c:14:1:#550-D: variable \"y\" was set but never used",
				"main.c:3:0:Remark: #1293-D: assignment in condition",
				"main.c:3:2:'z' undeclared",
				"main.c:7:1:unused variable 'w'",
				"main.c:12:2:#20: identifier \"x\" is undefined",
				"null:0:3:C3900U: Unrecognized option '--foo'.",
				"null:0:3:L6218E: Undefined symbol foo (referred from main.o).",
				"null:0:1:L6304W: Duplicate input file main.o ignored."), problems);
	}
}
