/*
 * Kinds of element in the parsed C header model; each model class reports exactly one of them.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public enum ElementType {
	Element,
	Resource,
	Block,
	Include,
	Struct,
	Macro,
	Flag,
	Type,
	Variable,
	Function,
	Enum,
	Extern,
	SFRPeripheral,
	SFRRegister,
	SFRPerGroup;
}
