/*
 * Checks that runs of digits compare by numeric value, so leading zeros drop out and 9 precedes
 * 10, and that only the caseless comparator ignores letter case.
 */
package com.belbelio.eclipse.toolkit.utility.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class NumericStringComparatorTest {

	@Test
	void numbersCompareByValue() {
		List<String> names = Arrays.asList("file10", "File2", "file1", "file02b", "file");
		names.sort(NumericStringComparator.CASELESS_COMPARATOR);
		// "file02b" follows "File2" because 02 equals 2 and the extra "b" decides.
		assertEquals("[file, file1, File2, file02b, file10]", names.toString());
		assertEquals(0, NumericStringComparator.CASELESS_COMPARATOR.compare("ABC7", "abc007"));
		assertTrue(NumericStringComparator.compareStrings("B", "a") < 0);   // case counts here
		assertTrue(NumericStringComparator.compareStrings("x9", "x10") < 0);
	}
}
