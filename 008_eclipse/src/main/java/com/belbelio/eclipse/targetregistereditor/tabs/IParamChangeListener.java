/*
 * Single-method callback, paramChanged, taking no arguments and returning nothing.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

public interface IParamChangeListener {
	public void paramChanged();
}
