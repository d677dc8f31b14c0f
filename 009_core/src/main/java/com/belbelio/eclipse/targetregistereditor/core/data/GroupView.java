/*
 * Declares a node in a tree of group views, typed GROUP or GROUPITEM, with child items, a parent,
 * a peripheral link and a map of errors keyed by string.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import java.util.HashMap;

public interface GroupView
{
	public enum ViewType
	{
		GROUP,
		GROUPITEM
	};

	public ViewType getType();

	public void setGroupName(String groupName);

	public String getGroupName();

	public String getGroupId();

	public PeripheralData getPeripheralData();

	public GroupView[] getAllGroupTtems();

	public void addGroupItem(GroupView item);

	public void removeGroupItem(GroupView item);

	public GroupView getParent();

	/**
	 * The errors associated with current GroupView
	 */
	public HashMap<String, ErrorType> getErrors();

}
