package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * Validation rules applied on the content of the target file.
 *
 */
public enum ValidationMode {
	/**
	 * Each constant names a rule set applied to the content of the target file.
	 */
	BasicMode,
	BCDMode,
	DS5Mode
}
