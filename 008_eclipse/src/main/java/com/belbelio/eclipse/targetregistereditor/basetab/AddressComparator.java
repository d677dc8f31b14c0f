/*
 * Orders table rows by their memory offset, ascending or descending.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;

import java.util.Comparator;

public class AddressComparator implements Comparator<TargetData> {

	private final boolean ascend;
	
	public AddressComparator(boolean ascend) {
		this.ascend = ascend;
	}
	
	@Override
	public int compare(TargetData o1, TargetData o2) {
		// Every element must implement IMemoryData, or the cast throws ClassCastException.
		IMemoryData d1 = (IMemoryData)o1;
		IMemoryData d2 = (IMemoryData)o2;
		long v1 = d1.getOffsetValue();
		long v2 = d2.getOffsetValue();
		
		// Compares rather than subtracts, so offsets far apart cannot overflow; offsets 8 and 4
		// give 1, or -1 when descending.
		int ret = v1 == v2 ? 0 : (v1 > v2 ? 1 : -1);
		return ascend ? ret : -ret;
	}

}
