package com.belbelio.eclipse.targetregistereditor.actions;

/**
 * Constants for action names, description, id etc.
 * 
 */
public class IActionConstants {

	/** Action name for Cut action */
	public static final String ACTION_CUT_ID = "org.eclipse.ui.edit.cut"; //$NON-NLS-1$
	/** Action name for Copy action */
	public static final String ACTION_COPY_ID = "org.eclipse.ui.edit.copy"; //$NON-NLS-1$
	/** Action name for Paste action */
	public static final String ACTION_PASTE_ID = "org.eclipse.ui.edit.paste"; //$NON-NLS-1$
	/** Action name for Delete action */
	public static final String ACTION_DELETE_ID = "org.eclipse.ui.edit.delete"; //$NON-NLS-1$
	/** Action name for Undo action */
	public static final String ACTION_UNDO_ID = "org.eclipse.ui.edit.undo"; //$NON-NLS-1$
	/** Action name for redo action */
	public static final String ACTION_REDO_ID = "org.eclipse.ui.edit.redo"; //$NON-NLS-1$
	/** Action name for Select All action */
	public static final String ACTION_SELECTALL_ID = "org.eclipse.ui.edit.selectAll"; //$NON-NLS-1$
	/** Action name for Insert action */
	public static final String ACTION_INSERT_ID = "com.belbelio.eclipse.targetregistereditor.action.insert"; //$NON-NLS-1$
	/** Action name for selecting row action */
	public static final String ACTION_SELECTROW_ID = "com.belbelio.eclipse.targetregistereditor.action.moveup"; //$NON-NLS-1$
	/** Action name for selecting col action */
	public static final String ACTION_SELECTCOL_ID = "com.belbelio.eclipse.targetregistereditor.action.movedown"; //$NON-NLS-1$
	/** Action name for switch in General and Reference pages */
	public static final String ACTION_SWITCH_ID = "com.belbelio.eclipse.targetregistereditor.action.switch"; //$NON-NLS-1$
	/** Action name for create bit field shortcut */
	public static final String ACTION_CREATEBITFIELD_ID = "com.belbelio.eclipse.targetregistereditor.action.createbitfield"; //$NON-NLS-1$

}
