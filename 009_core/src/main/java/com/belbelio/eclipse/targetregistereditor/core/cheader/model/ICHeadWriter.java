/*
 * Produces generated header text, plus a map from memory data entries to integers.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;

import java.util.HashMap;

public interface ICHeadWriter {
	String getContent();

	HashMap<IMemoryData, Integer> getLogContent();

}
