/*
 * Base for header elements linked to editor data. A plain setRelatedData call replaces one default
 * link. A RegisterData whose referenced peripheral is non-null is instead stored under that
 * peripheral, so one element can map to a different register for each peripheral. Lookups and the
 * disposed check use the parent as the key and fall back to the default link. A link whose
 * container is null counts as disposed.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.HashMap;

public abstract class TREDataRelater extends CElement implements
		ITREDataRelater {

	private TargetData relatedData;

	/**
	 * The first register seen for each peripheral wins; setRelatedData ignores later registers for
	 * the same peripheral.
	 */
	private HashMap<PeripheralData, RegisterData> originalMap = new HashMap<PeripheralData, RegisterData>();

	private boolean hide;

	@Override
	public TargetData getRelatedData(TargetData parent) {
		if (originalMap.containsKey(parent)) {
			return originalMap.get(parent);
		} else {
			return relatedData;
		}
	}

	@Override
	public void setRelatedData(TargetData data) {
		if (data instanceof RegisterData) {
			RegisterData reg = (RegisterData) data;
			PeripheralData per = reg.getRefPeripheral();
			if (originalMap.containsKey(per)) {
				return;
			}
			if (per != null) {
				// The first per-peripheral register also becomes the default link if there is none
				// yet.
				if( relatedData == null ){
					relatedData = data;
				}
				originalMap.put(per, reg);
				return;
			}

		}

		relatedData = data;
	}

	@Override
	public boolean isDisposed(TargetData parent) {
		if (originalMap.containsKey(parent)) {
			return notExist(originalMap.get(parent));
		} else {
			return notExist(relatedData);
		}
	}

	/**
	 * With any per-peripheral entries, only the map values are checked, using equals; otherwise
	 * the default link is compared by identity.
	 */
	protected boolean contains( TargetData data ){
		if( originalMap.size() > 0 ){
			return originalMap.containsValue(data);
		}else{
			if( relatedData == data ){
				return true;
			}
		}
		return false;
	}
	
	private boolean notExist(TargetData data) {
		if (data != null && data.getContainer() == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHide() {
		return hide;
	}

	@Override
	public void setHide(boolean hide) {
		this.hide = hide;
	}

	@Override
	public abstract ElementType getElementType();

	
}
