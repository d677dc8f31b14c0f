/*
 * Wires workbench Copy and Find to the disassembly page of a BinEditor. When an editor or one of
 * its pages becomes active, setActivePage gets the page. For a DisasPage it builds fresh Copy and
 * Find actions, registers them as global handlers and hands the same actions to the page. A null
 * page clears all global handlers. Other page types leave the action bars unchanged.
 */
package com.belbelio.eclipse.fromelf.ui.bin;

import com.belbelio.eclipse.fromelf.ui.actions.SearchDialog;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasPage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class BinEditorContributorClass extends MultiPageEditorActionBarContributor {

	/**
	 * Yields null for a null editor; otherwise it returns the editor's own action for the ID.
	 */
	protected IAction getAction(ITextEditor editor, String actionID) {
		return (editor == null ? null : editor.getAction(actionID));
	}

	@Override
	public void setActiveEditor(IEditorPart editor) {
		// An editor that is not a BinEditor leaves page null, which clears the handlers.
		IFormPage page = null;
		if (editor instanceof BinEditor) {
			page = ((BinEditor) editor).getActivePageInstance();
		}
		setActivePage(page);
	}

	@Override
	public void setActivePage(IEditorPart part) {
		IActionBars act = getActionBars();
		if (part == null) {
			if (act != null) {
				act.clearGlobalActionHandlers();
				act.updateActionBars();
			}
			return;
		}
		if (act != null && part instanceof DisasPage) {
			DisasPage sourceViewer = (DisasPage) part;
			final IEditorPart editorpart = part;
			// New action objects are built on every activation, each bound to this page.
			IAction[] actions = getDisasActions(editorpart);
			for (IAction action : actions) {
				// Each action's getId returns a workbench action ID (COPY or FIND), so the global
				// Copy and Find commands route here.
				act.setGlobalActionHandler(action.getId(), action);
			}
			act.updateActionBars();
			// The page receives the same array that was registered globally.
			sourceViewer.setActions(actions);
		}
	}

	/*
	 * returns a pre-defined array of actions to attach to these specific
	 * source viewers Page
	 */
	private IAction[] getDisasActions(IEditorPart part) {
		final IEditorPart editorpart = part;
		/* Create Copy Action */
		Action copyItem = new Action(Messages.getString("BinEditorContributorClass.Copy")) { //$NON-NLS-1$
			@Override
			public String getId() {
				return ActionFactory.COPY.getId();
			}

			// Returns at once for a null part. The copy itself runs later on the UI thread through
			// asyncExec.
			public void run() {
				if (editorpart == null) {
					return;
				}

				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						String data = ((DisasPage) editorpart).getBigFileViewer().getSelection();
						// Without a selection nothing is written, and the clipboard keeps its old
						// contents.
						if (data == null) {
							return;
						}
						// A clipboard is created and disposed on every copy, so no SWT resource
						// outlives the call.
						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						Transfer[] transfers = new Transfer[] { textTransfer };
						Object[] selectionData = new Object[] { data };
						cb.setContents(selectionData, transfers);
						cb.dispose();
					}
				});

			}
		};

		/* Create Find Action */
		Action findItem = new Action(Messages.getString("BinEditorContributorClass.Find")) { //$NON-NLS-1$
			@Override
			public String getId() {
				return ActionFactory.FIND.getId();
			}

			public void run() {
				if (editorpart == null) {
					return;
				}

				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						// Inside asyncExec this runs on the UI thread, so Display.getCurrent gives
						// that display and its active shell parents the dialog.
						SearchDialog dlg = new SearchDialog(Display.getCurrent().getActiveShell(),
								(DisasPage) editorpart);
						dlg.open();
					}
				});

			}
		};
		// Copy is at index 0 and Find at index 1.
		IAction[] actions = new IAction[2];
		actions[0] = copyItem;
		actions[1] = findItem;
		return actions;
	}

}
