package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;

import java.io.File;

/**
 * An #include line; the name is the text between the quotes, the key file the header it names.
 */
public class CInclude extends CElement implements ICInclude {

	private File keyFile;
	private String contents;

	public File getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(File file) {
		this.keyFile = file;
	}

	public String getContents() {
		return Tools.getString(contents);
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public ElementType getElementType() {
		return ElementType.Include;
	}
}
