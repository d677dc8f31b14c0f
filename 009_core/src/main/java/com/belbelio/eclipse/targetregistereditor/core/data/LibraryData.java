/*
 * Read-only view of a reusable library: its id, name, base address string, backing file and
 * container string.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import java.io.File;

/**
 * Represents reuse peripheral library data. 
 */
public interface LibraryData {
	String getId();
	
	String getName();
	
	String getBaseAddress();
	
	File getLibrary();
	
	String getContainer();

}
