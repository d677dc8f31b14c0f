/*
 * A presentation reconciler that ignores the editor given to its constructor and passes every
 * presentation request straight to the base reconciler unchanged.
 */
package com.belbelio.eclipse.targetregistereditor.xml;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.PresentationReconciler;

public class TREPresentationReconciler extends PresentationReconciler {

	public TREPresentationReconciler(XMLEditor editor) {
	}

	public TextPresentation createPresentation(IRegion damage, IDocument document) {
		return super.createPresentation(damage, document);
	}
}
