/*
 * A writable observable value that stores values through the base class, but reports null from
 * doGetValue and Object as its value type.
 */
package com.belbelio.eclipse.fromelf.ui.bin.pages.sizes;

import org.eclipse.core.databinding.observable.value.WritableValue;

public class SizesObserver extends WritableValue
{

	public SizesObserver(SizesPage page)
	{
		super();
	}
	
	@Override
	public void doSetValue(Object value)
	{
		super.doSetValue(value);
		
	}
	

	@Override
	public Object doGetValue()
	{
		return null;
	}


	public Object getValueType()
	{
		return Object.class;
	}



}
