package com.belbelio.eclipse.targetregistereditor.importer.per;

/**
 * Kinds of PER command line, as told apart by PERParser.getType.
 */
public enum PERCmdType {
	BaseType,
	GroupType,
	HGroupType,
	RGroupType,
	WGroupType,
	WSGroupType,
	TreeType,
	EndianType,
	NotPERType,
	Conditional,
	EndConditional,
	CommentType,
	TextLineType,
	ConfigType,
	WidthType,
	LineType,
	HideType,
	BitType,
	SetClrFldType,
	EventFldType,
	BitFldType,
	HexMaskType
}
