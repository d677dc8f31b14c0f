/*
 * Builds and caches the editor's edit actions, one per file and action id, so repeated requests
 * for the same file reuse one action object. create checks a static two-level map keyed first by
 * file and then by id. On a miss it calls the subclass hook doCreate and stores the result. The
 * public constants are ready-made factories, each producing one kind of action. Every action's run
 * calls the matching method of the executor field it inherits, and does nothing while that field
 * is null; dispose(file) drops and disposes all cached actions of one file.
 */
package com.belbelio.eclipse.targetregistereditor.actions;

import java.io.File;
import java.util.HashMap;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;

public abstract class TREActionFactory {
	
	/**
	 * Read when each factory instance is built. The constants below are created when the class
	 * loads, so the class can only load once the workbench is running, because
	 * PlatformUI.getWorkbench throws otherwise.
	 */
	private ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
	
	/**
	 * Shared by all factories: the outer key is the file and the inner key is the action id. The
	 * factory itself is not part of the key, so asking two factories for the same id and file
	 * returns whichever action was created first.
	 */
	private static final HashMap<File, HashMap<String, TREAction>> actionMap = new HashMap<File, HashMap<String,TREAction>>();
	
	/**
	 * Returns null when either the file or the id has no entry, and create treats that as a cache
	 * miss.
	 */
	private static TREAction getAction(File file, String actionId) {
		HashMap<String, TREAction> map = actionMap.get(file);
		if(map != null) {
			return map.get(actionId);
		}
		return null;
	}
	
	/**
	 * Creates the file's inner map on first use, then stores or replaces the action under its id.
	 */
	private static void setAction(File file, String actionId, TREAction action) {
		HashMap<String, TREAction> map = actionMap.get(file);
		if(map == null) {
			map = new HashMap<String, TREAction>();
			actionMap.put(file, map);
		}
		map.put(actionId, action);
	}
	
	/**
	 * Removing the map before disposing means a later create for the same file builds new actions
	 * rather than returning disposed ones. A file with no cached actions is ignored.
	 */
	public static void dispose(File file) {
		HashMap<String, TREAction> map = actionMap.remove(file);
		if(map != null) {
			for(TREAction action: map.values()) {
				action.dispose();
			}
			
			map.clear();
			map = null;
		}
	}
	
	/**
	 * Example: the first create(f, "undo") on the undo factory builds an UndoAction and caches it.
	 * A second call with the same file and id returns that same object without calling doCreate.
	 */
	public TREAction create(File file, String actionId) {
		TREAction action = getAction(file, actionId);
		if(action == null) {
			action = doCreate(actionId);
			setAction(file, actionId, action);
		}
		return action;
	}
	
	/**
	 * Called only on a cache miss. Its result is cached as returned, and a null result makes the
	 * next create call the hook again.
	 */
	protected abstract TREAction doCreate(String actionId);
	
	/**
	 * The delete, undo, redo, copy, cut and paste actions are inner classes because their icons
	 * come from the enclosing factory's sharedImages. The insert and select actions are static and
	 * set no icons.
	 */
	private class DeleteAction extends TREAction {
		
		public DeleteAction(String actionId) {
			setText(Messages.getString("Action.Delete")); //$NON-NLS-1$
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
		}

		public void run() {
			if(executor != null) executor.delete();
		}
	}
	
	private class UndoAction extends TREAction {
		public UndoAction(String actionId) {
			setText(Messages.getString("Action.Undo"));
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_UNDO);
			
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));
		}
		@Override
		public void run() {
			if(executor != null) executor.undo();
		}
	}
	
	private class RedoAction extends TREAction {
		public RedoAction(String actionId) {
			setText(Messages.getString("Action.Redo")); //$NON-NLS-1$
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_REDO);
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
		}
		@Override
		public void run() {
			if(executor != null) executor.redo();
		}
	}
	
	private class CopyAction extends TREAction {
		public CopyAction(String actionId) {
			setText(Messages.getString("Action.Copy"));
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
		}
		@Override
		public void run() {
			if(executor != null) executor.copy();
		}
	}
	
	private class CutAction extends TREAction {
		public CutAction(String actionId) {
			setText(Messages.getString("Action.Cut")); //$NON-NLS-1$
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_CUT);
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
		}
		@Override
		public void run() {
			if(executor != null) executor.cut();
		}
	}
	
	private class PasteAction extends TREAction {
		public PasteAction(String actionId) {
			setText(Messages.getString("Action.Paste")); //$NON-NLS-1$
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
			setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
			setDisabledImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		}
		@Override
		public void run() {
			if(executor != null) executor.paste();
		}
	}
	
	private static class InsertAction extends TREAction {
		public InsertAction(String actionId) {
			setText(Messages.getString("Action.Insert")); //$NON-NLS-1$
			setActionDefinitionId("com.belbelio.eclipse.targetregistereditor.action.insert");
		}
		@Override
		public void run() {
			if(executor != null) executor.insert();
		}
	}
	
	private static class SelectAllAction extends TREAction {
		public SelectAllAction(String actionId) {
			setText(Messages.getString("Action.SelectAll")); //$NON-NLS-1$
			setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
		}
		@Override
		public void run() {
			if(executor != null) executor.selectAll();
		}
	}
	
	private static class SelectRowAction extends TREAction {
		public SelectRowAction(String actionId) {
			setText(Messages.getString("Action.SelectRow"));
			setActionDefinitionId("com.belbelio.eclipse.targetregistereditor.action.moveup");
		}
		@Override
		public void run() {
			if(executor != null) executor.selectRow();
		}
	}
	private static class SelectColAction extends TREAction {
		public SelectColAction(String actionId) {
			setText(Messages.getString("Action.SelectCol"));
			setActionDefinitionId("com.belbelio.eclipse.targetregistereditor.action.movedown");
		}
		@Override
		public void run() {
			if(executor != null) executor.selectCol();
		}
	}
	
	/**
	 * Each constant is an anonymous subclass whose hook builds one kind of action; an inner action
	 * built here takes its icons from this factory instance.
	 */
	public static final TREActionFactory undo = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new UndoAction(actionId);
		}
	};
	
	public static final TREActionFactory redo = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new RedoAction(actionId);
		}
	};
	
	public static final TREActionFactory cut = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new CutAction(actionId);
		}
	};
	
	public static final TREActionFactory copy = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new CopyAction(actionId);
		}
	};
	
	public static final TREActionFactory paste = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new PasteAction(actionId);
		}
	};

	public static final TREActionFactory delete = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new DeleteAction(actionId);
		}
	};
	
	public static final TREActionFactory insert = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new InsertAction(actionId);
		}
	};
	
	public static final TREActionFactory selectAll = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new SelectAllAction(actionId);
		}
	};
	public static final TREActionFactory selectCol = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new SelectColAction(actionId);
		}
	};
	
	public static final TREActionFactory selectRow = new TREActionFactory() {
		@Override
		protected TREAction doCreate(String actionId) {
			return new SelectRowAction(actionId);
		}
	};	
}
