package com.belbelio.eclipse.toolkit.utility.text;

import java.util.Comparator;

/**
 * Orders strings so that runs of digits compare by their numeric value, e.g. "item2" before
 * "item10".
 */
public class NumericStringComparator implements Comparator<String> {

	/** Numeric-aware order that ignores letter case. */
	public static final NumericStringComparator CASELESS_COMPARATOR = new NumericStringComparator(true);

	private final boolean mCaseless;

	private NumericStringComparator(boolean caseless) {
		mCaseless = caseless;
	}

	@Override
	public int compare(String s1, String s2) {
		return compare(s1, s2, mCaseless);
	}

	/** Numeric-aware order that respects letter case. */
	public static int compareStrings(String s1, String s2) {
		return compare(s1, s2, false);
	}

	private static int compare(String s1, String s2, boolean caseless) {
		if (s1 == null || s2 == null) {
			// null sorts before any string
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		int i = 0, j = 0;
		int len1 = s1.length(), len2 = s2.length();
		while (i < len1 && j < len2) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				// Skip leading zeros, then the longer run of digits is the larger number; runs of
				// equal length compare digit by digit.
				while (i < len1 && s1.charAt(i) == '0') i++;
				while (j < len2 && s2.charAt(j) == '0') j++;
				int end1 = i, end2 = j;
				while (end1 < len1 && Character.isDigit(s1.charAt(end1))) end1++;
				while (end2 < len2 && Character.isDigit(s2.charAt(end2))) end2++;
				if (end1 - i != end2 - j) {
					return (end1 - i) - (end2 - j);
				}
				for (; i < end1; i++, j++) {
					int diff = s1.charAt(i) - s2.charAt(j);
					if (diff != 0) {
						return diff;
					}
				}
				continue;
			}
			if (caseless) {
				c1 = Character.toLowerCase(Character.toUpperCase(c1));
				c2 = Character.toLowerCase(Character.toUpperCase(c2));
			}
			if (c1 != c2) {
				return c1 - c2;
			}
			i++;
			j++;
		}
		return (len1 - i) - (len2 - j);
	}
}
