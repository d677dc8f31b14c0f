/*
 * Builds a set of derived fonts from the JFace default font and keeps them current. A static
 * initializer registers an instance as a font-registry listener and calls generate once. Whenever
 * the default-font property changes, generate disposes the standout, small and tiny fonts it made
 * before and builds new ones from the current default font's data. The static getters return
 * whatever generate last stored, under the same class lock that generate holds. Separately,
 * getStyledFont lazily creates bold or italic variants of any font and caches them per source font
 * and style.
 */
package com.belbelio.eclipse.toolkit.widget;

import com.belbelio.eclipse.toolkit.utility.Platform;

import gnu.trove.TIntObjectHashMap;

import java.util.HashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class Fonts implements IPropertyChangeListener {

	// Provides the application's fonts in one place, derived from the
	// JFace default font and regenerated when that font changes.
	
	private static Font NORMAL = null;
	/**
	 * Created by generate and disposed by its next run; NORMAL, by contrast, is the registry's own
	 * font and is only referenced here.
	 */
	private static Font STANDOUT = null;
	private static Font SMALL = null;
	private static Font TINY = null;

	/**
	 * Returns the cached variant of font with the given style, creating it on the first request;
	 * later calls with the same font and style return the same instance.
	 */
	public static synchronized Font getStyledFont ( Font font, int style )
	{
		TIntObjectHashMap<Font> map = STYLE_CACHE.get(font);
		if(map == null) {
			map = new TIntObjectHashMap<Font> ();
			STYLE_CACHE.put(font, map);
		}
		// All other bits are dropped, so styles that differ only in them share one cache entry.
		style &= (SWT.BOLD | SWT.ITALIC);
		Font styledFont = map.get(style);
		if(styledFont == null) {
			FontData[] fontData = font.getFontData();
			for(FontData element : fontData) {
				element.setStyle(style);
			}
			styledFont = new Font(font.getDevice(), fontData);
			map.put(style, styledFont);
		}
		return styledFont;
	}
	
	public static synchronized Font getNormal()
	{
		return NORMAL;
	}

	public static synchronized Font getNormalStandout()
	{
		return STANDOUT;
	}

	public static synchronized Font getSmall()
	{
		return SMALL;
	}

	public static synchronized Font getTiny()
	{
		return TINY;
	}

	public static Font getSource()
	{
		return JFaceResources.getTextFont();
	}
	
	public void propertyChange ( PropertyChangeEvent event )
	{
		if ( event.getProperty().equals(JFaceResources.DEFAULT_FONT) )
		{
			generate();
		}
	}

	static
	{
		JFaceResources.getFontRegistry().addListener(new Fonts());
		generate();
	}

	/**
	 * Disposes the previous derived fonts before replacing them, so a caller still holding an
	 * older one holds a disposed font.
	 */
	private static final synchronized void generate()
	{
		if ( STANDOUT != null ) STANDOUT.dispose();
		if ( SMALL != null ) SMALL.dispose();
		if ( TINY != null ) TINY.dispose();
		
		NORMAL = JFaceResources.getDefaultFont();
		FontData[] fds = JFaceResources.getDefaultFont().getFontData();
		FontData[] standout = new FontData[fds.length];
		FontData[] small = new FontData[fds.length];
		FontData[] tiny = new FontData[fds.length];

		for ( int i = 0; i < fds.length; ++i )
		{
			// For a 10-point default font, standout is 10 bold; small is 70/8 = 8 on Windows or
			// 30/4 = 7 elsewhere (integer division); tiny is one less, 7 or 6.
			int height = fds[i].getHeight();
			
			standout[i] = new FontData(fds[i].getName(), height, SWT.BOLD);

			// Small fonts are 7/8 size on Windows and 3/4 size elsewhere.
			if (Platform.isWindows()) height = (height * 7) / 8;
			else height = (height * 3) / 4;
			small[i] = new FontData(fds[i].getName(), height, fds[i].getStyle());

			tiny[i] = new FontData(fds[i].getName(), height - 1, fds[i].getStyle());
		}

		// The device comes from the default font so that the derived fonts are created on the same
		// display.
		Device device = NORMAL.getDevice();
		STANDOUT = new Font(device, standout);
		SMALL = new Font(device, small);
		TINY = new Font(device, tiny); 
	}
	
	/**
	 * Keyed by source font instance, then by masked style. It is initialized after the static
	 * block runs, which works only because generate does not use it.
	 */
	private static final HashMap<Font,TIntObjectHashMap<Font>> STYLE_CACHE = new HashMap<Font,TIntObjectHashMap<Font>> ();
}
