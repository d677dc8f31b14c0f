/*
 * Enumerates page kinds as bare constants with no fields or methods, so each value carries only
 * its name and ordinal.
 */
package com.belbelio.eclipse.targetregistereditors;

//--------------------------------------------------------------------------
/**
 * Specifies available TRE internal panel
 */
//--------------------------------------------------------------------------
public enum TargetPageType
	{
	Overview,
	
	Enumeration,
	
	Register,
	BitField,
	MapRule,

	/**
	 * Memory and Peripheral are each followed by Graphic and Table variants, grouped by the shared
	 * name prefix.
	 */
	Memory,
	Memory_Graphic,
	Memory_Table,

	Peripheral,
	Peripheral_Graphic,
	Peripheral_Table,
	
	Configuration,
	
	Xml,
	
	Concat_Register,
	
	Power_Domain,
	
	ToolsInfo,
	
	GroupView,
	}
