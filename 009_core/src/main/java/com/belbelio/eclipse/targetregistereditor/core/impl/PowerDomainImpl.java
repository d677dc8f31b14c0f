/*
 * Holds a power domain's referenced data and support rules, keeping a back reference on each
 * member. Adding a member sets its power domain to this object, and removing it clears that. Each
 * call that changes a list notifies listeners through valueChanged.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class PowerDomainImpl extends NamableData implements PowerDomain
{
	private ArrayList<TargetData> refList = new ArrayList<TargetData>();
	private ArrayList<SupportRule> ruleList = new ArrayList<SupportRule>();

	public PowerDomainImpl()
	{
		super();
	}

	@Override
	public void addRefData(TargetData ref)
	{
		// The back reference and notification happen only when addOrUpdateElement returns true.
		boolean b = addOrUpdateElement(refList, ref);
		if (b)
		{
			setPowerDomainRef(ref, this);
			valueChanged(this, null);
		}
	}

	private void setPowerDomainRef(TargetData ref, PowerDomainImpl powerDomainImpl)
	{
		// Only AddressableData and SupportRuleImpl carry a back reference; other data is kept in
		// the list without one.
		if (ref instanceof AddressableData)
		{
			((AddressableData) ref).setRefPowerDomain(powerDomainImpl);
		} else if (ref instanceof SupportRuleImpl)
		{
			((SupportRuleImpl) ref).setRefPowerDomain(powerDomainImpl);
		}
	}

	@Override
	public TargetData[] getRefData()
	{
		return refList.toArray(new TargetData[0]);
	}

	@Override
	public void setRefData(TargetData[] refs)
	{
		boolean changed = false;
		// Old members lose their back reference before the list is cleared. Passing null or an
		// empty array empties the domain and notifies only if it had members.
		for (TargetData d : refList)
		{
			setPowerDomainRef(d, null);
			changed = true;
		}
		refList.clear();
		if (refs != null)
			for (TargetData d : refs)
			{
				addOrUpdateElement(refList, d);
				// Unlike addRefData, the back reference is set whatever addOrUpdateElement
				// returns.
				setPowerDomainRef(d, this);
				changed = true;
			}
		if (changed)
			valueChanged(this, null);
	}

	@Override
	public void removeRefData(TargetData ref)
	{
		if (refList.remove(ref))
		{
			setPowerDomainRef(ref, null);
			valueChanged(this, null);
		}
	}

	@Override
	public TargetDataType getDataType()
	{
		return TargetDataType.PowerDomain;
	}

	@Override
	public boolean equalsTo(Object object)
	{
		return false;
	}

	@Override
	public void addSupportRule(SupportRule rule)
	{
		if (rule == null)
			return;
		// Rules are appended without a duplicate check, so the same rule can appear twice.
		ruleList.add(rule);
		setPowerDomainRef(rule, this);
		valueChanged(this, null);
	}

	@Override
	public SupportRule[] getSupportRule()
	{
		return ruleList.toArray(new SupportRule[0]);
	}
	
	@Override
	public void removeSupportRule(SupportRule rule)
	{
		boolean b=ruleList.remove(rule);
		if(b)
		{
			setPowerDomainRef(rule, null);
			valueChanged(this, null);
		}
	}

	void sortRuleList(Comparator<TargetData> comparator)
	{
		Collections.sort(ruleList, comparator);
	}
}
