/*
 * Recolours edited text by rescanning the whole partition that contains each change, using the
 * given token scanner through the inherited damager-repairer. Building the presentation is passed
 * straight to the base class.
 */
package com.belbelio.eclipse.cdt.asmeditor.presentation;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

public class AsmPresentationDamager extends DefaultDamagerRepairer {

	public AsmPresentationDamager(ITokenScanner scanner) {
		super(scanner);
	}

	/* (non-Javadoc)
	 * Method declared on IPresentationRepairer
	 */
	@Override
	public void createPresentation(TextPresentation pres, ITypedRegion region) {
		super.createPresentation(pres, region);

	}

	// the whole partition is always treated as damaged
	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
		// The event and the partitioning-changed flag are ignored, so even a one-character edit
		// rescans the entire partition.
		return partition;
	}



}
