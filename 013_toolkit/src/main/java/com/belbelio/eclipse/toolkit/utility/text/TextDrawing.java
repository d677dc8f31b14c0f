package com.belbelio.eclipse.toolkit.utility.text;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * Fits text into a width by replacing its middle, start or end with an ellipsis.
 */
public class TextDrawing {
	private static final String ELLIPSIS = "..."; //$NON-NLS-1$

	/**
	 * Shortens a single line to fit <code>width</code> pixels in <code>font</code>.
	 *
	 * @param where {@link SWT#LEFT} drops the start, {@link SWT#CENTER} the middle, anything else
	 * the end
	 * @return the string itself when it fits, else the kept characters with an ellipsis
	 */
	public static String truncateString(Font font, String string, int width, int where) {
		if (string == null) {
			return null;
		}
		int[] widths = TextMeasurer.getWidths(font, string);
		int total = 0;
		for (int w : widths) {
			total += w;
		}
		if (total <= width) {
			return string;
		}
		int avail = width - TextMeasurer.getExtent(font, ELLIPSIS).x;
		int head = 0, tail = widths.length, used = 0;
		if (where == SWT.LEFT) {
			while (tail > 0 && used + widths[tail - 1] <= avail) {
				used += widths[--tail];
			}
		} else if (where == SWT.CENTER) {
			// Characters are taken from both ends in turn.
			boolean fromHead = true;
			while (head < tail) {
				int w = fromHead ? widths[head] : widths[tail - 1];
				if (used + w > avail) {
					break;
				}
				used += w;
				if (fromHead) {
					head++;
				} else {
					tail--;
				}
				fromHead = !fromHead;
			}
		} else {
			while (head < tail && used + widths[head] <= avail) {
				used += widths[head++];
			}
		}
		return string.substring(0, head) + ELLIPSIS + string.substring(tail);
	}

	/**
	 * Shortens each line of <code>text</code> as {@link #truncateString(Font, String, int, int)}
	 * does.
	 */
	public static String truncateText(Font font, String text, int width, int where) {
		if (text == null) {
			return null;
		}
		String[] lines = text.split("\n", -1); //$NON-NLS-1$
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				buffer.append('\n');
			}
			buffer.append(truncateString(font, lines[i], width, where));
		}
		return buffer.toString();
	}
}
