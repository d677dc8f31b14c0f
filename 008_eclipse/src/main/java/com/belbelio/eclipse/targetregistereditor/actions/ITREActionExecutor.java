package com.belbelio.eclipse.targetregistereditor.actions;

/**
 * Action executor interface can be implemented by clients to process Global actions like cut paste etc.
 * 
 */
public interface ITREActionExecutor {

	/**
	 * Undo the last action
	 */
	void undo();

	/**
	 * Redo the last action
	 */
	void redo();

	/**
	 * Cut the selection
	 */
	public void cut();

	/**
	 * Copy the selection
	 */
	public void copy();

	/**
	 * Paste the last copied data
	 */
	public void paste();

	/**
	 * Insert a new entry
	 */
	public void insert();

	/**
	 * Delete
	 */
	public void delete();

	/**
	 * Select All
	 */
	public void selectAll();

	/**
	 * Select current selected row
	 */
	public void selectRow();

	/**
	 * Select current selected column
	 */
	public void selectCol();
}
