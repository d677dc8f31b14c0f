/*
 * Callback that receives a target page type and a segment identifier.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditors.TargetPageType;

public interface IJumpListener {
	void jumpToPage(TargetPageType pageType, Object segmentId);
}
