/*
 * Struct that is both a block of members and a type, and can list the macros that refer to it.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

public interface ICStruct extends IBlock, ICType {
	
	ICMacro[] getRefMacros();
}
