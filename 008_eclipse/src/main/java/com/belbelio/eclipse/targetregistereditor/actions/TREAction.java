package com.belbelio.eclipse.targetregistereditor.actions;

import org.eclipse.jface.action.Action;

/**
 * 
 * A blue print for all operations involved in perparing the actions available in TRE Editor.
 * 
 */
public abstract class TREAction extends Action {

	/**
	 * Null until setExecutor is called and again after dispose, so subclasses must check it before
	 * use.
	 */
	protected ITREActionExecutor executor;

	/**
	 * Set the executor
	 * 
	 * @param executor
	 */
	public void setExecutor(ITREActionExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Dispose the action
	 */
	public void dispose() {
		executor = null;
	}

}
