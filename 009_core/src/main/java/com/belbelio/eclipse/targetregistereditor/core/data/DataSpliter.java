/*
 * Yields the files a split produced, as an array from getResult.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import java.io.File;

public interface DataSpliter
{

	public File[] getResult();
	
}
