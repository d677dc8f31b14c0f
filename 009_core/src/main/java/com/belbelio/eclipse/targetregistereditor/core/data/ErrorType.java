/*
 * Lists validation error kinds as IErrorCategory values: name problems, missing or unsupported
 * sizes, address format and range issues, overlaps of offsets, addresses or bits, and errors in
 * children or item names.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import com.belbelio.eclipse.targetregistereditor.core.impl.IErrorCategory;

public enum ErrorType implements IErrorCategory
{
	Name_Empty,

	Name_Invalid,

	Name_CStyle_Invalid,

	Name_InUse,

	Mem_Size_Missing,

	Address_Negative,
	
	Address_BadFormat,

	Offset_Overlap,

	Size_Exceed,
	
	Size_Unsupported,

	Address_Overlap,

	Address_Out_of_Peripheral,

	Address_Out_of_Register,

	Bits_Overlap,

	Bits_Invalid,
	
	Bit_Uncompleted,

	Children_HasError,

	Base_Conditional,
	
	MapRule_Not_Apply,

	Access_Conflict,

	Invalid_Item_Names,

	Invalid_Item_Names_bcd,

	Empty_Item_Names

}
