/*
 * Abstract direct-scroll canvas whose maximum auto-scroll speed is fixed at 5.
 */
package com.belbelio.eclipse.toolkit.widget;

import org.eclipse.swt.widgets.Composite;

public abstract class LineScrollCanvas extends DirectScrollCanvas implements AutoScrollSpeed
{
	public LineScrollCanvas ( Composite parent )
	{
		super(parent);
	}
	
	@Override
	public int getMaximumAutoScrollSpeed ()
	{
		return ( 5 );
	}
}
