package com.belbelio.eclipse.targetregistereditors;

import com.belbelio.eclipse.targetregistereditor.actions.TREAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

//--------------------------------------------------------------------------
/**
	Contributes to the Eclipse workbench menubar and toolbars.
 */
//--------------------------------------------------------------------------
public class TargetRegisterEditorContributor extends MultiPageEditorActionBarContributor
	{
	private IEditorPart activeEditorPart;


	//--------------------------------------------------------------------------
	/**
		Allow destruction of this widget.
	 */
	//--------------------------------------------------------------------------
	@Override
	public void dispose()
		{
		super.dispose();
		}


	//--------------------------------------------------------------------------
	/**
		Called when the main TRE gets focus.
	 */
	//--------------------------------------------------------------------------
	@Override
	public void setActiveEditor(IEditorPart part)
		{
		// Repeated activation of the same part returns early, so handlers are not rebuilt.
		if (activeEditorPart == part)
			return;

		// Recorded before the type check, so a non-TRE part also becomes the active part.
		activeEditorPart = part;

		if (!(part instanceof TargetRegisterEditor))
			return;
		
		TargetRegisterEditor regTargetEditor = (TargetRegisterEditor) part;
		IActionBars bars = getActionBars();
		// Without action bars the part stays recorded and no handlers are touched.
		if (bars == null)
			return;
		
		// clear the previous global action handlers
		bars.clearGlobalActionHandlers();
		
		// add the editor's actions again
		
		HashMap<String,TREAction> actions = regTargetEditor.getActions();
		if (actions != null)
			{
			for (Map.Entry<String, TREAction> oneAction : actions.entrySet())
				{
				String actionKey = oneAction.getKey();
				IAction action = oneAction.getValue();
				// Null actions are skipped, so their keys keep no handler after the clear.
				if (action != null)
					bars.setGlobalActionHandler(actionKey, action);
				}
			}

		// Makes the cleared and newly set handlers take effect in menus and toolbars.
		bars.updateActionBars();
		}
	
	
	//--------------------------------------------------------------------------
	/**
		This method only records the active part, since this main TRE should
		not know about the sub-pages; that should be taken care of inside the
		sub-page editor part.
	 */
	//--------------------------------------------------------------------------
	@Override
	public void setActivePage(IEditorPart part)
		{
		if (activeEditorPart == part)
			return;

		// Shared with setActiveEditor: a later setActiveEditor with this same part returns early
		// without setting handlers.
		activeEditorPart = part;
		}


	} // TargetRegisterEditorContributor
