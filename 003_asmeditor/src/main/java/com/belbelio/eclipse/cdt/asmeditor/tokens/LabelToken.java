package com.belbelio.eclipse.cdt.asmeditor.tokens;

import com.belbelio.eclipse.cdt.asmlib.ColourManager;

import org.eclipse.jface.preference.IPreferenceStore;

/** Subclass of ARMAsmToken to recognise an assembly language label.
 *
 */
public class LabelToken extends ARMAsmToken {

	/**
	 * Adds no behaviour; colour and style come from the preferences named by t.
	 */
	public LabelToken(String t, ColourManager c, IPreferenceStore store) {
		super(t, c, store);
	}
    
}
