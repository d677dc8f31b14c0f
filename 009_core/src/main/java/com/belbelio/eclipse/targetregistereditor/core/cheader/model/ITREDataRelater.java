/*
 * Model element linked to target data: it maps old data to related data, reports whether data is
 * disposed, and can be hidden.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

public interface ITREDataRelater extends ICElement {
	
	TargetData getRelatedData(TargetData oldData);
	void setRelatedData(TargetData data);
	
	boolean isDisposed(TargetData data);

	boolean isHide();
	void setHide(boolean hide);
}
