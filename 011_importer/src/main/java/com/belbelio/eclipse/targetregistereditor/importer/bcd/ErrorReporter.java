package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.bcdutils.data.BcdPosition;
import com.belbelio.bcdutils.results.BaseReporter;
import com.belbelio.eclipse.targetregistereditor.importer.share.ProblemConsole;

import java.io.File;

/**
 * Reporters instances are responsible for handling
 * the output of errors and warnings.
 * 
 */

public class ErrorReporter extends BaseReporter {

	private File file;

	
	public ErrorReporter(File bcdFile) {
		file = bcdFile;
	}
	
	@Override
	protected void printWarning(String message) {
	}

	@Override
	protected void printError(String message) {
	}

	@Override
	protected void printException(Exception exc) {
		ProblemConsole.printMessage(ProblemConsole.typeError,
				"Error: Could not parse file: " + file.getName(),
				null,
				0);
	}

	/**
	 * position must be non-null, because its line number is read for the console link.
	 */
	@Override
	public void reportWarning(BcdPosition position, String message) {
		ProblemConsole.printMessage(ProblemConsole.typeWarning,
				"Warning: " + message,
				file,
				position.getLine()
		);
	}
	
	@Override
	public void reportError(BcdPosition position, String message) {
		ProblemConsole.printMessage(ProblemConsole.typeError,
				"Error: " + message,
				file,
				position.getLine()
		);
	}
}
