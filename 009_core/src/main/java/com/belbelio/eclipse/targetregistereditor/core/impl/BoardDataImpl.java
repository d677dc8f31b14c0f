/*
 * Holds one board's memories, peripherals, registers, bitfields, enumerations, map rules,
 * concatenated registers and power domains in per-type lists, and indexes all of them by data type
 * in one map so the generic add, insert, lookup and sort methods can dispatch by type. Most typed
 * add methods go through the base class's addOrUpdateElement, then append the element to an
 * attached C header, then fire valueChanged. Remove methods unhook cross-references such as
 * relative-to links, map rules, power domains and bitfields before notifying. A board may inherit
 * another board's memories and may attach peripheral and memory libraries; getAllMemory and
 * getAllPeripherals merge these in and flag them not editable. Child changes arrive through
 * dataChanged, which re-applies relative links on dependents across this board and every board
 * inheriting from it.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.CPUInfo;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.LibraryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryLib;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralLib;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

class BoardDataImpl extends TargetDataImpl implements IDataContainer, BoardData {

	/**
	 * Count limits checked only by hasWarning, and only in BCD validation mode; a list longer than
	 * its limit raises a warning.
	 */
	private static final int MAX_MEMORY = 256;
	private static final int MAX_PERIPHERAL = 256;
	private static final int MAX_ENUMERATION = 32000;

	/**
	 * Always one of IDataConstants.SupportOptions or the default, because the setter normalizes
	 * its input through Tools.getResult.
	 */
	private String trustZone = IDataConstants.DefauleSupportOption;
	private String powerDomainSupport = IDataConstants.DefauleSupportOption;

    /**
     * Parent board whose memories getAllMemory merges in; setInheritsBoard refuses any value that
     * would close a loop in the chain.
     */
    private BoardData inheritsBoard;
	/**
	 * Each text field is a LangString tagged with the language current at creation; its setter
	 * replaces the whole LangString using the language current at that moment.
	 */
	private LangString category =  new LangString(currentLang,"");
	private LangString name =  new LangString(currentLang,"");
	private LangString description =  new LangString(currentLang,"");
	private String endianess = IDataConstants.defaultEndianess;
	private String type = IDataConstants.Default_BoardType;
	
	private String sw_bkpts;
	private String conMode;
	private String disMode;

	private File externalFile;

	private ArrayList<String> langList = new ArrayList<String>();

	/**
	 * Values are the same list objects as the typed fields below, so generic access through
	 * getDataList sees exactly what the typed methods change; the lists must not be reassigned
	 * after the constructor or the map goes stale.
	 */
	private HashMap<TargetDataType,ArrayList<? extends TargetData>> map;

	private ArrayList<MemoryData> memoryList;
	private ArrayList<PeripheralData> peripheralList;
	private ArrayList<RegisterData> registerList;
	private ArrayList<BitFieldData> bitfieldList;
	private ArrayList<EnumerationData> enumerationList;
	private ArrayList<MapRuleData> mapruleList;
	private ArrayList<ConcatRegData> concatRegList;
	private ArrayList<PowerDomain> powerDomainList;
	/**
	 * The library lists are not in the type map, so the generic add, remove, lookup and sort
	 * methods never reach them; only the getAll and library methods do.
	 */
	private ArrayList<PeripheralLibImpl> perLibList = new ArrayList<PeripheralLibImpl>();
	private ArrayList<MemoryLibImpl> memLibList = new ArrayList<MemoryLibImpl>();
	private ArrayList<GroupView> grpViewList=new ArrayList<GroupView>();

	private CPUInfoImpl cpuInfo;
	private ARMConfigImpl armConfig;
	private AppLoad appLoad;
	private CrossTrigger crossTrig;
	private Monitor monitor;	
	private RTOSConfig rtosConfig;
	private String vendorName;
	private String vendorID;

	
	@Override
	public String getSVDVendorName(String svdVendor) {
		return null;
	}	

	/**
	 * Creates every typed list and registers it in the type map, so getDataList returns a non-null
	 * list for each of these eight types.
	 */
	BoardDataImpl(){
		memoryList= new ArrayList<MemoryData>();
		peripheralList = new ArrayList<PeripheralData>();
		registerList = new ArrayList<RegisterData>();
		bitfieldList = new ArrayList<BitFieldData>();
		enumerationList = new ArrayList<EnumerationData>();
		mapruleList = new ArrayList<MapRuleData>();
		concatRegList = new ArrayList<ConcatRegData>();
		powerDomainList = new ArrayList<PowerDomain>();

		map = new HashMap<TargetDataType,ArrayList<? extends TargetData>>();
		map.put(TargetDataType.Memory, memoryList);
		map.put(TargetDataType.Peripheral, peripheralList);
		map.put(TargetDataType.Register, registerList);
		map.put(TargetDataType.BitField, bitfieldList);
		map.put(TargetDataType.Enum, enumerationList);
		map.put(TargetDataType.MapRule, mapruleList);
		map.put(TargetDataType.Concat_Register, concatRegList);
		map.put(TargetDataType.PowerDomain, powerDomainList);

		// A new board starts with an empty name, so the Name_Empty error is recorded under the
		// "name" key until setName validates a real name.
		reportError("name", ErrorType.Name_Empty);
	}

	@Override
	public String getTrustZone() {
		return Tools.getString(trustZone);
	}

	@Override
	public void setTrustZone(String trustZone) {
		// Notification fires only when the normalized value differs from the stored one, so
		// repeated calls with the same option stay silent.
		String result = Tools.getResult(IDataConstants.SupportOptions, trustZone, IDataConstants.DefauleSupportOption);
		if (Tools.isChanged(this.trustZone, result)) {
			this.trustZone = result;
			super.valueChanged(this, null);
		}
	}

	@Override
	public void setSVDVendorName(String vendor) {
		this.vendorName = vendor;
	}
	
	@Override
	public String getSVDVendorID() {
		return vendorID;
	}

	@Override
	public void setSVDVendorID(String svdVendorID) {
		this.vendorID = svdVendorID;
	}
	
	@Override
	public String getGUIName() {
		return Tools.getString(null);
	}

	@Override
	public BoardData getInheritsBoard() {
		return inheritsBoard;
	}

	@Override
	public void setInheritsBoard(BoardData board) throws Exception {

		// Walks up from the proposed parent; if this board turns up anywhere in that chain,
		// accepting it would form a loop. Example: A inherits B, and then B.setInheritsBoard(A)
		// starts at A's parent B, which is this, and throws.
		if (board != null) {
			BoardData pInherits = board.getInheritsBoard();
			while(pInherits != null) {
				if (pInherits == this) {
					throw new Exception("inherits loop chain detected!");
				}
				pInherits = pInherits.getInheritsBoard();
			}
		}
		boolean changed = false;
		if (inheritsBoard!=board){
			changed = true;
			// On a parent change, any memory, peripheral or register in this board or in a board
			// inheriting from it loses its relative-to link if that link points at a memory of the
			// old parent, including memories the old parent inherits, because those memories are
			// no longer reachable.
			if (inheritsBoard!=null){
				MemoryData[] mems = inheritsBoard.getAllMemory();
				BoardData[] bds = getBoardAssociation();
				for(BoardData bd : bds){
					for(MemoryData data : bd.getMemory()){
						deleteRelatives(mems,data);
					}
					for(PeripheralData data : bd.getPeripherals()){
						deleteRelatives(mems,data);
					}
					for(RegisterData data : bd.getRegisters()){
						deleteRelatives(mems,data);
					}	
				}
			}
		}
		// Passing this board itself clears inheritance instead of storing a self-reference.
		if (board==this){
			inheritsBoard = null;
		} else {
			inheritsBoard = board;
		}

		// Fires with DataField.Inherit only when the reference actually changed.
		if (changed)
			super.valueChanged(this, DataField.Inherit);
	}

	


	@Override
	public void setCategory(String category) {
		LangString ls = new LangString(currentLang, category);
		if (Tools.isChanged(this.category, ls)){
			this.category = ls;			
			super.valueChanged(this, null);
		}
		
		// The field is reassigned even when isChanged reports no change, so the stored language
		// tag follows currentLang; only the notification depends on the change test.
		this.category = ls;
	}

	@Override
	public String getCategory() {
		String val = Tools.getLangString(category);
		// A blank stored category is reported as "Default"; for example "  " trims to length 0 and
		// yields "Default".
		return (val.trim().length()>0) ? val : "Default";
	}

	@Override
	public String getCategoryLanguage() {		
		return Tools.getLangStringLanguage(category);
	}

	@Override
	public void setName(String name) {
		LangString ls = new LangString(currentLang, name);
		if (Tools.isChanged(this.name, ls)){
			// Validation runs on the raw new string before it is stored, and its result is
			// reported under the same "name" key the constructor used.
			reportError("name", Validator.validateName(this,name));
			this.name = ls;
			super.valueChanged(this, DataField.Name);
		}
		this.name = ls;
	}

	@Override
	public String getName() {		
		return Tools.getLangString(name);
	}

	@Override
	public String getNameLanguage() {
		return Tools.getLangStringLanguage(name);
	}

	@Override
	public void setDescription(String description) {
		LangString ls = new LangString(currentLang, description);
		if (Tools.isChanged(this.description, ls)){			
			this.description = ls;			
			super.valueChanged(this, null);
		}		
		this.description = ls;
	}

	@Override
	public String getDescription() {		
		return Tools.getLangString(description);
	}

	@Override
	public String getDescriptionLanguage() {		
		return Tools.getLangStringLanguage(description);
	}

	@Override
	public String getEndianess() {
		return Tools.getString(endianess);
	}

	@Override
	public void setEndianess(String endianess) {
		// Input outside IDataConstants.Endianess is replaced by the default endianess before
		// comparison, as with the other option setters.
		String result = Tools.getResult(IDataConstants.Endianess, endianess, IDataConstants.defaultEndianess);
		if (Tools.isChanged(this.endianess, result)){
			this.endianess = result;
			super.valueChanged(this, null);
		}
	}

	@Override
	public String getType() {
		return Tools.getString(type);
	}

	@Override
	public void setType(String type) {
		String result = Tools.getResult(IDataConstants.BoardType, type, IDataConstants.Default_BoardType);
		if (Tools.isChanged(this.type, result)){
			this.type = result;
			super.valueChanged(this, null);
		}
	}

	@Override
	public String getSw_bkpts() {
		return Tools.getString(sw_bkpts);
	}

	@Override
	public void setSw_bkpts(String sw_bkpts) {
		if (Tools.isChanged(this.sw_bkpts,sw_bkpts)){
			this.sw_bkpts = sw_bkpts;
			super.valueChanged(this, null);
		}
	}

	/**
	 * addOrUpdateElement returns true only when the list changed; only then is the element written
	 * to the external header and the notification sent with its data type.
	 */
	@Override
	public boolean addMemory(MemoryData data) {
		boolean b = super.addOrUpdateElement(memoryList, data, this);
		if (b) {
			dataAboutToAdd(data);			
			super.valueChanged(this, data.getDataType());
		}
		return b;
	}

	@Override
	public void removeMemory(MemoryData data) {
		// Collects every item in this board and in boards inheriting from it whose relative-to
		// link points at this memory, so that those links can be cleared once the memory is gone.
		TargetData[] tds = getIMemoryDataAssociation(data);
		boolean removed = super.removeElement(memoryList, data);
		if (removed){
			// Drops the back-references held by the memory's map rule and power domain, so that
			// neither keeps pointing at a removed memory.
			MapRuleData d = data.getMapRule();
			if (d!=null)
				d.removeMemoryRef(data);

			if (tds!=null){

				for(TargetData td : tds){
					if (td instanceof IMemoryData){
						((IMemoryData)td).setRelativeToData(null);
					}
				}
			}

			PowerDomain pd = data.getRefPowerDomain();
			if (pd!=null){
				pd.removeRefData(data);
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public MemoryData[] getMemory() {
		// Own memories are flagged editable here because an inheriting board's getAllMemory flags
		// them not editable; the flag lives on the shared objects and reflects whichever view last
		// touched them.
		for(MemoryData m : memoryList)
			setEditable(m, true);
		return memoryList.toArray(new MemoryData[0]);
	}

	@Override
	public MemoryData[] getAllMemory() {
		// Builds the list in order: own memories, then the parent's full list (recursively
		// including its parents), then library memories. The equals-based contains keeps the first
		// occurrence of any duplicate.
		ArrayList<MemoryData> list = new ArrayList<MemoryData>();
		for(MemoryData m : memoryList){
			setEditable(m, true);
			list.add(m);
		}
		if (inheritsBoard!=null){			
			MemoryData[] mems = inheritsBoard.getAllMemory();
			for(MemoryData m : mems){
				setEditable(m, false);
				if (!list.contains(m)){	
					list.add(m);
				}
			}
		}

		// Library memories are flagged not editable and told which library they came from.
		for(MemoryLib lib : memLibList)
		{
			for(MemoryData data : lib.getMemorys()){
				setEditable(data, false);
				((MemoryDataImpl)data).setLibrary((MemoryLibImpl)lib);
				if (!list.contains(data))
					list.add(data);
			}
		}

		return list.toArray(new MemoryData[0]);
	}


	/**
	 * Items that are not TargetDataImpl are left unchanged; the ClassCastException is swallowed.
	 */
	private void setEditable(TargetData data, boolean b) {
		try{
			((TargetDataImpl)data).setEditable(b);
		}catch(ClassCastException e){

		}
	}

	@Override
	public boolean addMapRule(MapRuleData data) {
		// Unlike memories, peripherals and registers, map rules are not written to the external
		// header.
		boolean b = super.addOrUpdateElement(mapruleList, data, this);
		if (b) {			
			super.valueChanged(this, data.getDataType());

		}
		return b;
	}

	@Override
	public MapRuleData[] getMapRules() {		
		return mapruleList.toArray(new MapRuleData[0]);
	}

	@Override
	public void removeMapRule(MapRuleData data) {
		boolean removed = super.removeElement(mapruleList, data);
		if (removed){
			// Unhooks the rule from its register and from every memory it points at, so that no
			// memory keeps a stale map rule.
			data.setRegister(null);
			MemoryData[] ds = data.getRefMemory();
			if (ds!=null){
				for(MemoryData m : ds)
					m.setMapRule(null);
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public boolean addPeripheral(PeripheralData data) {
		boolean b = super.addOrUpdateElement(peripheralList, data, this);
		if (b) {
			dataAboutToAdd(data);
			super.valueChanged(this, data.getDataType());
		}
		return b;
	}

	@Override
	public void removePeripheral(PeripheralData data) {
		// Dependents are gathered in the same way as in removeMemory, because a peripheral can
		// also be the relative-to target of memories, peripherals and registers.
		TargetData[] tds = getIMemoryDataAssociation(data);
		boolean removed = super.removeElement(peripheralList, data);
		if (removed){
			if (tds!=null){
				for(TargetData td : tds){
					if (td instanceof IMemoryData){
						((IMemoryData)td).setRelativeToData(null);
					}
				}
			}
			data.setRelativeToData(null);
			// Each register is detached from the peripheral. Its relative-to link is cleared only
			// if it pointed at this peripheral, and the registers stay in this board's register
			// list.
			RegisterData[] rs = data.getRegisters();
			if (rs!=null){
				for(RegisterData r : rs){
					data.removeRegister(r);
					if (r.getRelativeToData()==data)
						r.setRelativeToData(null);
				}
			}
			PowerDomain pd = data.getRefPowerDomain();
			if (pd!=null){
				pd.removeRefData(data);
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public PeripheralData[] getAllPeripherals() {
		// Peripherals come only from this board and its libraries; unlike getAllMemory, nothing is
		// taken from the inherited board.
		ArrayList<PeripheralData> list = new ArrayList<PeripheralData>();
		for(PeripheralData p : peripheralList){
			setEditable(p, true);
			list.add(p);
		}

		for(PeripheralLib lib : perLibList)
		{
			for(PeripheralData data : lib.getPeripherals(lib)){
				setEditable(data, false);
				((PeripheralDataImpl)data).setLibrary((PeripheralLibImpl)lib);
				if (!list.contains(data))
					list.add(data);				
			}
		}

		return list.toArray(new PeripheralData[0]);
	}

	@Override
	public PeripheralData[] getPeripherals() {		
		for(PeripheralData p : peripheralList)
			setEditable(p, true);
		return peripheralList.toArray(new PeripheralData[0]);
	}

	@Override
	public boolean addRegister(RegisterData data) {
		boolean b = super.addOrUpdateElement(registerList, data, this);
		if (b) {
			dataAboutToAdd(data);
			super.valueChanged(this, data.getDataType());
		}
		return b;
	}

	@Override
	public void removeRegister(RegisterData data) {
		boolean removed = super.removeElement(registerList, data);
		if (removed){
			// Detaches the register from its peripheral first, then handles the bitfields it
			// owned.
			PeripheralData d = data.getRefPeripheral();
			if (d!=null){
				d.removeRegister(data);
			}
			BitFieldData[] bits = data.getBitFields();
			if (bits!=null && bits.length>0){
				for(BitFieldData b : bits){
					RegisterData[] regs = b.getRefRegisters();
					// The condition admits exactly one referencing register. A bitfield referenced
					// only by one register is removed from the board entirely, while one shared by
					// two registers (length 2) is kept.
					if (regs!=null && regs.length<=1 && regs.length!=0){
						if (regs.length==1){
							removeBitField(b);
						}
					}
				}
			}
			data.setBitFields(null);
			for(MapRuleData m : mapruleList){
				if (m.getRegister()==data)
					m.setRegister(null);
			}
			// Matching concatenated registers are collected into a separate list first, because
			// removeConcatReg changes concatRegList and removing while iterating it would throw
			// ConcurrentModificationException.
			ArrayList<ConcatRegData> conRegs = new ArrayList<ConcatRegData>();
			for(ConcatRegData conReg : concatRegList){
				if (conReg.getHighReg()==data || conReg.getLowReg()==data){
					conRegs.add(conReg);
				}
			}
			for(ConcatRegData conReg : conRegs){
				removeConcatReg(conReg);
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public RegisterData[] getRegisters() {
		return registerList.toArray(new RegisterData[0]);
	}

	@Override
	public boolean addBitField(BitFieldData data) {
		// Unlike the other add methods, this appends directly: there is no update-or-add check, no
		// header write and no change notification, so the same bitfield can be listed twice.
		if (data==null) return false;		
		setContainer(data, this);
		return bitfieldList.add(data);
	}

	@Override
	public void removeBitField(BitFieldData data) {
		boolean removed = super.removeElement(bitfieldList, data);
		if (removed){
			// Clears the bitfield's enumeration and removes it from every register that references
			// it, so registers do not keep a removed bitfield.
			data.setEnumeration(null);			
			RegisterData[] ds = data.getRefRegisters();
			if (ds!=null){
				for(RegisterData d : ds)
					d.removeBitField(data);
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public BitFieldData[] getBitFields() {
		return bitfieldList.toArray(new BitFieldData[0]);
	}

	@Override
	public boolean addEnumeration(EnumerationData data) {
		boolean b = super.addOrUpdateElement(enumerationList, data, this);
		if (b) {
			super.valueChanged(this, data.getDataType());
		}
		return b;
	}


	@Override
	public void removeEnumeration(EnumerationData data) {
		boolean removed = super.removeElement(enumerationList, data);
		if (removed){
			// Every bitfield that used this enumeration has it cleared, so none points at a
			// removed enumeration.
			for(BitFieldData b : bitfieldList){
				if (b.getEnumeration()==data){
					b.setEnumeration(null);
				}
			}
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public EnumerationData[] getEnumerations() {
		return enumerationList.toArray(new EnumerationData[0]);
	}

	@Override
	public TargetDataType getDataType() {		
		return TargetDataType.Board;
	}

	@Override
	public CPUInfo getCPUInfo() {
		// Created on first access and owned by this board; later calls return the same instance,
		// as with the other lazily built sections below.
		if (cpuInfo==null)
			cpuInfo = new CPUInfoImpl(this);
		return cpuInfo;
	}

	@Override
	public ARMConfig getARMConfig() {
		if (armConfig==null)
			armConfig = new ARMConfigImpl(this);
		return armConfig;
	}

	@Override
	public AppLoad getAppLoad() {
		if (appLoad==null)
			appLoad = new AppLoadImpl(this);
		return appLoad;
	}	

	@Override
	public void addConcatReg(ConcatRegData concatReg) {
		boolean b = super.addOrUpdateElement(concatRegList, concatReg, this);
		if (b) {			
			super.valueChanged(this, concatReg.getDataType());
		}
	}

	@Override
	public ConcatRegData[] getConcatReg() {
		return concatRegList.toArray(new ConcatRegData[0]);
	}

	@Override
	public void removeConcatReg(ConcatRegData data) {
		boolean removed = super.removeElement(concatRegList, data);
		if (removed){			
			super.valueChanged(this, data.getDataType());
		}
	}

	@Override
	public void addPowerDomain(PowerDomain powerDomain) {
		boolean b = super.addOrUpdateElement(powerDomainList, powerDomain, this);
		if (b) {			
			super.valueChanged(this, powerDomain.getDataType());
		}

	}

	@Override
	public PowerDomain[] getPowerDomain() {		
		return powerDomainList.toArray(new PowerDomain[0]);
	}

	@Override
	public void removePowerDomain(PowerDomain powerDomain) {
		boolean removed = super.removeElement(powerDomainList, powerDomain);
		if(removed){
			// Listeners are notified before the domain's references are cleared, so they still see
			// its old references during the callback.
			super.valueChanged(this, powerDomain.getDataType());
			powerDomain.setRefData(null);
		}
	}

	@Override
	public CrossTrigger getCrossTrigger() {
		if (crossTrig==null){
			crossTrig = new CrossTriggerImpl(this);
		}
		return crossTrig;
	}

	@Override
	public Monitor getMonitor() {
		if (monitor==null){
			monitor = new MonitorImpl(this);
		}
		return monitor;
	}

	@Override
	public RTOSConfig getRTOSConfig() {
		if (rtosConfig==null){
			rtosConfig = new RTOSConfigImpl(this);
		}
		return rtosConfig;
	}

	@Override
	public boolean addData(TargetData data) {
		if (data==null)
			return false;		
		TargetDataType type = data.getDataType();
		// The list is chosen by the element's type through the shared map; this path skips the
		// type-specific logic of the typed add methods.
		ArrayList<TargetData> list = getDataList(type);
		boolean b = super.addOrUpdateElement(list, data, this);
		if (b){
			dataAboutToAdd(data);			
			super.valueChanged(this, type);
		}
		return b;
	}

	@Override
	public void addData(TargetData[] data) {
		if (data==null || data.length==0)
			return;
		// The batch is accepted only if every element shares the first element's type. For
		// example, [Memory, Memory, Register] returns without adding anything.
		TargetDataType type = data[0].getDataType();
		for(TargetData d : data){
			if (d.getDataType() != type)
				return;
		}

		ArrayList<TargetData> list = getDataList(type);			
		for (TargetData d : data){
			// Each element that is added or updated triggers its own header write and
			// notification.
			boolean b = super.addOrUpdateElement(list, d, this);
			if (b){
				dataAboutToAdd(d);		
				super.valueChanged(this, type);
			}
		}	
	}

	@Override
	public void removeData(TargetData data) {
		if (data==null)
			return;
		TargetDataType type = data.getDataType();

		// Dispatches to the typed remove method so its reference cleanup runs; types with no
		// branch here, including PowerDomain, are ignored.
		if (type == TargetDataType.BitField)
			removeBitField((BitFieldData) data);
		else if (type == TargetDataType.Enum)
			removeEnumeration((EnumerationData) data);
		else if (type==TargetDataType.MapRule)
			removeMapRule((MapRuleData)data);
		else if (type==TargetDataType.Memory)
			removeMemory((MemoryData)data);
		else if (type==TargetDataType.Peripheral)
			removePeripheral((PeripheralData)data);
		else if (type==TargetDataType.Register)
			removeRegister((RegisterData)data);
		else if (type==TargetDataType.Concat_Register)
			removeConcatReg((ConcatRegData)data);

	}

	@Override
	public void removeData(TargetData[] datas) {
		if (datas==null || datas.length==0)
			return;
		for(TargetData data : datas)
			removeData(data);
	}

	@Override
	public void insertData(TargetData data,int pos) {
		// A negative position is rejected, and a position past the end is clamped. For example,
		// with 3 items, pos 10 becomes 3 and the element is appended.
		if (data==null || pos<0)
			return;
		TargetDataType type = data.getDataType();
		ArrayList<TargetData> list = getDataList(type);
		if (list==null)
			return;
		int max = list.size();
		if (pos>max)
			pos = max;
		// Inserted without a duplicate check; the header write and notification come before the
		// container is set on the element.
		list.add(pos, data);
		dataAboutToAdd(data);		
		super.valueChanged(this, type);
		try{
			((TargetDataImpl)data).setContainer(this);
		}catch(ClassCastException e){

		}

	}

	@Override
	public TargetData[] getAllDataOfType(TargetDataType type) {
		ArrayList<TargetData> list = getDataList(type);
		// A type with no list here, such as Board, yields an empty array rather than null.
		if (list==null)
			return new TargetData[0];
		return list.toArray(new TargetData[0]);
	}

	@Override
	public boolean contains(TargetData data) {
		if (data==null)return false;
		ArrayList<TargetData> list = getDataList(data.getDataType());		
		if (list!=null)
			return list.contains(data);
		return false;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<TargetData> getDataList(TargetDataType type){
		// Map values are stored with wildcard types, so the cast lets callers add any TargetData;
		// the caller must pass the type matching the element.
		return (ArrayList<TargetData>)map.get(type);
	}

	private void deleteRelatives(MemoryData[] mems,IMemoryData data){
		// Clears the relative-to link only when its target is one of the given memories, compared
		// by identity.
		IMemoryData d = data.getRelativeToData();
		if (d!=null){
			for(MemoryData m : mems){
				if (m==d)
					data.setRelativeToData(null);
			}
		}
	}


	@Override
	public void setCurrentLanguage(String langCode) {
		// Later LangStrings are tagged with this code, and each code is recorded once in langList.
		currentLang = langCode;
		if (!langList.contains(langCode)){
			langList.add(langCode);
		}

	}

	@Override
	public void setCurrentLanguage(Locale locale) {
		currentLang = locale.getLanguage();		
		if (!langList.contains(currentLang)){
			langList.add(currentLang);
		}		
	}

	@Override
	public String getCurrentLanguage() {
		// When no language is set yet, falls back to the JVM default locale's language code, for
		// example "en".
		if (currentLang==null)
			setCurrentLanguage(Locale.getDefault());
		return currentLang;
	}

	@Override
	public String[] getLanguages() {		
		return langList.toArray(new String[0]);
	}

	@Override
	public TargetData resolveDataByName(String name, TargetDataType type, TargetData except) {
		// Returns the first element whose name matches exactly, skipping the element passed as
		// except, which lets callers test whether another element already uses a name.
		if (Tools.isEmpty(name))
			return null;
		if (type!=null) {
			ArrayList<? extends TargetData> list = map.get(type);
			for(TargetData d : list){
				if (d==except) continue;
				if (name.equals(d.getName())){
					return d;
				}
			}
		} else {
			// With no type given, all lists are searched in HashMap iteration order, which is
			// unspecified; when names collide across types, which match wins is not fixed. Library
			// items are not searched.
			for(ArrayList<? extends TargetData> list : map.values()){
				for(TargetData d : list){
					if (d==except) continue;
					if (name.equals(d.getName())){
						return d;
					}
				}
			}
		}

		return null;
	}

	@Override
	public void sort(Object input, Comparator<TargetData> comparator) {
		// Dispatches on the kind of input: a register sorts its bitfields, a power domain sorts
		// its rules, and a data type sorts that board list in place.
		if(input instanceof RegisterDataImpl){
			RegisterDataImpl reg =(RegisterDataImpl)input;
			reg.sortBitfieldList(comparator);
		} else if (input instanceof PowerDomainImpl) {
			((PowerDomainImpl)input).sortRuleList(comparator);
		} else if (input instanceof TargetDataType){
			TargetDataType dataType = (TargetDataType)input;
			ArrayList<TargetData> list = getDataList(dataType);
			if(list.size()<2)
				return;
			Collections.sort(list,comparator);

		}

	}

	@Override
	public TargetData[] getUnassociatedData() {
		ArrayList<TargetData> list = new ArrayList<TargetData>();
		try{
			// Collects bitfields with no register, enumerations with no bitfield and map rules
			// with no memory. A ClassCastException stops the scan but keeps what was already
			// collected.
			for(BitFieldData data : bitfieldList){
				if (((BitFieldDataImpl) data).getRefRegisters().length == 0)
					list.add(data);
			}
			for(EnumerationData data : enumerationList){
				if (((EnumerationDataImpl) data).getRefBitFields().length == 0)
					list.add(data);
			}
			for(MapRuleData data : mapruleList){
				if (((MapRuleDataImpl) data).getRefMemory().length == 0)
					list.add(data);
			}
			
		}catch(ClassCastException e){
			
		}
		// Returns null, not an empty array, when nothing is unassociated.
		if (list.size()>0)
			return list.toArray(new TargetData[0]);
		
		return null;
	}

	@Override
	public TargetData[] getAssociatedData(TargetData data) {
		// For memory, the associates are the items that use it as their relative-to target; the
		// other kinds below list structural neighbours.
		if (data instanceof MemoryData)
			return getIMemoryDataAssociation((MemoryData)data);
		ArrayList<TargetData> list = new ArrayList<TargetData>();
		if (data instanceof PeripheralData){
			RegisterData[] regs = ((PeripheralData)data).getRegisters();
			if (regs.length>0){					
				for(RegisterData r : regs){
					// Only registers held in this board's list are reported, so registers of the
					// peripheral that live elsewhere are left out.
					if (this.registerList.contains(r))
						list.add(r);
				}				
			}
		} else if (data instanceof RegisterData){
			RegisterData reg = (RegisterData)data; 
			PeripheralData pe = ((RegisterData)data).getRefPeripheral();
			if (pe!=null)
				list.add(pe);

			// A register's associates are its peripheral, the map rules pointing at it and all of
			// its bitfields.
			for(MapRuleData mp : mapruleList){
				if (mp.getRegister()==data){
					list.add(mp);
				}
			}
			
			BitFieldData[] bs = reg.getBitFields();
			for(BitFieldData b : bs)
				list.add(b);
			
		} else if (data instanceof BitFieldData){
			BitFieldData b = (BitFieldData)data;			
			RegisterData[] regs = b.getRefRegisters();		
			for(RegisterData r : regs){
				if (this.registerList.contains(r))
					list.add(r);
			}
			EnumerationData d = b.getEnumeration();
			if (d!=null) list.add(d);
		} else if (data instanceof EnumerationData){
			for(BitFieldData d : bitfieldList){
				if (d.getEnumeration()==data)
					list.add(d);
			}
		}
		// Returns null, not an empty array, when no association was found, for every kind of
		// input.
		if (list.size()>0)
			return list.toArray(new TargetData[0]);
		return null;
	}

	private TargetData[] getIMemoryDataAssociation(IMemoryData data){
		ArrayList<TargetData> refList = new ArrayList<TargetData>();

		// Scans this board and every board that inherits from it, directly or transitively,
		// because their items may be relative to data in this board.
		BoardData[] bds = getBoardAssociation();
		for(BoardData bd : bds){
			MemoryData[] memory = bd.getMemory();
			for(MemoryData mem : memory){
				// The memory itself is skipped, so a memory relative to itself is not reported as
				// its own dependent.
				if (mem!=data){
					if(mem.getRelativeToData()==data)
						refList.add(mem);
				}
			}
			PeripheralData[] peripherals = bd.getPeripherals();
			for(PeripheralData d : peripherals){
				if(d.getRelativeToData()==data)
					refList.add(d);		
			}
			RegisterData[] registers = bd.getRegisters();
			for(RegisterData d : registers){
				if(d.getRelativeToData()==data)
					refList.add(d);		
			}
		}

		if (refList.size()>0)
			return refList.toArray(new TargetData[0]);
		return null;
	}

	private BoardData[] getBoardAssociation(){
		ArrayList<BoardData> list = new ArrayList<BoardData>();
		list.add(this);
		// Descendants are searched only when this board sits in a TargetBoard; otherwise the
		// result holds just this board.
		IDataContainer container = getContainer();
		if (container instanceof TargetBoard){
			BoardData[] bds = ((TargetBoard)getContainer()).getBoards();
			searchAssociation(this,bds,list);			
		}		
		return list.toArray(new BoardData[0]);
	}

	private void searchAssociation(BoardData board,BoardData[] boards,ArrayList<BoardData> list){
		for(BoardData bd : boards){
			// Recursion follows the inheritance tree downward. For example, if C inherits B and B
			// inherits A, then from A the list becomes [A, B, C]. The check in setInheritsBoard
			// keeps this from recursing around a loop.
			if (bd.getInheritsBoard()==board){
				if (!list.contains(bd))
					list.add(bd);
				searchAssociation(bd,boards,list);

			}
		}
	}

	// Re-applies the relative reference on every dependent so it picks up the changed memory.
	private void memoryDataChanged(IMemoryData data){		

		BoardData[] bds = getBoardAssociation();
		for(BoardData bd : bds){
			MemoryData[] memory = bd.getMemory();
			for(MemoryData m : memory){
				if (m.getRelativeToData()==data)					
					m.setRelativeToData(data);
			}
			PeripheralData[] peripherals = bd.getPeripherals();
			for(PeripheralData t : peripherals){
				// For a peripheral that moved, its registers that are relative to the peripheral
				// are re-applied too, cascading one level further.
				if (t.getRelativeToData()==data) {
					t.setRelativeToData(data);
					RegisterData[] registers = t.getRegisters();
					for(RegisterData r : registers){
						if (r.getRelativeToData()==t)
							r.setRelativeToData(t);
					}
				}
			}
			RegisterData[] registers = bd.getRegisters();
			for(RegisterData d : registers){
				if(d.getRelativeToData()==data)
					d.setRelativeToData(data);		
			}
		}		
	}

	@Override
	public void dataChanged(TargetData data, Object field) {

		if (data!=null){	
			
			TargetDataType type = data.getDataType();
			// Only an offset change on a memory triggers propagation to dependents; other fields
			// and types skip it.
			if (type==TargetDataType.Memory && field==DataField.Offset){				
				memoryDataChanged((IMemoryData)data);				
			}
			markChangeState(data,field);
		}
		// Forwarded to listeners even when data is null.
		super.valueChanged(data, field);
	}


	private void markChangeState(TargetData data, Object field){
		TargetDataType type = data.getDataType();		
		switch (type) {
			case BitField:
				// The field may be a DataField or a TargetDataType; a bitfield's description,
				// offset, size, access or enumeration change marks each register that references
				// it.
				if (field==DataField.Description || field==DataField.Offset || field == DataField.Size
						 || field == DataField.Access || field==TargetDataType.Enum){
					RegisterData[] regs = ((BitFieldData)data).getRefRegisters();
					for(RegisterData reg : regs){					
						((RegisterDataImpl)reg).bitfieldChanged();
					}
	
				}
				break;
				
			case Peripheral:			
				if (field==TargetDataType.Register)
					((PeripheralDataImpl)data).registerChanged();
				break;
			case Register:
				// A change of a register's bitfields marks the register. Description, access, size
				// or GUI name changes of the register instead mark its peripheral.
				if (field==TargetDataType.BitField){
					((RegisterDataImpl)data).bitfieldChanged();
				} else {
					PeripheralData per = ((RegisterData)data).getRefPeripheral();
					if (per!=null){
						if (field==DataField.Description || field== DataField.Access || field==DataField.Size 
								|| field==DataField.GUIName){
							((PeripheralDataImpl)per).registerChanged();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean equalsTo(Object obj) {	
		return false;
	}

	@Override
	public File getExternalFile() {
		return externalFile;
	}

	@Override
	public void setExternalFile(File externalFile) {
		// For a .h file (matched case-insensitively, e.g. "BOARD.H"), the header is parsed first
		// and the previous file is kept if the resource is empty; other names and null are stored
		// directly.
		if (externalFile!=null){
			String name = externalFile.getName().toLowerCase();
			if (name.endsWith(".h")){
				IResource resource = ModelFactory.createResouce(externalFile, false);
				if (resource.isEmpty())
					return;
			}
		}		
		this.externalFile = externalFile;		
	}

	private void dataAboutToAdd(TargetData addData){		

		// Nothing is written unless an external file is set and the board is inside a container.
		if (externalFile==null || getContainer()==null)
			return;

		String name = externalFile.getName().toLowerCase();
		if (name.endsWith(".h")){
			// The header resource is obtained again from ModelFactory for each added element
			// before the element is appended to it.
			IResource resource = ModelFactory.createResouce(externalFile, false);
			resource.addNewElement(addData);
		}		
	}


	@Override
	public String getPowerDomainSupport() {
		return Tools.getString(powerDomainSupport);
	}

	@Override
	public void setPowerDomainSupport(String powerDomain) {
		String result = Tools.getResult(IDataConstants.SupportOptions, powerDomain, IDataConstants.DefauleSupportOption);
		// Like setTrustZone, but it notifies with DataField.PowerDomainSupport so listeners can
		// tell this option apart.
		if (Tools.isChanged(this.powerDomainSupport, result)) {
			this.powerDomainSupport = result;
			super.valueChanged(this, DataField.PowerDomainSupport);
		}
	}

	@Override
	public void insertData(TargetData data) {
		if (data==null)
			return;
		TargetDataType type = data.getDataType();
		ArrayList<TargetData> list = getDataList(type);
		// Appends without a duplicate check, header write or notification, unlike the positional
		// insertData.
		list.add(data);
		setContainer(data, this);
	}

	@Override
	public String getConnectMode() {
		return Tools.getString(conMode);
	}

	@Override
	public String getDisconnectMode() {
		return Tools.getString(disMode);
	}

	@Override
	public void setConnectMode(String conMode) {		
		// Normalized against conModes with an empty string as fallback; no change notification is
		// sent.
		String result = Tools.getResult(IDataConstants.conModes, conMode, "");
		this.conMode = result;

	}

	@Override
	public void setDisconnectMode(String disMode) {
		String result = Tools.getResult(IDataConstants.disModes, disMode, "");
		this.disMode = result;

	}

	private void initializeImportFile(TargetDataType type,File file){
		// A missing file is ignored, and so is a file whose TargetBoard reports isSet.
		if (!file.exists())
			return;
		TargetBoard target = DataFactoryDelegate.createTargetBoard(file, false);
		if (target.isSet())
			return;

		XMLParser parser = null;
		// Only PeripheralLib and MemoryLib select a parser; the parsed boards are handed to the
		// target before it is validated.
		switch (type) {
			case PeripheralLib:
				parser = new PeripheralLibParserImpl(file);
				break;
			case MemoryLib:
				parser = new MemoryLibParserImpl(file);
				break;		
			default:
				break;
		}
		parser.parse();

		BoardData[] bds = parser.getBoards();
		if (bds!= null && bds.length>0)
			target.setBoards(bds);
		target.validateData();
	}

	@Override
	public void addLibraryData(TargetDataType type, String id,
			String name, String baseAddr, File libFile, String container) {

		switch (type) {
			case PeripheralLib:
			
				// An existing library with the same id is updated in place: name, base address,
				// then file and container. Each change notifies on its own, and the method returns
				// without reloading the file.
				for(PeripheralLibImpl lib : perLibList){
					if (lib.getId().equals(id)){
						String oldName = lib.getName();
						if (!oldName.equalsIgnoreCase(name)){
							lib.setName(name);
							super.valueChanged(this,DataField.PeripheralLib);
						}

						String base = lib.getBaseAddress();
						if (!base.equalsIgnoreCase(baseAddr)){
							lib.setBaseAddress(baseAddr);
							super.valueChanged(this, DataField.PeripheralLib);
						}

						File oldFile = lib.getLibrary();
						// The file and container change only when a non-null file differs from the
						// stored one, so passing null keeps the current file.
						if (libFile!=null && !oldFile.equals(libFile)){
							lib.setLibrary(libFile);
							lib.setContainer(container);
							super.valueChanged(this,DataField.PeripheralLib);											
						}
						return;
					}
				}
			
				PeripheralLibImpl lib = new PeripheralLibImpl(id,name,baseAddr,libFile);
				lib.setContainer(container);			
				perLibList.add(lib);
				super.valueChanged(this,DataField.PeripheralLib);
				break;
			case MemoryLib:
				for(MemoryLibImpl l : memLibList){
					// A memory library with a matching id is updated like a peripheral one, except
					// that its name is not updated.
					if (l.getId().equals(id)){						
						String base = l.getBaseAddress();
						if (!base.equalsIgnoreCase(baseAddr)){
							l.setBaseAddress(baseAddr);
							super.valueChanged(this, DataField.MemoryLib);
						}
						File oldFile = l.getLibrary();
						if (libFile!=null && !oldFile.equals(libFile)){
							l.setLibrary(libFile);
							l.setContainer(container);
							super.valueChanged(this,DataField.MemoryLib);											
						}
						return;
					}
				}
				MemoryLibImpl ml = new MemoryLibImpl(id,name,baseAddr,libFile);
				ml.setContainer(container);
				memLibList.add(ml);
				super.valueChanged(this,DataField.MemoryLib);
				break;
		
		default:
			break;
		}

		if (libFile==null)
			return;
		// A relative path is joined to container by plain string concatenation, so container must
		// end with a separator. For example, "/proj/" with "libs/p.xml" gives "/proj/libs/p.xml".
		if (!libFile.isAbsolute()){
			String absName = container+libFile.getPath();
			File abslibFile = new File(absName);
			initializeImportFile(type,abslibFile);

		} else {			
			initializeImportFile(type,libFile);
		}		

	}

	@Override
	public void removeLibraryData(TargetDataType type, String uniqueId) {
		
		switch (type) {
			case PeripheralLib:
				// Removes the first library with the id and returns at once, so iteration does not
				// continue over the modified list.
				for(PeripheralLib lib : perLibList){
					if (lib.getId().equals(uniqueId)){
						perLibList.remove(lib);
						super.valueChanged(this,DataField.PeripheralLib);
						return;
					}					
				}
				break;
			case MemoryLib:
				for(MemoryLib lib : memLibList){
					if (lib.getId().equals(uniqueId)){
						memLibList.remove(lib);
						super.valueChanged(this,DataField.MemoryLib);
						return;
					}					
				}
				break;
		
		default:
			break;
		}

	}

	@Override
	public LibraryData[] getAllLibrary(TargetDataType type) {
		switch (type) {
			case PeripheralLib:
				return perLibList.toArray(new PeripheralLib[0]);
			case MemoryLib:
				return memLibList.toArray(new MemoryLib[0]);
			default:
				break;
		}
		// Types other than the two library kinds yield null.
		return null;
	}

	@Override
	public boolean hasWarning(TargetDataType dataType) {
		// Outside BCD mode, or for a null type, there is never a warning. Only this board's own
		// lists are counted; for example, 257 memories exceed MAX_MEMORY and warn.
		if (Validator.getMode()== ValidationMode.BCDMode && dataType!=null){
			switch (dataType) {
			case Enum:				
				if (this.enumerationList.size()>MAX_ENUMERATION)
					return true;
				return false;
			case Peripheral:			
				if (this.peripheralList.size()>MAX_PERIPHERAL)
					return true;
				return false;
			case Memory:			
				if (this.memoryList.size()>MAX_MEMORY)
					return true;
				return false;
			default:
				break;
			}
		}		
		return false;
	}
	
	@Override
	public void addGroupView(GroupView groupView) {
		if(grpViewList!=null) {
			// Appends without a duplicate check and binds the view to this board before notifying.
			grpViewList.add(groupView);
			((GroupViewImpl)groupView).setBoard(this);
			valueChanged(this, DataField.GroupView);
		}
		
	}

	@Override
	public GroupView[] getAllGroupView() {
		return grpViewList.toArray(new GroupView[0]);
	}

	@Override
	public void removeGroupView(GroupView groupView) {
		
		// Removes entries identical to the given view, with one notification per removal.
		for(int i=0;i<grpViewList.size();i++
		) {
			if(grpViewList.get(i)==groupView) {
				grpViewList.remove(i);
				valueChanged(this, DataField.GroupView);
			}
		}
	}
}
