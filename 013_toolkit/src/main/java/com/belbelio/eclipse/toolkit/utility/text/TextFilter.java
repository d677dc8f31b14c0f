package com.belbelio.eclipse.toolkit.utility.text;

import com.belbelio.eclipse.toolkit.utility.Platform;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.swt.graphics.GC;

public class TextFilter {

	private static final String AMPERSAND = "&"; //$NON-NLS-1$

	/**
	 * Characters that need special handling in shell commands.
	 */
	private static final String ESCAPE_SET = " \t\\\"'"; //$NON-NLS-1$

	/**
	 * Prepares text for use as a tool tip. On Windows the text is wrapped to 90 characters using the fast, character count based
	 * {@link #wrap(String, int)} and each ampersand is replaced with three ampersands.
	 */
	public static final String filterForToolTip(String string) {
		// Null passes through, and text on other platforms is returned unchanged.
		if (string == null)
			return null;

		if (Platform.isWindows()) {
			// Each single ampersand is replaced with three ampersands on Windows only
			string = wrap(string, 90).replaceAll(AMPERSAND, "&&&"); //$NON-NLS-1$
		}

		return string;
	}

	/**
	 * Prepares text for use as an action tool tip. On Windows the text is wrapped to 90 characters using the fast, character count based
	 * {@link #wrap(String, int)} and each ampersand is replaced with six ampersands; elsewhere ampersands are doubled.
	 */
	public static final String filterForActionTooltip(String string) {
		if (string == null)
			return null;

		if (Platform.isWindows()) {
			// Each single ampersand is replaced with six ampersands on Windows only
			string = wrap(string, 90).replaceAll(AMPERSAND, "&&&&&&"); //$NON-NLS-1$
		} else {

			// Other platforms always need & to be escaped
			string = string.replaceAll(AMPERSAND, "&&"); //$NON-NLS-1$
		}

		return string;
	}

	/**
	 * string must not be null. Each & is doubled so it shows literally instead of marking a
	 * mnemonic.
	 */
	public static final String filterForMenu(String string) {

		// Menus always need & to be escaped
		string = string.replaceAll(AMPERSAND, "&&"); //$NON-NLS-1$

		return string;
	}

	/**
	 * <b>Note:</b> This method wraps by character count. It is the fastest way to calculate the wrap width, but is incorrect for
	 * proportional fonts. Use {@link #wrap(String, int, GC)} where the exact width matters.
	 */
	public static final String wrap(String string, int width) {
		if (string == null)
			return null;

		StringBuilder wrapped = new StringBuilder();
		StringBuilder buffer = new StringBuilder();

		// Delimiters are returned as tokens, so spaces, tabs and line breaks are kept and can be
		// tested one at a time.
		StringTokenizer tokens = new StringTokenizer(string, "\r\n\t ", true); //$NON-NLS-1$
		while (tokens.hasMoreTokens()) {
			String next = tokens.nextToken();

			if (next.startsWith("\n")) { //$NON-NLS-1$

				// It's a LF so 'intentionally wrap' by adding a LF to the wrapped result
				wrapped.append(buffer.toString());
				wrapped.append('\n');
				buffer.setLength(0);
				continue;
			}

			// CR is dropped; only LF forces an explicit break.
			if (next.startsWith("\r")) //$NON-NLS-1$
				continue;

			int length = buffer.length();
			// A token is never split, and one longer than width goes alone onto an empty line.
			// Example, width 5: "aa bb cc" becomes "aa bb\ncc", and the space before "cc" is
			// dropped.
			if (length != 0 && length + next.length() > width) {

				// Wrap
				wrapped.append(buffer.toString());
				wrapped.append('\n');
				buffer.setLength(0);

				// Don't carry a space to the 'new' line
				if (" ".equals(next)) //$NON-NLS-1$
					next = ""; //$NON-NLS-1$
			}

			buffer.append(next);
		}

		wrapped.append(buffer.toString());
		return wrapped.toString();
	}

