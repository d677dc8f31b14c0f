/*
 * Orders rows by a column's text read as an integer, ascending or descending.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.Comparator;

public class NumberComparator implements Comparator<TargetData>  {

	private int columnIndex;
	private boolean ascend;
	private BaseTable table;

	public NumberComparator(BaseTable table, int columnIdx, boolean ascend) {
		this.table = table;
		this.columnIndex = columnIdx;
		this.ascend = ascend;
	}

	/**
	 * Long.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x10" is 16. Unparsable
	 * or null text becomes -1 and sorts together with real -1 values.
	 */
	private long getLongValue(String s) {
		try {
			return Long.decode(s).longValue();
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public int compare(TargetData T1, TargetData T2) {
		String s1 = table.getValue(T1, columnIndex);
		String s2 = table.getValue(T2, columnIndex);

		long v1 = getLongValue(s1);
		long v2 = getLongValue(s2);

		long diff = v1 - v2;
		// Example: "0x10" against "15" gives a diff of 1, so the result is 1 ascending and -1
		// descending.
		int result = diff > 0 ? 1 : -1;
		if (diff == 0) {
			result = 0;
		}
		return ascend ? result : -1 * result;
	}
}
