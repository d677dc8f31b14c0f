/*
 * Configures a source viewer with no content types, no undo manager and no presentation
 * reconciler. Both constructor arguments are ignored, so nothing passed in affects the viewer.
 */
package com.belbelio.eclipse.targetregistereditor.xml;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class XMLConfiguration extends SourceViewerConfiguration {
	public XMLConfiguration(ColorManager colorManager, PresentationReconciler reconciler) {		
	}

	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		// Returning null leaves the viewer without an undo manager from this configuration.
		return null;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[0];
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		return null;
	}

}
