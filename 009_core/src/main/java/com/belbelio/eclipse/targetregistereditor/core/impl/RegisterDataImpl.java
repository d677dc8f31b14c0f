/*
 * Models one register of a target description: its attribute strings, its ordered list of bit
 * fields and a link to its owning peripheral. Most setters pass input through Tools.getResult with
 * an allowed-value key and a default, store the result only when Tools.isChanged says it differs,
 * and then call valueChanged. valueChanged rechecks bit fields after size or access events raised
 * by this register, then hands the event to the superclass. Adding, removing or replacing bit
 * fields keeps each BitFieldDataImpl's back-reference to this register in step with the list, and
 * validation is skipped while the register has no container.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class RegisterDataImpl extends AddressableData implements RegisterData {
	private ArrayList<BitFieldData> bitList = new ArrayList<BitFieldData>();
	private PeripheralData peripheralRef;
	private String memory_type;
	private String type;
	private String sVolatile;
	private String access_size;
	private EnumerationData enumeration;
	private boolean bitfieldChanged;
	private String resetValue;
	private String resetMask;
	
	/**
	 * A new register starts with an empty-name error under the "name" key.
	 */
	RegisterDataImpl() {
		reportError("name", ErrorType.Name_Empty);
	}
	
	@Override
	public BitFieldData[] getBitFields() {
		// Returns a fresh array, so callers cannot reorder or resize bitList through it.
		return bitList.toArray(new BitFieldData[0]);
	}
	
	@Override
	public void setBitFields(BitFieldData[] bitFields) {
		// changed becomes true if the old list held any field, even when the new array holds the
		// same fields, because each old field is detached before any field is re-added.
		boolean changed = false;
		
		for(BitFieldData d : bitList) {
			removeRegisterRef(d, this);
			changed = true;
		}
		
		bitList.clear();
		
		if(bitFields != null) {
			for(BitFieldData bit : bitFields) {
				// Only fields for which addOrUpdateElement returns true get a back-reference and
				// set changed; a null array just leaves the list empty.
				if(addOrUpdateElement(bitList, bit)) {
					addRegisterRef(bit, this);
					changed = true;
				}			
			}
		}
		
		if(changed) {
			valueChanged(this, TargetDataType.BitField);
			validateAccess(null);
		}
		
		 // Runs even when nothing changed.
		 validateReister();
	}

	@Override
	public void addBitField(BitFieldData data) {
		// Null is ignored before any validation runs.
		if(data == null) return;
		
		// Duplicates are ignored, but the register is still validated below.
		if(!bitList.contains(data)) {
			bitList.add(data);
			addRegisterRef(data, this);
			valueChanged(this, TargetDataType.BitField);
			validateBitField();
			validateAccess(data);
		}
		
		validateReister();
	}
	
	@Override
	public void removeBitField(BitFieldData data) {
		// Unlike add, removal does nothing at all while the register has no container.
		if(getContainer() == null) return;
		
		if(bitList.remove(data)) {
			removeRegisterRef(data, this);
			valueChanged(this, TargetDataType.BitField);
		}
		
		validateReister();
	}

	private void addRegisterRef(BitFieldData data, RegisterData ref) {
		// A field that is not a BitFieldDataImpl stays in the list with no back-reference.
		try {
			((BitFieldDataImpl) data).addRegisterRef(ref);
		} catch (ClassCastException e) {
		}
	}
	
	private void removeRegisterRef(BitFieldData data, RegisterData ref) {
		try {
			((BitFieldDataImpl) data).removeRegisterRef(ref);
			// Runs once per detached field, so setBitFields validates once for each old field and
			// once more at the end.
			validateReister();
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public PeripheralData getRefPeripheral() {
		return peripheralRef;
	}
	
	@Override
	public void setPeripheralRef(PeripheralData peripheral) {
		peripheralRef = peripheral;
	}

	@Override
	public String getMemory_type() {
		return memory_type;
	}

	@Override
	public void setMemory_type(String memory_type) {
		// Steps shared by every attribute setter here: normalize, compare, store, then raise a
		// change event with no specific field.
		String result = Tools.getResult(
				 IDataConstants.Register.Memory_Type, 
				 memory_type,
				 IDataConstants.Register.Memory_Type_Default);
		if(Tools.isChanged(this.memory_type ,result)) {
			this.memory_type = result;
			valueChanged(this, null);
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		String result = Tools.getResult(
				 IDataConstants.Register.Type, 
				 type,
				 IDataConstants.Register.Type_Default);
		
		if(Tools.isChanged(this.type ,result)) {
			this.type = result;
			valueChanged(this, null);
		}
	}

	@Override
	public String getVolatile() {
		return sVolatile;
	}

	@Override
	public void setVolatile(String sVolatile) {
		String result = Tools.getResult(
				IDataConstants.Volatitle, 
				sVolatile,
				IDataConstants.Volatitle_Default);
		
		if(Tools.isChanged(this.sVolatile ,result)) {
			this.sVolatile = result;
			valueChanged(this, null);
		}
	}
	
	@Override
	public String getAccess_size() {
		// Unlike the other getters, this one passes the stored value through Tools.getString.
		return Tools.getString(access_size);
	}

	@Override
	public void setAccess_size(String access_size) {
		String result = Tools.getResult(
				IDataConstants.ACCESS_SIZE, 
				access_size,
				IDataConstants.DefaultAccessSize);
		
		if(Tools.isChanged(this.access_size, result)) {
			this.access_size = result;
			valueChanged(this, null);
		}
	}

	@Override
	protected void valueChanged(TargetData data, Object field) {
		// Only events raised by this register trigger local rechecks; every event still reaches
		// the superclass.
		if(data == this) {
			if(field == DataField.Size) {
				// After a size change, each bit field's low and high bits are checked again.
				validateBitField();
				validateReister();
			} else if(field == DataField.Access) {
				validateAccess(null);
				validateReister();
			}
		}
		
		super.valueChanged(data, field);
	}
	
	@Override
	public EnumerationData getEnumeration() {
		return enumeration;
	}
	
	@Override
	public void setEnumeration(EnumerationData enumeration) {
		// Compared by identity, so an equal but distinct enumeration still replaces the stored
		// one.
		if(this.enumeration != enumeration) {
			this.enumeration = enumeration;
			valueChanged(this, null);
		}
	}
	
	
	private void validateReister() {
		if(getContainer() == null) return;
		
		// The result is stored under the "BitField" key and replaces any earlier error there.
		reportError("BitField", Validator.validateChildOfRegister(this));
	}
	
	private void validateBitField() {
		if(getContainer() == null) return;
		
		BitFieldData[] bits = getBitFields();
		for(BitFieldData b : bits) {
			if(b instanceof BitFieldDataImpl) {
				BitFieldDataImpl bImpl = (BitFieldDataImpl)b;
				bImpl.reportError("address", Validator.validateAddress(bImpl, bImpl.getLowBit(), bImpl.getHighBit()));
			}
		}
	}

	private void validateAccess(BitFieldData data) {
		if(getContainer() == null) return;
		
		Validator.validateAccess(this, data);
	}
	
	@Override
	public TargetDataType getDataType() {
		return TargetDataType.Register;
	}
	
	@Override
	public boolean equalsTo(Object o) {
		if(o == null) return false;
		if(o == this) return true;
		
		if(!(o instanceof RegisterDataImpl)) {
			return false;
		}
		
		RegisterDataImpl data = (RegisterDataImpl)o;
		
		// Compares offset, size, names, description, access and access size; bit fields, types,
		// enumeration and reset values are not compared.
		if(!data.getOffset().equals(getOffset())) return false;
		if(!data.getSize().equals(getSize())) return false;
		if(!data.getName().equals(getName())) return false;
		if(!data.getGUIName().equals(getGUIName())) return false;
		if(!data.getDescription().equals(getDescription())) return false;
		if(!data.getAccess().equals(getAccess())) return false;
		if(!data.getAccess_size().equals(getAccess_size())) return false;

		return true;
	}

	void sortBitfieldList(Comparator<TargetData> comparator) {
		Collections.sort(bitList, comparator);
	}

	void bitfieldChanged() {
		// The flag is only ever set here, never cleared; the peripheral is notified as well.
		bitfieldChanged = true;
		
		if(peripheralRef != null) {
			((PeripheralDataImpl)peripheralRef).registerChanged();
		}
	}

	@Override
	public boolean isBitfieldChanged() {
		return bitfieldChanged;
	}

	@Override
	public void setResetValue(String resetValue) {
		// Reset value and mask are stored as given, with no normalization or change event.
		this.resetValue = resetValue;
	}

	@Override
	public String getResetValue() {
		return this.resetValue;
	}

	@Override
	public void setResetMask(String resetMask) {
		this.resetMask = resetMask;
	}

	@Override
	public String getResetMask() {
		return this.resetMask;
	}
}
