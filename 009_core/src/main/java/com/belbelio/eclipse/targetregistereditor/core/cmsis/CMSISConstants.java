package com.belbelio.eclipse.targetregistereditor.core.cmsis;

/**
 * Gathers shared string constants: element names matching CMSIS SVD tags, default values for a new
 * device and for missing register settings, the accepted access strings, and small text pieces for
 * building output. As interface fields they are implicitly public, static and final, so other
 * classes can read them directly or by implementing the interface.
 */
public interface CMSISConstants {
	
	// tag
	String tagXmlns_xsi = "xmlns:xsi"; 			
	/**
	 * The schema attributes keep their xmlns and xsi prefixes, so they are used as full attribute
	 * names.
	 */
	String tagXsi_noNamespaceSchemaLocation = "xsi:noNamespaceSchemaLocation";
	String tagDevice = "device";
	String tagName = "name";
	String tagVersion = "version";
	String tagSchemaVer = "schemaVersion";
	String tagDescription = "description";
	String tagAddressUnitBits = "addressUnitBits";
	String tagWidth = "width";
	String tagVendor = "vendor";
	String tagVendorID = "vendorID";
	String tagSize = "size";
	String tagAccess = "access";
	String tagResetValue = "resetValue";
	String tagResetMask = "resetMask";
	String tagPeripherals = "peripherals";
	String tagPeripheral = "peripheral";
	String tagDerivedFrom = "derivedFrom";
	String tagGroupName = "groupName";
	String tagPrependToName = "prependToName";
	String tagAppendToName = "appendToName";
	String tagDisableCondition = "disableCondition";
	String tagBaseAddress = "baseAddress";
	String tagAddressBlock = "addressBlock";
	String tagOffset = "offset";
	String tagUsage = "usage";
	String tagInterrupt = "interrupt";
	String tagRegisters = "registers";
	String tagRegister = "register";
	String tagDim = "dim";
	String tagDimIncrement = "dimIncrement";
	String tagDimIndex = "dimIndex";
	String tagDisplayName = "displayName";
	String tagAlternateGroup = "alternateGroup";
	String tagAddressOffset = "addressOffset";
	String tagModifiedWriteValues = "modifiedWriteValues";
	String tagWriteConstraint = "writeConstraint";
	String tagWriteAsRead = "writeAsRead";
	String tagUseEnumeratedValues = "useEnumeratedValues";
	String tagRange = "range";
	String tagMinimum = "minimum";
	String tagMaximum = "maximum";
	String tagReadAction = "readAction";
	String tagFields = "fields";
	String tagField = "field";
	String tagBitOffset = "bitOffset";
	String tagBitWidth = "bitWidth";
	String tagLsb = "lsb";
	String tagMsb = "msb";
	String tagBitRange = "bitRange";
	String tagEnumeratedValues = "enumeratedValues";
	String tagEnumeratedValue = "enumeratedValue";
	String tagValue = "value";
	String tagIsDefault = "isDefault";
	String tagVendorExtensions = "vendorExtensions";
	
	// default board data
	String DeviceVersion = "0.1";
	String UndefinedDescription = "This is a decription.";
	/**
	 * Device defaults as text: 8-bit address units and a 32-bit width.
	 */
	String DeviceAddressUnitBits = "8";
	String DeviceWidth = "32";
	
	// default data
	String DefaultVersion = "1.0";
	/**
	 * Register fallbacks; DefaultSize has the same text as DeviceWidth.
	 */
	String DefaultSize = "32";
	String DefaultAccess = "read-write";
	/**
	 * Reset value and mask both fall back to 0 as decimal text.
	 */
	String DefaultResetValue = "0";
	String DefaultResetMask = "0";
	
	// access information
	String readAccess = "read-only";
	/**
	 * String comparison is case-sensitive, so checks against these must match exactly, including
	 * the mixed case of writeOnce and read-writeOnce.
	 */
	String writeAccess = "write-only";
	/**
	 * Same text as DefaultAccess.
	 */
	String rwAccess = "read-write";
	String writeOnceAccess = "writeOnce";
	String rwOnceAccess = "read-writeOnce";

	
	
	String UndefinedName = "Undefined";
	
	/**
	 * Layout pieces: a newline and a four-space indent.
	 */
	String newLine = "\n";
	String fourSpace = "    ";
	
	/**
	 * Signs and brackets kept as strings for building text.
	 */
	String add = "+";
	String minus = "-";
	
	String leftBrace = "(";
	String rightBrace = ")";
}