	/**
	 * Same as wrap(String, int), but width is in pixels measured with gc's current font. gc must
	 * not be null.
	 */
	public static final String wrap(String string, int width, GC gc) {
		if (string == null)
			return null;

		StringBuilder wrapped = new StringBuilder();
		StringBuilder buffer = new StringBuilder();

		StringTokenizer tokens = new StringTokenizer(string, "\r\n\t ", true); //$NON-NLS-1$
		while (tokens.hasMoreTokens()) {
			String next = tokens.nextToken();

			if (next.startsWith("\n")) { //$NON-NLS-1$

				// It's a LF so 'intentionally wrap' by adding a LF to the wrapped result
				wrapped.append(buffer.toString());
				wrapped.append('\n');
				buffer.setLength(0);
				continue;
			}

			if (next.startsWith("\r")) //$NON-NLS-1$
				continue;

			int length = gc.textExtent(buffer.toString()).x;
			int nextLength = gc.textExtent(next.toString()).x;
			if (length != 0 && length + nextLength > width) {

				// Wrap
				wrapped.append(buffer.toString());
				wrapped.append('\n');
				buffer.setLength(0);

				// Don't carry a space to the 'new' line
				if (" ".equals(next)) //$NON-NLS-1$
					next = ""; //$NON-NLS-1$
			}

			buffer.append(next);
		}

		wrapped.append(buffer.toString());
		return wrapped.toString();
	}

	public static final String normalizeLineEndings(String string) {
		return normalizeLineEndings(string, System.getProperty("line.separator")); //$NON-NLS-1$
	}

	/**
	 * Normalizes all line endings within string to the requested normalized line ending. The original string is returned if the string does
	 * not need to be altered.
	 */
	public static final String normalizeLineEndings(String string, String normalized) {
		if (string == null)
			return null;

		// hadCR and hadLF mark a pending line break that is not yet written; the next character
		// decides whether it pairs with it. Example, normalized "\n": "a\r\nb\n\rc\r\rd" becomes
		// "a\nb\nc\n\nd".
		boolean hadCR = false;
		boolean hadLF = false;

		StringBuilder buffer = new StringBuilder();

		int size = string.length();
		for (int i=0; i<size; i++) {

			char ch = string.charAt(i);

			// CR?
			if (ch == '\r') {

				if (hadLF || hadCR) {

					buffer.append(normalized);

					if (hadCR) {

						// [CR][CR] is two line endings
						buffer.append(normalized);
					}

					// [LF][CR] is a single line ending
					hadCR = false;
					hadLF = false;
				} else {

					// [CR]
					hadCR = true;
				}

				continue;
			}

			// LF?
			if (ch == '\n') {

				if (hadLF || hadCR) {

					buffer.append(normalized);

					if (hadLF) {

						// [LF][LF] is two line endings
						buffer.append(normalized);
					}

					// [CR][LF] is a single line ending
					hadCR = false;
					hadLF = false;
				} else {

					// [LF]
					hadLF = true;
				}

				continue;
			}

			// It's a 'safe' character
			if (hadLF || hadCR) {
				buffer.append(normalized);
				hadCR = false;
				hadLF = false;
			}

			buffer.append(ch);
		}

		// Now handle the trailing char, if necessary
		if (hadLF || hadCR) {
			buffer.append(normalized);
		}

		// Return the original string if nothing changed
		String expandedStr = buffer.toString();
		// Returns the same instance when no line ending changed.
		return expandedStr.equals(string) ? string : expandedStr;
	}

