/*
 * Holds one peripheral of a target description: its address attributes, type, an optional library
 * link and an ordered list of registers. Each register added gets a reference back to this
 * peripheral through RegisterDataImpl.setPeripheralRef and loses it on removal. Adding or removing
 * a register, or changing size or offset, reruns Validator's address check for every register once
 * the peripheral sits in a container. When a library is attached and the peripheral is not
 * editable, the library computes the offset from the stored offset.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;

class PeripheralDataImpl extends AddressableData implements PeripheralData
{
    private ArrayList<RegisterData> regList;
    private String type;
    private String addressType;
    /**
     * Set by registerChanged and never cleared in this class.
     */
    private boolean registerChanged;
    private PeripheralLibImpl refLibrary;

    PeripheralDataImpl()
    {
        super ();
        regList = new ArrayList<RegisterData> ();
        addressType=IDataConstants.DefauleAddressType;
        // A new peripheral starts editable, so the library offset applies only after
        // setEditable(false).
        setEditable(true);
        // Starts with a Name_Empty error under the "name" key.
        reportError("name", ErrorType.Name_Empty);
    }

    public RegisterData[] getRegisters()
    {
        return regList.toArray(new RegisterData[0]);
    }

    public void setRegisters(RegisterData[] registers)
    {
        boolean changed = false;

        // Every old register is detached before the list is cleared. A change is reported if there
        // were old or new registers, so replacing an empty list with null reports nothing.
        // Registers are not revalidated here.
        for (RegisterData d : regList)
        {
            setPeripheralRef(d, null);
            changed = true;
        }

        regList.clear();

        if (registers != null)
        {
            for (RegisterData d : registers)
            {
                regList.add(d);
                setPeripheralRef(d, this);
                changed = true;
            }
        }

        if (changed)
        {
            valueChanged(this, TargetDataType.Register);
        }
    }

    public void addRegister(RegisterData data)
    {
        // Linking, the change event and revalidation happen only when addOrUpdateElement returns
        // true.
        boolean b= addOrUpdateElement (regList, data);
        if(b)
        {
            setPeripheralRef(data, this);
            valueChanged(this, TargetDataType.Register);
            validateRegs();
        }
    }

    public void removeRegister(RegisterData data)
    {
        if (regList.remove(data))
        {
            setPeripheralRef(data, null);

            valueChanged(this, TargetDataType.Register);
            ((RegisterDataImpl)data).reportError("address", Validator.validateAddress(data, data.getOffset(), data.getSize()));
            validateRegs();
        }
    }
    
    private void setPeripheralRef (RegisterData data, PeripheralData ref)
    {
        // A register of another implementation fails the cast and stays without a back-reference.
        try
        {
            ((RegisterDataImpl)data).setPeripheralRef(ref);
        }
        catch (ClassCastException cce)
        {
            //should never get here
        }
    }

    public String getType()
    {
        return Tools.getString(type);
    }

    public void setType(String type)
    {
        // The argument is replaced by Tools.getResult over the allowed peripheral types and the
        // default before comparing.
        type = Tools.getResult(IDataConstants.Peripheral.TYPE, type, IDataConstants.Peripheral.DefaultType);

        if (Tools.isChanged(this.type, type))
        {
            this.type = type;
            valueChanged(this, null);
        }
    }

    public String getAddressType()
    {
        return Tools.getString(addressType);
    }

    public void setAddressType(String addressType)
    {
        addressType=Tools.getResult(IDataConstants.AddressType, addressType, IDataConstants.DefauleAddressType);

        if (Tools.isChanged(this.addressType, addressType))
        {
            this.addressType=addressType;
            valueChanged(this, null);
        }
    }

    @Override
    public void setSize(String size)
    {
        // The base class stores the size first, so validateRegs checks the registers against the
        // new size.
        super.setSize(size);

        validateRegs();
    }

    @Override
    public void setOffset(String offset)
    {
        super.setOffset(offset);
        validateRegs();
    }
    
    private void validateRegs()
    {
        
        // Without a container the check is skipped.
        if(getContainer()==null) 
            return;
        
        RegisterData regs[] = getRegisters ();
        for (RegisterData r : regs)
        {
            // Only RegisterDataImpl registers can hold an error report.
            if (r instanceof RegisterDataImpl)
            {
                RegisterDataImpl rImpl = (RegisterDataImpl)r;
                rImpl.reportError("address", Validator.validateAddress(rImpl, rImpl.getOffset(), rImpl.getSize()));
            }
        }
    }

    public String getOffset ()
    {
        // For a library peripheral that is not editable, the library converts the stored offset.
        // Otherwise the stored offset is returned.
        if(isLibrary()&&(!isEditable()))
        {
            return Tools.getHexString(refLibrary.getOffsetValue(super.getOffset()));
        }
        return super.getOffset();
    }

    @Override
    public long getOffsetValue()
    {
        if(isLibrary()&&(!isEditable()))
        {
            return refLibrary.getOffsetValue(super.getOffset());
        }
        return super.getOffsetValue();
    }
    
    public TargetDataType getDataType()
    {
        return TargetDataType.Peripheral;
    }

    /**
     * Compares offset, size, width, name, description, access, GUI name and address type by string
     * equality, and the power domain by identity. Type and registers are not compared.
     */
    public boolean equalsTo(Object obj)
    {
        if(obj==null)
        {
            return false;
        }
        if(obj==this)
        {
            return true;
        }
        if(!(obj instanceof PeripheralDataImpl))
        {
            return false;
        }
        
        PeripheralDataImpl md=(PeripheralDataImpl)obj;
        
        if(!md.getOffset().equals(getOffset()))
            return false;
        if(!md.getSize().equals(getSize()))
            return false;
        if(!md.getWidth().equals(getWidth()))
            return false;
        if(!md.getName().equals(getName()))
            return false;
        if(!md.getDescription().equals(getDescription()))
            return false;
        if(!md.getAccess().equals(getAccess()))
            return false;
        if(!md.getGUIName().equals(getGUIName()))
            return false;
        if(!md.getAddressType().equals(getAddressType()))
            return false;
        if(md.getRefPowerDomain()!=getRefPowerDomain())
            return false;
        return true;
    }

    public void setContainer(IDataContainer container)
    {
        super.setContainer(container);
    }

    void setLibrary(PeripheralLibImpl plib)
    {
        refLibrary=plib;
    }

    /**
     * Returns null when no library is attached.
     */
    public PeripheralLibImpl getLibrary()
    {
        return refLibrary;
    }

    public boolean isLibrary()
    {
        if(refLibrary!=null)
        {
            return true;
        }
        return false;
    }

    void registerChanged()
    {
        this.registerChanged=true;
    }

    public boolean isRegisterChanged()
    {
        return registerChanged;
    }
}
