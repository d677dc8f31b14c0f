package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;
import com.belbelio.util.Tuple;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * Maps a token type of the assembler rules to the font style and colour the assembler preferences
 * give it.
 */
public class ColourMapper {

	/**
	 * @return the font style (ta) and colour (tb) of the type, or null for a type that is not
	 *         coloured
	 */
	public static Tuple<Integer, RGB> getStyleData(TokenType type, IPreferenceStore store) {
		String colourKey = AsmlibPlugin.preferenceNameConverter(type, false);
		if (colourKey == null) {
			return null;
		}
		RGB colour = PreferenceConverter.getColor(store, colourKey);
		String styleKey = AsmlibPlugin.preferenceNameConverter(type, true);
		int style = (styleKey == null) ? SWT.NORMAL : store.getInt(styleKey);
		return new Tuple<Integer, RGB>(style, colour);
	}
}