	public static String[] extractCommandLine(String string) {
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder buffer = new StringBuilder();

		// Null or blank input gives an empty array, and surrounding whitespace is trimmed.
		String text = string != null ? string.trim() : ""; //$NON-NLS-1$
		final int size = text.length();

		boolean escaped = false;
		boolean doubleQuoted = false;
		boolean singleQuoted = false;
		// Backslash escapes apply only off Windows. They are checked before quotes, so they also
		// work inside both kinds of quote.
		boolean useEscapes = !Platform.isWindows();

		for (int i=0; i<size; i++) {
			char ch = text.charAt(i);

			if (escaped) {
				escaped = false;
				buffer.append(ch);
				continue;
			}

			if (useEscapes && (ch == '\\')) {
				escaped = true;
				continue;
			}

			if (doubleQuoted) {
				if (ch == '"')
					doubleQuoted = false;
				else
					buffer.append(ch);

				continue;
			}

			if (singleQuoted) {
				if (ch == '\'')
					singleQuoted = false;
				else
					buffer.append(ch);

				continue;
			}

			// Quote characters are removed. An empty quoted pair adds no argument, because empty
			// buffers are skipped.
			if (ch == '\"') {
				doubleQuoted = true;
				continue;
			}

			if (ch == '\'') {
				singleQuoted = true;
				continue;
			}

			if ((ch == ' ') || (ch == '\t')) {

				if (buffer.length() > 0) {
					addArg(list, buffer.toString());
					buffer.setLength(0);
				}

				continue;
			}

			buffer.append(ch);
		}

		// Unterminated input is kept: a trailing backslash stays, and an open quote is put back at
		// the start of the last argument.
		if (escaped)
			buffer.append('\\');
		else if (doubleQuoted)
			buffer.insert(0, '\"');
		else if (singleQuoted)
			buffer.insert(0, '\'');

		if (buffer.length() > 0)
			addArg(list, buffer.toString());

		return list.toArray(new String[0]);
	}

	private static void addArg(ArrayList<String> list, String arg) {
		// The first argument is turned into a full platform path; the rest pass unchanged.
		if (list.isEmpty())
			list.add(FilePath.getPathForPlatform(FilePath.getFullPath(null, arg)));
		else
			list.add(arg);
	}

	/**
	 * Null gives "". On Windows an argument containing a space, tab, backslash or quote is wrapped
	 * in quotes; elsewhere each such character is preceded by a backslash, e.g. it's a becomes
	 * it\'s\ a.
	 */
	public static String escapeCommandLine(String[] string) {
		StringBuilder buffer = new StringBuilder();

		if (string != null) {

			for (String s : string) {

				if (buffer.length() > 0)
					buffer.append(' ');

				if (Platform.isWindows()) {

					// Does it need to be quoted?
					boolean quote = false;
					int lenEscapes = ESCAPE_SET.length();
					for (int i=0; i<lenEscapes; i++) {
						if (s.indexOf(ESCAPE_SET.charAt(i)) != -1) {
							quote = true;
							break;
						}
					}

					// It doesn't; append it as-is.
					if (!quote) {
						buffer.append(s);
						continue;
					}

					if (s.indexOf('\"') == -1) {

						// Just double quote
						buffer.append('\"');
						buffer.append(s);
						buffer.append('\"');
					} else if (s.indexOf('\'') == -1) {

						// Just single quote
						buffer.append('\'');
						buffer.append(s);
						buffer.append('\'');
					} else {

						// Double quote and break up the inner double quotes
						buffer.append('\"');

						int len = s.length();
						for (int i=0; i<len; i++) {
							char ch = s.charAt(i);
							if (ch == '\"') {

								// Close double quotes, append ", open double quotes;
								buffer.append("\"'\"'\""); //$NON-NLS-1$
							} else {
								buffer.append(ch);
							}

						}

						buffer.append('\"');
					}
				} else {
					int len = s.length();
					for (int i=0; i<len; i++) {
						char ch = s.charAt(i);

						// Does it need to be escaped?
						if (ESCAPE_SET.indexOf(ch) != -1)
							buffer.append('\\');

						// Append it
						buffer.append(ch);
					}
				}
			}
		}

		return buffer.toString();
	}

	public static final boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}
}
