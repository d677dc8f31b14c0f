/*
 * Wraps a peripheral so the outline can tell library entries apart and give them their own icons.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;

class PeripheralLibData {

	private PeripheralData data;

	PeripheralLibData(PeripheralData data) {
		this.data = data;
	}

	public PeripheralData getData() {
		return data;
	}
	
	

}
