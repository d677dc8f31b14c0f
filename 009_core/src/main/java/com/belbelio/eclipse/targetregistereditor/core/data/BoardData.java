/*
 * Declares the board model, the root container for one board's memory, peripherals, registers, bit
 * fields, enumerations, map rules, concatenated registers and power domains. It also carries fixed
 * configuration blocks such as CPU info, ARM config, application load, cross trigger, monitor and
 * RTOS config. Items can be managed per kind or generically through TargetData, and a board may
 * inherit from a parent board. Text fields have per-language variants tied to a current language.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public interface BoardData extends TargetData, IDataContainer
{

	public String getTrustZone();
	public void setTrustZone(String trustZone);
	
	/*
	This is a reference to a power domain from which the core obtains power.
	For example this may reference the AlwaysOn PowerDomain.
	*/
	public String getPowerDomainSupport();
	public void setPowerDomainSupport(String support);
	
	public String getType();
	public void setType(String type);
	
	public String getSw_bkpts();
	public void setSw_bkpts(String bkpts);
	
	public File getExternalFile();
	public void setExternalFile(File file);
	
	public BoardData getInheritsBoard();
	/**
	 * Unlike the other setters, this one declares a checked Exception, so callers must catch or
	 * declare it.
	 */
	public void setInheritsBoard(BoardData parent) throws Exception;

	public void setCategory(String category);

	public String getCategory();
	
	public void setName(String name);

	public String getName();
	
	public void setDescription(String description);
	
	public String getDescription();
	
	public void setEndianess(String endianess);
	
	public String getEndianess();	
	
	public void setConnectMode(String mode);

	public String getConnectMode();
	
	public void setDisconnectMode(String mode);
	
	public String getDisconnectMode();
	
	/**
	 * The add methods for memory, map rules, peripherals, registers, bit fields and enumerations
	 * report success as a boolean, while the concatenated-register and power-domain adds return
	 * nothing.
	 */
	public boolean addMemory(MemoryData memory);

	public void removeMemory(MemoryData memory);
	
	public MemoryData[] getMemory();
	
	public MemoryData[] getAllMemory();
	
	public boolean addMapRule(MapRuleData mapRule);
	
	public void removeMapRule(MapRuleData mapRule);
	
	public MapRuleData[] getMapRules();
	
	public boolean addPeripheral(PeripheralData peripheral);
	
	public void removePeripheral(PeripheralData peripheral);
	
	public PeripheralData[] getPeripherals();
	
	public PeripheralData[] getAllPeripherals();
	
	public boolean addRegister(RegisterData register);
	
	public void removeRegister(RegisterData register);
	
	public RegisterData[] getRegisters();
	
	public boolean addBitField(BitFieldData bitField);
	
	public void removeBitField(BitFieldData bitField);
	
	public BitFieldData[] getBitFields();
	
	public boolean addEnumeration(EnumerationData enumeration);
	
	public void removeEnumeration(EnumerationData enumeration);
	
	public EnumerationData[] getEnumerations();

	/**
	 * The CPU info, ARM config, app load, cross trigger, monitor and RTOS config blocks have
	 * getters but no setters here, so callers change them in place through the returned object.
	 */
	public CPUInfo getCPUInfo();
	
	public ARMConfig getARMConfig();
	
	public AppLoad getAppLoad();

	public void addConcatReg(ConcatRegData register);

	public ConcatRegData[] getConcatReg();
	
	public void removeConcatReg(ConcatRegData reg);
	
	public void addPowerDomain(PowerDomain domain);
	
	public PowerDomain[] getPowerDomain();

	public void removePowerDomain(PowerDomain domain);

	public CrossTrigger getCrossTrigger();

	public Monitor getMonitor();
	

	public RTOSConfig getRTOSConfig();

	/**
	 * The single-item addData returns a boolean; the array form and both removeData forms return
	 * nothing.
	 */
	public boolean addData(TargetData data);
	
	public void addData(TargetData[] data);
	
	public void removeData(TargetData data);
	
	public void removeData(TargetData[] data);

	public void insertData(TargetData target, int idx);
	public void insertData(TargetData data);
	
	public TargetData[] getAllDataOfType(TargetDataType type);
	
	public boolean contains(TargetData data);
		
	/**
	 * The language can be given as a string or a Locale, and getCurrentLanguage reads it back.
	 */
	public void setCurrentLanguage(String language);
	
	public void setCurrentLanguage(Locale locale);

	public String[] getLanguages();
	
	public void sort(Object key, Comparator<TargetData> comp);
	
	public TargetData[] getUnassociatedData();
	
	public TargetData[] getAssociatedData(TargetData data);
	
	public String getCurrentLanguage();

	public String getCategoryLanguage();
	
	public String getNameLanguage();

	public String getDescriptionLanguage();
	
	/**
	 * Library entries are added with type, id, version, hash, source file and file type, but
	 * removed by type and id alone.
	 */
	public void addLibraryData(TargetDataType type,String id,String version,String md5Hash,File source,String fileType);

	public void removeLibraryData(TargetDataType type,String id);

	public LibraryData[] getAllLibrary(TargetDataType type);
	
	public void addGroupView(GroupView group);

	public void removeGroupView(GroupView view);

	public GroupView[] getAllGroupView();
	
	public boolean hasWarning(TargetDataType type);
	
	public void setSVDVendorName(String name);
	/**
	 * The vendor name getter takes a namespace URI while its setter takes only the name.
	 */
	public String getSVDVendorName(String namespaceUri);
	public void setSVDVendorID(String vendorId);
	public String getSVDVendorID();
}
