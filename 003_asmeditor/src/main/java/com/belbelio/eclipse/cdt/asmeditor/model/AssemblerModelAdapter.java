/*
 * Keeps an assembler model in step with one document. setDocument moves a document listener from
 * the old document to the new one and reparses, and every later change reparses the whole text.
 * After each parse, the listeners registered at that moment are queued on the SWT display with
 * asyncExec, so they run later on the UI thread.
 */
package com.belbelio.eclipse.cdt.asmeditor.model;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Display;

/**
 * The assembler model of an editor's document, rebuilt whenever the document changes. Listeners
 * are told on the UI thread.
 */
public class AssemblerModelAdapter extends AssemblerModel {

	/**
	 * Keyed by a caller's object, so registering again under the same key replaces the listener.
	 * Insertion order sets the order in which listeners are told.
	 */
	private final Map<Object, IChangeListener> listeners = new LinkedHashMap<Object, IChangeListener>();
	private IDocument document;

	private final IDocumentListener documentListener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			update();
		}
	};

	public AssemblerModelAdapter() {
		super(""); //$NON-NLS-1$
	}

	/** Follows another document (or none). */
	public void setDocument(IDocument newDocument) {
		if (document != null) {
			document.removeDocumentListener(documentListener);
		}
		document = newDocument;
		if (document != null) {
			document.addDocumentListener(documentListener);
		}
		update();
	}

	private void update() {
		parse(document == null ? "" : document.get()); //$NON-NLS-1$
		final IChangeListener[] toTell;
		synchronized (listeners) {
			// Copying under the lock lets listeners be added or removed while the queued runnable
			// runs.
			toTell = listeners.values().toArray(new IChangeListener[0]);
		}
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				for (IChangeListener listener : toTell) {
					listener.changedModel();
				}
			}
		});
	}

	public void registerModelChangeListener(Object key, IChangeListener listener) {
		synchronized (listeners) {
			listeners.put(key, listener);
		}
	}

	public void removeModelChangeListener(Object key) {
		synchronized (listeners) {
			listeners.remove(key);
		}
	}
}
