/*
 * Callback receiving the changed item and the value it held before.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface IDataChangeListener
{
	public void contentsChanged(TargetData target, Object oldValue);
}
