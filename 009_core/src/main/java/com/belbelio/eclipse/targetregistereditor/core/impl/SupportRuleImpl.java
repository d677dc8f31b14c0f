/*
 * Models a rule that ties a register to a mask, a value and a states string. Mask and value are
 * converted with Tools.getHexString, and after either setter runs, both are checked as long
 * values. valueChanged is overridden so that change events go only to the power domain set through
 * setRefPowerDomain; without one they are dropped.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

class SupportRuleImpl extends TargetDataImpl implements SupportRule {
	private String states;
	private String mask;
	private IRegisterData regData;
	private String value;
	private PowerDomainImpl refPowerDomain;

	@Override
	public IRegisterData getRegister() {
		return regData;
	}
	
	@Override
	public void setRegister(IRegisterData register) {
		// Identity comparison; an event is raised only when the reference actually changes.
		if(regData != register) {
			regData = register;
			valueChanged(this, TargetDataType.Register);
		}
		
		regData = register;
	}

	@Override
	public String getStates() {
		return Tools.getString(states);
	}

	@Override
	public void setStates(String states) {
		String result = Tools.getResult(
				 IDataConstants.States, 
				 states,
				 "");
		
		if(Tools.isChanged(this.states, result)) {
			this.states = result;
			valueChanged(this, null);
		}
	}

	@Override
	public String getMask() {
		return Tools.getString(mask);
	}

	@Override
	public void setMask(String mask) {
		// Stored even when unchanged, so the validation below always sees the converted form.
		mask = Tools.getHexString(mask);
		
		if(Tools.isChanged(this.mask, mask)) {
			this.mask = mask;
			valueChanged(this, null);
		}
		this.mask = mask;
		
		validateLongVaule();
	}

	private void validateLongVaule() {
		// The mask is checked first; the value's result is reported only when the mask passes, and
		// both are reported under the "address" key.
		ErrorType type = Validator.validateLongValue(mask);
		if(type == null) {
			type = Validator.validateLongValue(value);
		}
		
		reportError("address", type);
	}

	@Override
	public String getValue() {
		return Tools.getString(value);
	}

	@Override
	public void setValue(String value) {
		value = Tools.getHexString(value);
		
		if(Tools.isChanged(this.value, value)) {
			this.value = value;
			valueChanged(this, null);
		}
		
		this.value = value;
		
		validateLongVaule();
	}
	
	@Override
	protected void valueChanged(TargetData data, Object field) {
		// The superclass is never called, so events raised before setRefPowerDomain are lost.
		if(refPowerDomain == null) return;
		
		refPowerDomain.valueChanged(data, field);
	}

	protected void setRefPowerDomain(PowerDomainImpl powerDomain) {
		refPowerDomain = powerDomain;
	}
	
	@Override
	public TargetDataType getDataType() {
		return TargetDataType.Unknow;
	}
	
	@Override
	public boolean equalsTo(Object o) {
		if(o == null) return false;
		if(o == this) return true;
		
		if(!(o instanceof SupportRuleImpl)) {
			return false;
		}
		
		SupportRuleImpl data = (SupportRuleImpl)o;
		
		// Strings are compared by content, while the register is compared by identity.
		if(!data.getValue().equals(getValue())) return false;
		if(!data.getMask().equals(getMask())) return false;
		if(data.getRegister() != getRegister()) return false;
		if(!data.getStates().equals(getStates())) return false;

		return true;
	}
	
	@Override
	public String getGUIName() {
		return null;
	}
	
	@Override
	public String getName() {
		return "SupportRule";
	}
}
