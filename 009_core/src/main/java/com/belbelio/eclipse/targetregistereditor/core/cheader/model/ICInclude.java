/*
 * Include directive in the model, holding a key file and a contents string.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import java.io.File;

public interface ICInclude extends ICElement {
	File getKeyFile();

	void setKeyFile(File file);

	void setContents(String contents);

	String getContents();
}
