/*
 * Editor action that opens a SearchDialog on a BinEditor whose active page is a DisasPage.
 * setActiveEditor records the editor, or null for any other editor type, and run queues the dialog
 * on the UI event loop instead of opening it inline.
 */
package com.belbelio.eclipse.fromelf.ui.actions;

import com.belbelio.eclipse.fromelf.ui.bin.BinEditor;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class NavigateToSymbol implements IEditorActionDelegate {
	private BinEditor targetEditor;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof BinEditor) {
			this.targetEditor = (BinEditor) targetEditor;
		} else {
			this.targetEditor = null;
		}
	}

	@Override
	public void run(IAction action) {
		if (targetEditor == null) {
			return;
		}
		// Opening is posted with asyncExec, so it happens later on the UI thread rather than
		// inside this call.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// targetEditor is checked again because setActiveEditor may have cleared it before
				// the runnable runs; any page other than the disassembly page is ignored.
				if (targetEditor != null
						&& targetEditor.getActivePageInstance() instanceof DisasPage) {
					DisasPage disasPage = (DisasPage) targetEditor
							.getActivePageInstance();
					SearchDialog dialog = new SearchDialog(Display
							.getCurrent().getActiveShell(), disasPage);
					dialog.open();
				}
			}
		});
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
