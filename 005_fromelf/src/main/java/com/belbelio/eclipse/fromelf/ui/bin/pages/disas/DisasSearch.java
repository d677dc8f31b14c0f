package com.belbelio.eclipse.fromelf.ui.bin.pages.disas;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Listener;

/**
 * One search of the disassembly listing: what to look for, which way, and whether to wrap at the
 * end of the listing. Listeners added here hear when the search is over.
 */
public class DisasSearch {

	/** What the term names. */
	public enum Type {
		/** the name of a symbol: matches the symbol's heading line */
		Symbol,
		/** an address (0x8000, 32768, #8000): matches the line of that address */
		Address,
		/** any text: matches every line containing it, ignoring case */
		String
	}

	/** Which way to search from the top line of the view. */
	public enum Direction {
		forward, backward
	}

	/** A symbol heading line of the listing: "00008000 <main>:" */
	private static final Pattern SYMBOL_LINE = Pattern.compile("^([0-9a-fA-F]+) <(.+)>:$"); //$NON-NLS-1$
	/** An instruction line of the listing: "    0x00008000:    push    {r7, lr}" */
	private static final Pattern ADDRESS_LINE = Pattern.compile("^\\s+0x([0-9a-fA-F]+):.*$"); //$NON-NLS-1$

	private final String term;
	private final Direction direction;
	private final Type type;
	private final boolean wrap;
	private final List<Listener> completionListeners = new ArrayList<Listener>();
	private final long address;
	private final String lowerCaseTerm;

	public DisasSearch(String term, Direction direction, Type type, boolean wrap) {
		this.term = term;
		this.direction = direction;
		this.type = type;
		this.wrap = wrap;
		this.lowerCaseTerm = term.toLowerCase(Locale.ROOT);
		long value = -1;
		if (type == Type.Address) {
			try {
				value = Long.decode(term);
			} catch (NumberFormatException e) {
				// matches no line
			}
		}
		this.address = value;
	}

	public boolean isWrap() {
		return wrap;
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * @param line
	 *            a line of the listing
	 * @return true if the line is one this search looks for
	 */
	public boolean matches(String line) {
		switch (type) {
		case Symbol: {
			Matcher m = SYMBOL_LINE.matcher(line);
			return m.matches() && m.group(2).equals(term);
		}
		case Address: {
			Matcher m = ADDRESS_LINE.matcher(line);
			if (!m.matches()) {
				m = SYMBOL_LINE.matcher(line);
				if (!m.matches()) {
					return false;
				}
			}
			try {
				return address != -1 && Long.parseUnsignedLong(m.group(1), 16) == address;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		default:
			return line.toLowerCase(Locale.ROOT).contains(lowerCaseTerm);
		}
	}

	public void addCompletionListener(Listener listener) {
		completionListeners.add(listener);
	}

	public List<Listener> getCompletionListeners() {
		return completionListeners;
	}

	@Override
	public String toString() {
		return type + " \"" + term + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
