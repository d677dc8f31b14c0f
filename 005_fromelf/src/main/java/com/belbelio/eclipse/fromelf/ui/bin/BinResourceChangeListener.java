package com.belbelio.eclipse.fromelf.ui.bin;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * A resource change listener used by BinEditor to detect changes to the
 * edited file.
 */

public class BinResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor {
	private IPath myListeningPath;
	private BinEditor listeningEditor;

	public BinResourceChangeListener(IPath resourcePath, BinEditor editor) {
		// The path is made absolute so it compares equal to the absolute path built in visit.
		myListeningPath = resourcePath.makeAbsolute();
		listeningEditor = editor;
	}

	/*
	 * @see
	 * IResourceChangeListener#resourceChanged(IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// pre-close and pre-delete events carry no delta
		IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return;
		}
		try {
			delta.accept(this);
		} catch (CoreException e) {

			e.printStackTrace();
		}
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		// see if this delta contain the one we are looking for.
		IResourceDelta interestingDelta = delta.findMember(myListeningPath);
		if (interestingDelta == null) {
			return false;
		}
		IPath path = interestingDelta.getFullPath().makeAbsolute();
		// we found a match is it a change event
		if (path.equals(myListeningPath)) {
			// Any delta on the file, whether added, removed or changed, is reported the same way.
			listeningEditor.setDirty();
		}
		// Returning false stops descent, because the single findMember lookup already covered the
		// tree.
		return false;

	}
}
