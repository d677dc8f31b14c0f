/*
 * Kinds of target file: a device or one of three library kinds.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public enum TargetType {
	Device,
	PeripheralLib,
	MemoryLib,
	GroupViewLib
}
