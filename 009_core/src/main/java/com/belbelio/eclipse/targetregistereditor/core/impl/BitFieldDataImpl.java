/*
 * Holds one bit field of a register: its low and high bit positions, access, volatile and signed
 * settings, an optional enumeration, and the registers that refer to it. Each setter stores a
 * normalized value and fires valueChanged only when the value really differs, then re-runs
 * validation. Changing a bit range also re-validates the ranges of the sibling bit fields in every
 * referring register, followed by each register's child check, so registers must already be linked
 * through addRegisterRef for that to reach them. Enumeration links are kept in both directions
 * through the enumeration's own add and remove methods.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;

class BitFieldDataImpl extends NamableData implements BitFieldData {
    
    private String lowBit;
    private String highBit;
    private String access;
    /**
     * The enumeration assigned to this field, or null when none is set.
     */
    private EnumerationData em;   
    /**
     * Registers that contain this field; addRegisterRef keeps each entry unique by equals, and
     * each add or remove fires valueChanged.
     */
    private ArrayList<RegisterData> regList;
    private boolean signed;
    private String sVolatile;
    /**
     * Becomes true the first time setSigned(true) is called and is never cleared by
     * setSigned(false), so isSetSigned tells whether signed was ever requested rather than its
     * current value.
     */
    private boolean validSigned = false;
    
    BitFieldDataImpl()
    {
        regList = new ArrayList<RegisterData>();
        // A new field has no name yet, so it starts with the empty-name error reported until a
        // name is set.
        reportError("name",ErrorType.Name_Empty);
    }
    
    public String getLowBit() {
        return Tools.getString(lowBit);
    }

    public void setLowBit(String lowBit) {
        // The input is normalized before the change check, so "0x1F" and "31" both become "31"
        // before they are compared.
        lowBit = getValue(lowBit);
        if (Tools.isChanged(this.lowBit, lowBit))
        {
            this.lowBit = lowBit;
            valueChanged(this, DataField.Offset);
        }
        // Validation runs even when nothing changed, so the error state is refreshed on every
        // call.
        reportError("address",Validator.validateAddress(this, lowBit, highBit));
        
        //Trigger validation on registers
        RegisterData[] regs = getRefRegisters();
        for (RegisterData r: regs)
        {
            BitFieldData[] bits = r.getBitFields();
            for (BitFieldData b: bits)
            {
                // Siblings are matched by name, so this field and any sibling sharing its name are
                // skipped; the cast means every bit field in a register must be a
                // BitFieldDataImpl.
                if (!b.getName().equals(getName()))
                {
                    BitFieldDataImpl bImpl = (BitFieldDataImpl)b;
                    bImpl.reportError("address",Validator.validateAddress(bImpl, bImpl.getLowBit(), bImpl.getHighBit()));
                }
            }
        }
        validateRefRegisters(regs);
    }

    public String getHighBit() {
        return Tools.getString(highBit);
    }

    @Override
    public void setName(String name) {
        super.setName(name); 
        // After a rename each referring register re-runs its child validation.
        validateRefRegisters(getRefRegisters());
    }

    public void setHighBit(String highBit) {
        highBit = getValue(highBit);
        if (Tools.isChanged(this.highBit, highBit))
        {
            this.highBit = highBit;
            // The high bit is reported as the Size field, just as the low bit is reported as
            // Offset.
            valueChanged(this, DataField.Size);
        }
        this.highBit = highBit;
        reportError("address",Validator.validateAddress(this, lowBit, highBit));
        
        //Trigger validation on registers
        RegisterData[] regs = getRefRegisters();
        for (RegisterData r: regs)
        {
            BitFieldData[] bits = r.getBitFields();
            for (BitFieldData b: bits)
            {
                if (!b.getName().equals(getName()))
                {
                    BitFieldDataImpl bImpl = (BitFieldDataImpl)b;
                    bImpl.reportError("address",Validator.validateAddress(bImpl, bImpl.getLowBit(), bImpl.getHighBit()));
                }
            }
        }
        validateRefRegisters(regs);
    }

    /**
     * Turns a decimal or hex bit value into plain decimal text, returning the input unchanged when
     * it cannot be read. Examples: "12" gives "12"; "0x1F" gives "31"; "1F" fails Long.decode and
     * is retried as "0x1F", giving "31"; "-3" comes back as "-3"; "zz" fails both tries and comes
     * back as "zz". A null input fails both parses as well and is returned as null.
     */
    private String getValue(String bit)
    {
        long l = 0;
        try {
             // Pure digit strings go through parseLong, so a leading zero such as "010" reads as
             // decimal 10, where Long.decode would read it as octal 8.
             l = bit.matches("[+-]?\\d+") ? Long.parseLong(bit) : Long.decode(bit);
            if (l < 0)
                return bit;
        }catch(Exception e) {
            try {
                //Verify hex string.
                l =  Long.decode("0x"+bit);
            }catch(Exception e1) {
                return bit;
            }
        }
        
        return String.valueOf(l);
    }
    /**
     * Trigger validation on registers
     */
    private void validateRefRegisters(RegisterData[] registers)
    {
        for (RegisterData r: registers)
        {
            RegisterDataImpl reg = (RegisterDataImpl)r;
            // Casts to RegisterDataImpl to reach reportError, so every register linked to this
            // field must be that class.
            reg.reportError("BitField", Validator.validateChildOfRegister(reg));
        }
    }
    
    public String getAccess() {
        return Tools.getString(access);
    }
   

    public void setAccess(String access) {
       // The change check uses the value produced by Tools.getResult from IDataConstants.ACCESS
       // and the default, not the raw input.
       String result = Tools.getResult(IDataConstants.ACCESS, access, IDataConstants.DefaultAccess);
        if (Tools.isChanged(this.access, result))
        {
            this.access = result;
            valueChanged(this,null);
        }   
        
      //Trigger validation on registers
        RegisterData[] regs = getRefRegisters();
        for (RegisterData r: regs)
        {
            // Each referring register checks its own access against this field's new access.
            Validator.validateAccess(r, this);
        }
        validateRefRegisters(regs);
    }
    
    public EnumerationData getEnumeration() {
       return em;
    }

    public void setEnumeration(EnumerationData emData) {
        // Compares by identity; on a change the old enumeration drops its back reference before
        // the new one gets it, and a null new value just clears the link while still firing
        // valueChanged.
        if (em != emData)
        {
            if (em != null)
                removeBitFieldRef(em, this);
            em = emData;
            addBitFieldRef(em, this);
            valueChanged(this, TargetDataType.Enum);
        }
    }
    
    private void addBitFieldRef(EnumerationData data, BitFieldData ref)
    { 
        if (data != null)
        {
            // An enumeration of another class cannot hold back references, so the cast failure is
            // ignored and only the forward link is kept.
            try {
                ((EnumerationDataImpl)data).addBitFieldRef(ref);
            }catch(ClassCastException e){}
        }
    }
    
    private void removeBitFieldRef(EnumerationData data, BitFieldData ref)
    {
        try {
            ((EnumerationDataImpl)data).removeBitFieldRef(ref);
        }catch(ClassCastException e){}
    }

    public void addRegisterRef(RegisterData data) {
       if (!regList.contains(data))
       {
           regList.add(data);
           valueChanged(this, null);
       }
    }

    public void removeRegisterRef(RegisterData data) {
        if (regList.remove(data))
        {
            valueChanged(this, null);
        }
    }
    
    public RegisterData[] getRefRegisters() {
       // Returns a new array, so a caller's loop over it is not affected when registers are added
       // or removed later.
       return regList.toArray(new RegisterData[0]);
    }
  
    public boolean isSigned() {
        return signed;
    }
   
    public void setSigned(boolean signed) {
        if (this.signed != signed)
        {
            this.signed = signed;
            valueChanged(this,null);
        }
        if (signed)
            validSigned = true;
    }
    
    public boolean isSetSigned() {
        return validSigned;
    }
    
    public String getVolatile() {
        return Tools.getString(sVolatile);
    }
   
    public void setVolatile(String sVolatile) {
        String result = Tools.getResult(IDataConstants.Volatitle, sVolatile, IDataConstants.Volatitle_Default);
        if (Tools.isChanged(this.sVolatile, result))
        {
            this.sVolatile = result;
            valueChanged(this,null);
        }
    }
    
    public TargetDataType getDataType() {
        return TargetDataType.BitField;
    }
    
    /**
     * Compares low bit, high bit, name, description and access only; signed, volatile, enumeration
     * and register links do not affect the result.
     */
    public boolean equalsTo(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        
        if (!(o instanceof BitFieldDataImpl))
            return false;
        
        BitFieldDataImpl data = (BitFieldDataImpl)o;
        if (!data.getLowBit().equals(getLowBit()))
            return false;
        
        if (!data.getHighBit().equals(getHighBit()))
            return false;
        
        if (!data.getName().equals(getName()))
            return false;
        
        if (!data.getDescription().equals(getDescription()))
            return false;
        
        if (!data.getAccess().equals(getAccess()))
            return false;
            
        return true;
    }

    
}
