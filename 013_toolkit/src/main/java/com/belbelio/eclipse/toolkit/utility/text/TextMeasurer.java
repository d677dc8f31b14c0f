package com.belbelio.eclipse.toolkit.utility.text;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

import gnu.trove.TIntIntHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Caches per-font character widths so text can be measured without creating a GC on each call.
 * First use of a font measures it on the UI thread through syncExec.
 */
public class TextMeasurer implements Runnable {

	/**
	 * Static map of cached glyph widths from different fonts, shared by the UI thread and workers
	 */
	private final static Map<Font, MeasureData> MAP = Collections.synchronizedMap(new HashMap<Font, MeasureData>());

	/**
	 * The font being measured by this runnable
	 */
	private Font mFont;

	/**
	 * Runnable constructor
	 */
	private TextMeasurer(Font font) {
		mFont = font;
	}

	@Override
	public void run() {
		// Runs on the UI thread, because MeasureData needs the current display to create a GC.
		MAP.put(mFont, new MeasureData(mFont));
	}

	
	/**
	 * text must not be null. The result holds one width per char.
	 */
	public static int[] getWidths(Font font, String text) {
		MeasureData data = getData(font);
		
		int size = text.length();
		int[] result = new int[size];
		
		for (int i=0; i<size; i++)
			result[i] = data.getWidth(text.charAt(i));
		
		return result;
	}
	
	/**
	 * Get the pixel extent for a string in a font
	 *
	 * @param font font to measure with
	 * @param text string to measure
	 * @return string text extent in pixels
	 */
	public static Point getExtent(Font font, String text) {
		MeasureData data = getData(font);
		
		int maxWidth = -1;
		int width = 0;
		// Height starts at one line and grows by one line per '\n', and a newline has width 0.
		// Example: "ab\nc" gives width max(w(a)+w(b), w(c)) and two line heights.
		int height = data.getHeight();
		int size = text.length();
		
		for (int i=0; i<size; i++) {
			char c = text.charAt(i);
			width += data.getWidth(c);
			
			// Capture the max line width
			if (c == '\n') {
				height += data.getHeight();
				
				if (width > maxWidth)
					maxWidth = width;
				
				width = 0;
			}
		}
		
		return new Point( Math.max(width, maxWidth), height );
	}

	private static MeasureData getData(Font font) {
		MeasureData data = MAP.get(font);

		if (data == null) {
			Display.getDefault().syncExec(new TextMeasurer(font));
			data = MAP.get(font);
		}

		return data;
	}

	public static int getHeight(Font font) {
		MeasureData data = getData(font);
		return data.getHeight();
	}
	
	/**
	 * Returns the caret index nearest xoffset: a point in the left half of a character maps before
	 * it, otherwise after it. Example with 8-pixel chars: 11 gives 1, 13 gives 2. Offsets past the
	 * end give the text length.
	 */
	public static int getCharOffset(Font font, String text, int xoffset) {
		
		if (xoffset <= 0)
			return 0;
		
		MeasureData data = getData(font);
		
		int size = text.length();
		int offset = 0;
		for (int i=0; i<size; i++) {
			char ch = text.charAt(i);
			int charWidth = data.getWidth(ch);
			
			if ( (offset <= xoffset) && (offset+charWidth >= xoffset) ) {
				if (xoffset - offset < charWidth / 2)
					return i;
				
				return i+1;
			}
			
			offset += charWidth;
		}
		
		return size;
	}
	
	/**
	 * Get the widest character width measured so far for a font.
	 * 
	 */
	public static int getMaxCharacterWidth(Font font) {
		return getData(font).getMaxWidth();
	}

	/**
	 * This class caches the glyph widths for a font. These measurements are stored in a hash map and extended as new glyphs are requested
	 */
	private static class MeasureData {

		private Font mFont;
		private TIntIntHashMap mMap;
		private int mMaxWidth;
		private int mHeight;

		MeasureData(Font font) {
			mMap = new TIntIntHashMap();
			mFont = font;

			GC gc = getGC();
			// Without a GC the map stays empty and the height stays 0.
			if (gc == null)
				return;

			try {
				// Measure the ellipsis and the standard ASCII characters
				FontMetrics fm = gc.getFontMetrics();
				synchronized (mMap) {
					mHeight = fm.getHeight();
					addChar(gc, '\u2026');
					
					for (char ii = 0x20; ii <= 0x7F; ++ii)
						addChar(gc, ii);

					// Setup for newline
					synchronized (mMap) {
						mMap.put('\n', 0);
					}
				}
			} catch (Throwable t) {
				ToolkitPlugin.log(t);
			} finally {
				gc.dispose();
			}
		}

		/**
		 * Get the width of a specific character
		 * 
		 */
		int getWidth(final char ch) {

			synchronized (mMap) {
				if (mMap.contains(ch))
					return mMap.get(ch);
			}

			// Unknown glyphs are measured on the UI thread and cached, so later calls are answered
			// from the map.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					discoverWidth(ch);
				}
			});

			// WARNING: This can return 0 if the glyph is not available
			synchronized (mMap) {
				int ret = mMap.get(ch);
				return ret;
			}
		}

		int getMaxWidth() {
			synchronized (mMap) {
				return mMaxWidth;
			}
		}

		int getHeight() {
			synchronized (mMap) {
				return mHeight;
			}
		}

		/**
		 * Discover the width of a glyph
		 */
		void discoverWidth(final char ch) {
			GC gc = getGC();
			if (gc == null)
				return;

			addChar(gc, ch);
			gc.dispose();
		}

		/**
		 * Add a character to the lookup table
		 */
		private void addChar(GC gc, char ch) {
			try {
				int width = gc.textExtent(String.valueOf(ch)).x;

				synchronized (mMap) {
					mMap.put(ch, width);

					if (mMaxWidth < width)
						mMaxWidth = width;
				}
			} catch (Throwable t) {
				ToolkitPlugin.log(t);
			}
		}

		/**
		 * Get a Graphics Context to use
		 */
		private GC getGC() {
			try {
				// Must run on the UI thread; elsewhere getCurrent is null, so the failure is
				// logged and null is returned. Any live shell is used when none is active.
				Display display = Display.getCurrent();
				Shell shell = display.getActiveShell();
				if (shell == null) {
					for (final Shell one : display.getShells()) {
						if (!one.isDisposed()) {
							shell = one;
							break;
						}
					}
				}
				
				if (shell == null)
					return null;

				GC ret = new GC(shell);
				ret.setFont(mFont);
				return ret;
			} catch (Throwable t) {
				ToolkitPlugin.log(t);
				return null;
			}
		}
	}

}
