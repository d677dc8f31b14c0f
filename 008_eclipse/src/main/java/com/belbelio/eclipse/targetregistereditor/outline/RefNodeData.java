/*
 * Wraps target data shown as a reference node, labelled with the data's name and given inheritance
 * icons.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

class RefNodeData {

	private TargetData data;
	
	RefNodeData(TargetData data){
		this.data = data;
	}

	public TargetData getData() {
		return data;
	}
	
	
}
