/*
 * Carries one selection from a tab to its listener as a page type, the selected data and a
 * free-form context object. Two events are equal only when all three parts are the same object
 * references, so an equal but separate data object counts as a new selection.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

public class TargetSelectionEvent
{
	private TargetData data;
	private Object context;
	private TargetPageType page;
	
	public TargetSelectionEvent(TargetPageType page, TargetData data, Object context)
	{
		this.page = page;
		this.data = data;
		this.context = context;
	}

	public TargetPageType getPageType()
	{
		return page;
	}
	
	public TargetData getData()
	{
		return data;
	}

	public Object getContext()
	{
		return context;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof TargetSelectionEvent)
		{
			TargetSelectionEvent e = (TargetSelectionEvent)obj;
			if (this.page == e.page && this.data == e.data && this.context == e.context)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Equal events always share the same page, so hashing on the page ordinal alone matches
	 * equals.
	 */
	public int hashCode()
	{
		return page.ordinal();
	}
	
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(page.name()).append("\n").append(data.getName()).append("\n").append(context);
		return builder.toString();
	}
}
