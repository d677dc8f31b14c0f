/*
 * Block linking a peripheral to a single TargetData, returned whatever parent is passed. It is
 * never hidden, and setHide has no effect.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

public class SFRPeripheral extends Block implements ITREDataRelater {

	private TargetData relatedData;

	@Override
	public TargetData getRelatedData(TargetData parent) {
		return relatedData;
	}

	@Override
	public void setRelatedData(TargetData data) {
		this.relatedData = data;
	}

	@Override
	public boolean isHide() {
		return false;
	}

	@Override
	public void setHide(boolean hide) {
		
	}

	/**
	 * Disposed only when related data has been set and has lost its container; with nothing set,
	 * it is never disposed.
	 */
	@Override
	public boolean isDisposed(TargetData parent) {
		if( relatedData != null && relatedData.getContainer() == null ){
			return true;
		}
		return false;
	}

	@Override
	public ElementType getElementType(){
		return ElementType.SFRPeripheral;
	}
	
}
