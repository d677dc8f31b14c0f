/*
 * Sink for parser diagnostics; each warning, error or exception names a message, a file and a
 * line.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import java.io.File;

public interface IErrorReport {
	void printWarning(String message, File file, int line);

	void printError(String message, File file, int line);

	void printException(String message, File file, int line);
}
