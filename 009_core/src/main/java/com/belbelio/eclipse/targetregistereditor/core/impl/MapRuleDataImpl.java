/*
 * Describes a map rule: a register, a mask and value pair, a trigger and the memory entries it
 * refers to. The register, trigger, mask and value setters call valueChanged only when the stored
 * value really changes, while adding or removing memory references notifies no one. Setting either
 * the mask or the value validates both again and reports the outcome under the address category. A
 * new rule starts with the default trigger "On Initialization" and an empty-name error.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;

/**
 * Implementation of map rule data.
 *
 */
class MapRuleDataImpl extends NamableData implements MapRuleData {

    private String trigger;
    private String mask;
    private IRegisterData regData;
    private String value;

    private ArrayList<MemoryData> memoryList = new ArrayList<MemoryData>();

    /**
     * Constructor.
     */
    MapRuleDataImpl() {
        // default trigger
        this.trigger = "On Initialization";
        super.reportError(IErrorCategory.Category_Name, ErrorType.Name_Empty);
    }

    @Override
    public IRegisterData getRegister() {
        return regData;
    }

    @Override
    public void setRegister(IRegisterData register) {
        // Registers are compared by identity, and the change is reported with
        // TargetDataType.Register rather than null.
        if (regData != register) {
            this.regData = register;
            valueChanged(this, TargetDataType.Register);
        }

        this.regData = register;
    }

    @Override
    public String getTrigger() {
        return Tools.getString(trigger);
    }

    @Override
    public void setTrigger(String trigger) {
        // The trigger passes through Tools.getResult with the MapRule TRIGGER constant and the
        // same default the constructor uses, and the result, not the raw argument, is compared and
        // stored.
        String result = Tools.getResult(IDataConstants.MapRule.TRIGGER, trigger, "On Initialization");

        if (Tools.isChanged(this.trigger, result)) {
            this.trigger = result;
            valueChanged(this, null);
        }
    }

    @Override
    public String getMask() {
        return Tools.getString(mask);
    }

    @Override
    public void setMask(String mask) {
        // The text is first passed through Tools.getHexString, and that result is compared and
        // stored.
        mask = Tools.getHexString(mask);

        if (Tools.isChanged(this.mask, mask)) {
            this.mask = mask;
            valueChanged(this, null);
        }

        this.mask = mask;
        // Runs on every call, not only when the mask changed, so the reported error always
        // reflects both current fields.
        validateLongVaule();
    }

    /**
     * Checks the mask first; only when the mask passes is the value checked, so a mask error hides
     * any value error. The result is reported even when it is null, meaning both passed.
     */
    private void validateLongVaule() {
        ErrorType type = Validator.validateLongValue(mask);
        if (type == null) {
            type = Validator.validateLongValue(value);
        }
        reportError(IErrorCategory.Category_Address, type);
    }

    @Override
    public String getValue() {
        return Tools.getString(value);
    }

    @Override
    public void setValue(String value) {
        value = Tools.getHexString(value);

        if (Tools.isChanged(this.value, value)) {
            this.value = value;
            valueChanged(this, null);
        }

        this.value = value;
        // The value is validated together with the mask, the same way setMask does it.
        validateLongVaule();
    }

    @Override
    public void addMemoryRef(MemoryData data) {
        // Duplicates are skipped using contains.
        if (!memoryList.contains(data)) {
            memoryList.add(data);
        }
    }

    @Override
    public void removeMemoryRef(MemoryData data) {
        memoryList.remove(data);
    }

    @Override
    public MemoryData[] getRefMemory() {
        return memoryList.toArray(new MemoryData[0]);
    }

    @Override
    public TargetDataType getDataType() {
        return TargetDataType.MapRule;
    }

    /**
     * Compares name, value, mask, trigger and register identity; memory references and description
     * are not compared.
     */
    @Override
    public boolean equalsTo(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof MapRuleDataImpl)) {
            return false;
        }

        MapRuleDataImpl data = (MapRuleDataImpl) o;

        if (!data.getName().equals(getName())) {
            return false;
        }

        if (!data.getValue().equals(getValue())) {
            return false;
        }

        if (!data.getMask().equals(getMask())) {
            return false;
        }

        if (data.getRegister() != getRegister()) {
            return false;
        }

        if (!data.getTrigger().equals(getTrigger())) {
            return false;
        }

        return true;
    }

}
