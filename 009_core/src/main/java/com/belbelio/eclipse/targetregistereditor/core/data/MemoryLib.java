/*
 * Library data that also hands out its memory entries as an array.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface MemoryLib extends LibraryData {
	
	MemoryData[] getMemorys();
}
