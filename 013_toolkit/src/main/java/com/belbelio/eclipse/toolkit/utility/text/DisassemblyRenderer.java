package com.belbelio.eclipse.toolkit.utility.text;

import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.Fonts;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.RGB;

/**
 * Utility class used for rendering disassembly with the same meta-data used for assembly editing.
 *
 */
public class DisassemblyRenderer {

	/**
	 * Draw a single line of disassembly output
	 */
	public static final int draw(OriginGraphics gc, Font baseFont, int x, int y, String disassemblyLine, boolean selected, boolean focus) {

		//  Since we know this line of text isn't assembly language for sure, add a fake instruction to the start of the line to trick it to handle everything as one
		final String LINE = "x " + disassemblyLine; //$NON-NLS-1$

		final String[] tokens = LineTokenizer.tokeniseLine(LINE).toArray(new String[0]);
		final TokenType[] types = LineTokenizer.getLineTokenTypes(tokens);
		final IPreferenceStore store = AsmlibPlugin.getDefault().getPreferenceStore();

		final Font origFont = gc.getFont();
		final Color origColor = gc.getForeground();
		Integer baseline = null;

		// Drawing starts at token 2, so the tokens produced by the added "x " prefix are never
		// painted.
		for (int i=2; i<tokens.length; i++) {

	    	final String foreground = AsmlibPlugin.preferenceNameConverter(types[i], false);
	    	// A selected line ignores syntax colors and uses the system text color, so it stays
	    	// readable on the selection background.
	    	if (selected || foreground == null) {
	    		gc.setForeground(Colors.getSystemText(focus && selected));
	    	}
	    	else {
	    		final RGB fg = PreferenceConverter.getColor(store, foreground);
	    		gc.setForeground(Colors.COLORS.create(fg));
	    	}

	    	final String mod = AsmlibPlugin.preferenceNameConverter(types[i], true);
	    	if (mod == null)
	    		gc.setFont(baseFont);
	    	else {
	    		final int styles = store.getInt(mod);
	    		gc.setFont(Fonts.getStyledFont(baseFont, styles));
	    	}

	    	final FontMetrics metrics = gc.getFontMetrics();
	    	final int ascent = metrics.getAscent();
	    	final int leading = metrics.getLeading();
	    	// The first token fixes the baseline, and later tokens in other styles are shifted to
	    	// share it. Example: y=0, ascent 10, leading 2 gives baseline 12; a bold token with
	    	// ascent 11 is drawn at y=-1.
	    	if (baseline == null)
	    		baseline = y + ascent + leading;
			gc.drawString(tokens[i], x, baseline - (ascent + leading), true);

			x += gc.stringExtent(tokens[i]).x;
		}

		// Restores the caller's font and color. The return value is the x just past the last
		// token.
		gc.setForeground(origColor);
		gc.setFont(origFont);
    	return x;
	}
}
