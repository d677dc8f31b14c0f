/*
 * Marker type that extends TargetData with no members; map and support rules refer to registers
 * through it.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface IRegisterData extends TargetData {

}
