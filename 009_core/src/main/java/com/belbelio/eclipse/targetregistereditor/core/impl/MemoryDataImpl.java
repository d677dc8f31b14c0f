/*
 * Holds one memory region of a target description: its address and access attributes, an optional
 * map rule, per-context parameters and an optional library link. Each setter compares the new
 * value with the stored one and calls valueChanged only when they differ. Some setters also rerun
 * Validator checks and report the result under a field key such as "base" or "address". The map
 * rule and this object keep references to each other through addMemoryRef and removeMemoryRef.
 * When setLibrary has attached a library and the object is not editable, the library computes the
 * offset from the stored offset.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.ParameterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

class MemoryDataImpl extends AddressableData implements MemoryData
{
    /**
     * Non-null means the region is remappable. setMapRule keeps the rule's own list of memory
     * references in step with this field.
     */
    private MapRuleData mapRuleData;
    private ParameterDataImpl paramData;
    private boolean bVolatile;
    private String shared;
    private String sharedId;
    private boolean no_sw_bkpts;
    private boolean internal;
    /**
     * Each valid flag turns true the first time its matching setter receives true and is not
     * cleared afterwards; the isSet methods report these flags.
     */
    private boolean validInternal=false;
    private boolean validNo_sw_bkpts=false;
    private boolean validVolatile=false;
    private String access_rule;
    private String wait_states;
    /**
     * Set only through setLibrary. A non-null value makes isLibrary true and routes both offset
     * getters through the library.
     */
    private MemoryLibImpl refLibrary;
    private String accessType;
    private String addressType;
    
    /**
     * null constructor
     */
    MemoryDataImpl ()
    {
        super ();
        
        // Created here with this object as host, so getParameters never returns null. It gets a
        // container only in setContainer.
        paramData=new ParameterDataImpl(this);
        
        addressType=IDataConstants.DefauleAddressType;
        // A fresh region has no name, so it starts with a Name_Empty error under the "name" key.
        reportError("name", ErrorType.Name_Empty);
    }
    
    
    public String getAddressType()
    {
        return Tools.getString(addressType);
    }

    public void setAddressType(String addressType)
    {
        // The argument is replaced by Tools.getResult over the allowed address types and the
        // default, and that result is what gets compared and stored.
        addressType=Tools.getResult(IDataConstants.AddressType, addressType, IDataConstants.DefauleAddressType);
        if (Tools.isChanged(this.addressType, addressType))
        {
            this.addressType=addressType;
            valueChanged(this, null);
        }
    }

    public String getAccess()
    {
        return Tools.getString(accessType);
    }

    public void setAccess(String access)
    {
        // "RAM" is the fallback handed to Tools.getResult together with the allowed memory types.
        String result = Tools.getResult(IDataConstants.Memory.TYPE, access, "RAM");

        if (Tools.isChanged(accessType, result))
        {
            accessType = result;
            valueChanged(this, null);
        }
        
        // Runs on every call, changed or not, over the container's data of this data type.
        Validator.validateAllDataAddress(getContainer(), getDataType());
    }

    public boolean isRemappable()
    {
        if (mapRuleData!=null)
        {
            return true;
        }
        return false;
    }

    public MapRuleData getMapRule()
    {
        return mapRuleData;
    }

    public void setMapRule(MapRuleData mapRule)
    {
        // The old rule drops its reference only when a different rule replaces it; setting the
        // same rule again leaves it linked.
        if((mapRuleData!=null)&&(mapRuleData!= mapRule))
        {
            removeMemoryRef(mapRuleData,this);
        }
        // The change is decided before the field is overwritten, so only a different rule fires a
        // MapRule change event.
        boolean changed=false;
        if(mapRuleData!= mapRule)
        {
            changed=true;
        }
        mapRuleData= mapRule;
        // Called even when the rule is unchanged; addMemoryRef skips a null rule.
        addMemoryRef(mapRuleData,this);
        
        if(changed)
        {
            valueChanged(this, TargetDataType.MapRule);
        }
        // Base and address are rechecked on every call, whether or not the rule changed.
        reportError("base", Validator.validateBase(getContainer(), this));
        reportError("address", Validator.validateAddress(this, this.getOffset(), this.getSize()));
    }

    /**
     * Only a MapRuleDataImpl can record the reference. With any other MapRuleData implementation
     * the cast fails, the exception is swallowed, and nothing is linked.
     */
    private void addMemoryRef(MapRuleData mapRule, MemoryData ref)
    {
        try
        {
            if(mapRule!=null)
            {
                ((MapRuleDataImpl)mapRule).addMemoryRef(ref);
            }
        }
        catch(ClassCastException exp)
        {
            // should never be here.
        }
    }

    private void removeMemoryRef(MapRuleData mapRule, MemoryData ref)
    {
        try
        {
            if(mapRule!=null)
            {
                ((MapRuleDataImpl)mapRule).removeMemoryRef(ref);
            }
        }
        catch(ClassCastException exp)
        {
            // should never be here.
        }
    }

    public ParameterData getParameters()
    {
        return paramData;
    }

    public String getWait_states()
    {
        return Tools.getString(wait_states);
    }

    public void setWait_states(String wait_states)
    {
        // The input is first converted with Tools.getHexString, so the converted form is what gets
        // compared and stored.
        wait_states=Tools.getHexString(wait_states);
        if(Tools.isChanged(this.wait_states, wait_states))
        {
            this.wait_states=wait_states;
            valueChanged(this,null);
        }
    }

	public String getSharedId() {
		// Returned as stored and can be null, unlike the getters that go through Tools.getString.
		return this.sharedId;
	}

	public void setSharedId(String sharedId) {
        if(Tools.isChanged(this.sharedId, sharedId))
        {
            this.sharedId=sharedId;
            valueChanged(this,null);
        }
	}

	public boolean isVolatile() {
		return this.bVolatile;
	}

    public void setVolatile(boolean isNeed)
    {
        if(bVolatile!=isNeed)
        {
            bVolatile = isNeed;
            valueChanged(this, null);
        }
        // validVolatile latches: once true has been passed it stays true even after a later
        // setVolatile(false).
        if(isNeed==true)
        {
            validVolatile=true;
       }
    }
    
    public boolean isSetVolatile()
    {
        return validVolatile;
    }

    public String getShared()
    {
        return this.shared;
    }
    
    public void setShared(String shared)
    {
        shared = Tools.getResult(IDataConstants.Memory.Shared, shared, IDataConstants.Memory.DefaultShared);

        if (Tools.isChanged(this.shared, shared))
        {
            this.shared = shared;
            valueChanged(this, null);
        }
    }

    public boolean isNo_sw_bkpts()
    {
        return this.no_sw_bkpts;
    }
    
    public void setNo_sw_bkpts(boolean isNeed)
    {
        if(no_sw_bkpts!=isNeed)
        {
            no_sw_bkpts = isNeed;
            valueChanged(this, null);
        }
        if(isNeed==true)
        {
            validNo_sw_bkpts=true;
        }
    }
    
    public boolean isSetNo_sw_bkpts()
    {
        return validNo_sw_bkpts;
    }
    
    public boolean isInternal()
    {
        return this.internal;
    }
    
    public void setInternal(boolean isNeed)
    {
        if(internal!=isNeed)
        {
            internal = isNeed;
            valueChanged(this, null);
        }
        if(isNeed==true)
        {
            this.validInternal=true;
        }
    }
    
    public boolean isSetInternal()
    {
        return validInternal;
    }

    public String getAccess_rule()
    {
        return this.access_rule;
    }

    public void setAccess_rule(String access_rule)
    {
        access_rule = Tools.getResult(IDataConstants.Memory.Access_rule, access_rule, IDataConstants.Memory.DefaultAccess_rule);

        if (Tools.isChanged(this.access_rule, access_rule))
        {
            this.access_rule = access_rule;
            valueChanged(this, null);
        }
    }

    @Override
    public String getOffset ()
    {
        // For a library region that is not editable, the stored offset goes to the library's
        // getOffsetValue and the result is turned back into a hex string. Otherwise the stored
        // offset is returned unchanged.
        if(isLibrary()&&(!isEditable()))
        {
            return Tools.getHexString(refLibrary.getOffsetValue(super.getOffset()));
        }
        return super.getOffset();
    }

    @Override
    public long getOffsetValue()
    {
        // Follows the same library rule as getOffset but returns the numeric value.
        if(isLibrary()&&(!isEditable()))
        {
            return refLibrary.getOffsetValue(super.getOffset());
        }
        return super.getOffsetValue();
    }
    
    public TargetDataType getDataType()
    {
        return TargetDataType.Memory;
    }

    /**
     * Compares offset, size, name, description, access, width and address type by string equality,
     * and power domain and map rule by identity. Volatile, shared, wait states, access rule and
     * parameters are not compared.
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
        if(!(obj instanceof MemoryDataImpl))
        {
            return false;
        }
        MemoryDataImpl md=(MemoryDataImpl)obj;
        
        if(!md.getOffset().equals(getOffset()))
            return false;
        if(!md.getSize().equals(getSize()))
            return false;
        if(!md.getName().equals(getName()))
            return false;
        if(!md.getDescription().equals(getDescription()))
            return false;
        if(!md.getAccess().equals(getAccess()))
            return false;
        if(!md.getWidth().equals(getWidth()))
            return false;
        if(!md.getAddressType().equals(getAddressType()))
            return false;
        if(md.getRefPowerDomain()!=getRefPowerDomain())
            return false;
        if(md.getMapRule()!=getMapRule())
            return false;
        
        return true;
    }

    /**
     * The same container goes to the parameters, so their changes are reported to it with this
     * region as host.
     */
    public void setContainer(IDataContainer container)
    {
        super.setContainer(container);
        
        try
        {
            paramData.setContainer(container);
        }
        catch(ClassCastException exp)
        {
            // should never be here.
        }
    }

    /**
     * Package-private. Attaching a library changes how getOffset and getOffsetValue compute their
     * result.
     */
    void setLibrary(MemoryLibImpl mlib)
    {
        refLibrary=mlib;
    }

    public boolean isLibrary()
    {
        if(refLibrary!=null)
        {
            return true;
        }
        return false;
    }
    
}
