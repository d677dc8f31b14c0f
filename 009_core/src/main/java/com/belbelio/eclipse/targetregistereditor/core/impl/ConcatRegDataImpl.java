/*
 * Stores two register references, a high one and a low one, each with its own mask and shift text,
 * plus a length text. The mask, shift and length setters pass their input through
 * Tools.getHexString, store it only when Tools.isChanged reports a difference, and then fire
 * valueChanged with no specific field. The register setters follow the same pattern using
 * reference comparison. Getters return the stored text through Tools.getString.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

public class ConcatRegDataImpl extends NamableData implements ConcatRegData {

    private String highMask;
    private String highShift;
    private String lowMask;
    private String lowShift;
    private IRegisterData highReg;
    private IRegisterData lowReg;
    private String length;
    
    ConcatRegDataImpl()
    {
        // A new object has no name, so the empty-name error is reported until one is set.
        this.reportError("name",ErrorType.Name_Empty);
    }

    @Override
    public TargetDataType getDataType() {
        return TargetDataType.Concat_Register;
    }

    @Override
    public boolean equalsTo(Object object) {
        return false;
    }
    
    @Override
    public String getHighMask() {
        return Tools.getString(highMask);
    }

    @Override
    public IRegisterData getHighReg() {
        return highReg;
    }

    @Override
    public String getHighShift() {
        return Tools.getString(highShift);
    }

    @Override
    public String getLowMask() {
        return Tools.getString(lowMask);
    }

    @Override
    public IRegisterData getLowReg() {
        return lowReg;
    }

    @Override
    public String getLowShift() {
        return Tools.getString(lowShift);
    }

    @Override
    public String getLength() {
        return Tools.getString(length);
    }

    @Override
    public void setHighMask(String highMask) {
        // The parameter is overwritten with its normalized form, so the change check and the
        // stored value both use the Tools.getHexString result; the other text setters follow the
        // same steps.
        highMask = Tools.getHexString(highMask);
        if (Tools.isChanged(this.highMask, highMask))
        {
            this.highMask = highMask;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setHighReg(IRegisterData highReg) {
        // Compared by reference, so passing a different object with equal content still counts as
        // a change and fires valueChanged.
        if (this.highReg != highReg)
        {
            this.highReg = highReg;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setHighShift(String highShift) {
        highShift = Tools.getHexString(highShift);
        if (Tools.isChanged(this.highShift, highShift))
        {
            this.highShift = highShift;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setLowMask(String lowMask) {
        lowMask = Tools.getHexString(lowMask);
        if (Tools.isChanged(this.lowMask, lowMask))
        {
            this.lowMask = lowMask;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setLowReg(IRegisterData lowReg) {
        if (this.lowReg != lowReg)
        {
            this.lowReg = lowReg;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setLowShift(String lowShift) {
        lowShift = Tools.getHexString(lowShift);
        if (Tools.isChanged(this.lowShift, lowShift))
        {
            this.lowShift = lowShift;
            this.valueChanged(this, null);
        }
    }

    @Override
    public void setLength(String length) {
        // Length goes through the same hex normalization as the masks and shifts.
        length = Tools.getHexString(length);
        if (Tools.isChanged(this.length, length))
        {
            this.length = length;
            this.valueChanged(this, null);
        }
    }
}
