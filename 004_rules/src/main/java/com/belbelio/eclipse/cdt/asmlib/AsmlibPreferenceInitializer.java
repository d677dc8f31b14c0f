/*
 * Sets the default colour and SWT font style of eight token types in the asmlib plug-in's
 * preference store. Each pair of keys comes from AsmlibPlugin.preferenceNameConverter, so
 * INSTRUCTION gives InstructionColour = RGB(0, 0, 192) and InstructionStyle = SWT.BOLD.
 */
package com.belbelio.eclipse.cdt.asmlib;

import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Default colour and style of each coloured token type.
 */
public class AsmlibPreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = AsmlibPlugin.getDefault().getPreferenceStore();
        setDefault(store, TokenType.INSTRUCTION, new RGB(0, 0, 192), SWT.BOLD);
        setDefault(store, TokenType.DIRECTIVE, new RGB(127, 0, 85), SWT.BOLD);
        setDefault(store, TokenType.REGISTER, new RGB(0, 128, 128), SWT.NORMAL);
        setDefault(store, TokenType.LITERAL, new RGB(42, 0, 255), SWT.NORMAL);
        setDefault(store, TokenType.COMMENT, new RGB(63, 127, 95), SWT.ITALIC);
        // Styles are SWT bit flags, so BOLD | ITALIC sets both.
        setDefault(store, TokenType.DEPRECATED_INSTRUCTION, new RGB(192, 0, 0), SWT.BOLD | SWT.ITALIC);
        setDefault(store, TokenType.QUOTED_STRING, new RGB(160, 80, 0), SWT.NORMAL);
        setDefault(store, TokenType.LABEL, new RGB(128, 0, 128), SWT.BOLD);
    }

    /**
     * Only types that preferenceNameConverter maps to a name belong here; for any other type, both
     * keys it returns are null.
     */
    private static void setDefault(IPreferenceStore store, TokenType type, RGB colour, int style) {
        PreferenceConverter.setDefault(store, AsmlibPlugin.preferenceNameConverter(type, false), colour);
        store.setDefault(AsmlibPlugin.preferenceNameConverter(type, true), style);
    }
}
