package com.belbelio.eclipse.cdt.asmeditor.model;

/**
 * Told when the assembler model has been rebuilt.
 */
public interface IChangeListener {
	void changedModel();
}
