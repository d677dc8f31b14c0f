/*
 * A JFace rule token whose getData rebuilds its text attribute from the preference store on each
 * call, so preference changes show without new tokens. The type string passed to super is also the
 * prefix of both preference keys.
 */
package com.belbelio.eclipse.cdt.asmeditor.tokens;

import com.belbelio.eclipse.cdt.asmlib.ColourManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.RGB;

public class ARMAsmToken extends Token {
	  private String tokenType;
	  private ColourManager colourManager;
      private IPreferenceStore store;
	  public ARMAsmToken(String tokenType, ColourManager c, IPreferenceStore store) {
		super(tokenType);
		this.store = store;
		colourManager = c;
		this.tokenType=tokenType;
	  }

	  // Builds the text attribute from the "<type>Colour" and "<type>Style" preferences.
	  public Object getData() {
		RGB colourSpec = PreferenceConverter.getColor(store, this.tokenType+"Colour");
		TextAttribute textAttrib = new TextAttribute( colourManager.getColor( colourSpec )) ;
		int style =store.getInt(this.tokenType+"Style");
		// TextAttribute is immutable, so a new one joins the same foreground and null background
		// with the stored style bits.
		textAttrib = new TextAttribute(textAttrib.getForeground(),textAttrib.getBackground(),style);
		return textAttrib;
	  }
}
