/*
 * Library data whose peripherals are fetched by passing a library as an argument.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface PeripheralLib extends LibraryData{
	
	PeripheralData[] getPeripherals(PeripheralLib lib);
}
