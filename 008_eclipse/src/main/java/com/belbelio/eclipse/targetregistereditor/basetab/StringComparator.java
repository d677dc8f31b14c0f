/*
 * Orders rows by a column's text using String.compareTo, which is case-sensitive.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.Comparator;

public class StringComparator implements Comparator<TargetData> {

	private BaseTable table;
	private int columnIndex;
	private boolean ascend;

	StringComparator(BaseTable table, int idx, boolean ascend) {
		this.table = table;
		this.columnIndex = idx;
		this.ascend = ascend;
	}

	@Override
	public int compare(TargetData T1, TargetData T2) {
		String s1 = table.getValue(T1, columnIndex);
		String s2 = table.getValue(T2, columnIndex);
		int result = 0;
		// Null text sorts before any string when ascending and after all strings when descending.
		if (s1 == null && s2 == null) {
			return 0;
		} else if (s1 == null) {
			result = -1;
		} else if (s2 == null) {
			result = 1;
		} else {
			result = s1.compareTo(s2);
		}
		return ascend ? result : -result;
	}
}
