/*
 * Holds the board data and include files registered for each TargetBoard in static maps that all
 * callers share, until clear empties both maps. The maps keep insertion order, so getAllTargets
 * lists targets in the order setBoards first registered them. A target that has only include files
 * is not listed. resolveBoardByName returns the first entry whose name is exactly equal, or null
 * when the target is unknown or no name matches.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.util.LinkedHashMap;

public class TransformerManager {
	private static LinkedHashMap<TargetBoard, File[]> incMap = new LinkedHashMap<TargetBoard, File[]>();
	
	private static LinkedHashMap<TargetBoard, BoardData[]> bdMap = new LinkedHashMap<TargetBoard, BoardData[]>();
	
	protected static void setBoards(TargetBoard tp, BoardData[] bds) {
		bdMap.put(tp, bds);
	}

	protected static void setIncs(TargetBoard tp, File[] incs) {
		incMap.put(tp, incs);
	}

	protected static TargetBoard[] getAllTargets() {
		return bdMap.keySet().toArray(new TargetBoard[0]);
	}

	protected static BoardData[] getBoards(TargetBoard tb) {
		return bdMap.get(tb);
	}

	protected static File[] getIncs(TargetBoard tb) {
		return incMap.get(tb);
	}

	protected static BoardData resolveBoardByName(TargetBoard tf, String name) {
		BoardData[] bds = bdMap.get(tf);

		if (bds == null)
			return null;

		for (BoardData bd : bds) {
			if (name.equals(bd.getName()))
				return bd;
		}

		return null;
	}

	protected static void clear() {
		incMap.clear();
		bdMap.clear();
	}
}
