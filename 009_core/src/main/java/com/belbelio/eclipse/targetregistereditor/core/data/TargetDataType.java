package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * The data type in target configuration xml.
 */
public enum TargetDataType {
	BitField,
	Enum,
	MapRule,
	Peripheral,
	Register,
	Memory,
	Board,
	Configurations,
	Concat_Register,
	PowerDomain,
	ToolsInfo,
	Unknow, 
	/**
	 * PeripheralLib and MemoryLib also appear in TargetType, but the two enums are separate types.
	 */
	PeripheralLib,
	MemoryLib
}
