package com.belbelio.eclipse.targetregistereditor.exporter.share;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.exporter.cheader.NodeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Common tool.
 *
 */
public class Tools {
	/**
	 * Caches are static, keyed by board, and last until clearExportData; changes to a board are
	 * not seen before that.
	 */
	private static HashMap<BoardData, PeripheralData[]> perilpheralMap = new HashMap<BoardData, PeripheralData[]>();
	private static HashMap<BoardData, MemoryData[]> memoryMap = new HashMap<BoardData, MemoryData[]>();
	private static HashMap<BoardData, RegisterData[]> registerMap = new HashMap<BoardData, RegisterData[]>();
	private static HashMap<BoardData, ArrayList<TargetData>> dataMap = new HashMap<BoardData, ArrayList<TargetData>>();
	private static HashMap<BoardData, NodeData[]> nodeMap = new HashMap<BoardData, NodeData[]>();

	/**
	 * Check whether the string is empty.
	 *
	 * @param s
	 *            String.
	 * @return If empty, return true.
	 */
	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty.
		if (s == null || s.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check whether is a number.
	 *
	 * @param text
	 *            String text.
	 * @return If a number, return true.
	 */
	public static boolean isNumber(String text) {
		try {
			// Accepts an optional sign and decimal, 0x, # or leading-zero octal. "0x1F" passes,
			// "08" fails, and null or values beyond long range return false.
			Long.decode(text);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * To generate name string.
	 *
	 * @param name
	 * @return If name string is empty, return "<Undefined>".
	 */
	public static String getNameString(String name) {
		return isEmpty(name) ? "<Undefined>" : name;
	}

	/***************************************************************************
	 * Get all exported data in the TCF.
	 * 
	 * @param bd
	 * @return data array.
	 **************************************************************************/
	public static TargetData[] getAllExportedData(BoardData bd) {
		// The list is built from the getters' results; the call order memory, peripherals,
		// registers sets the output order.
		ArrayList<TargetData> list = new ArrayList<TargetData>();
		// It is rebuilt on each call, so data cached by earlier getter calls is included.
		Collections.addAll(list, getMemoryData(bd));
		Collections.addAll(list, getPeripheralData(bd));
		Collections.addAll(list, getRegisterData(bd));
		dataMap.put(bd, list);

		return list.toArray(new TargetData[0]);
	}

	/***************************************************************************
	 * Get exported peripheral data in the TCF according to the board information.
	 * 
	 * @param board
	 * @return peripheral data array.
	 **************************************************************************/
	public static PeripheralData[] getPeripheralData(BoardData board) {
		PeripheralData[] pDatas = perilpheralMap.get(board);
		// An empty cached array counts as missing, so a board with no peripherals is rebuilt on
		// every call.
		if (pDatas == null || pDatas.length == 0) {
			pDatas = board.getAllPeripherals();
			perilpheralMap.put(board, pDatas);
			// Items join the exported list only on a cache miss, so repeat calls add no
			// duplicates.
			for (PeripheralData ph : pDatas) {
				setExportedData(board, ph);
			}
			return pDatas;
		} else {
			return pDatas;
		}
	}

	/***************************************************************************
	 * Get exported register data in the TCF according to the board information.
	 * 
	 * @param board
	 * @return register data array.
	 **************************************************************************/
	public static RegisterData[] getRegisterData(BoardData board) {
		RegisterData[] rDatas = registerMap.get(board);
		if (rDatas == null || rDatas.length == 0) {
			// Get all register data from board.
			ArrayList<IRegisterData> rList = new ArrayList<IRegisterData>();
			TargetData[] tDatas = board.getAllDataOfType(TargetDataType.Register);
			for (TargetData t : tDatas) {
				// Assumes every Register-type item is a RegisterData; anything else throws
				// ClassCastException.
				RegisterData r = (RegisterData) t;
				// Only add registers are not included in a peripheral as member.
				if (r.getRefPeripheral() == null) {
					setExportedData(board, r);
					rList.add(r);
				}
			}
			rDatas = rList.toArray(new RegisterData[0]);
			registerMap.put(board, rDatas);
			return rDatas;
		} else {
			return rDatas;
		}
	}

	/***************************************************************************
	 * Get exported memory data in the TCF according to the board information.
	 * 
	 * @param board
	 * @return memory data array.
	 **************************************************************************/
	public static MemoryData[] getMemoryData(BoardData board) {
		MemoryData[] mDatas = memoryMap.get(board);
		if (mDatas == null || mDatas.length == 0) {
			mDatas = board.getMemory();
			memoryMap.put(board, mDatas);
			for (MemoryData md : mDatas) {
				setExportedData(board, md);
			}
			return mDatas;
		} else {
			return mDatas;
		}
	}

	/***************************************************************************
	 * Generate exported node data array of the TCF according to the board
	 * information.
	 * 
	 * @param board
	 * @return node data array.
	 **************************************************************************/
	public static NodeData[] getAllNodeData(BoardData board) {
		NodeData[] nDatas = nodeMap.get(board);
		if (nDatas == null || nDatas.length == 0) {
			nDatas = new NodeData[] {
					new NodeData(board, TargetDataType.Memory),
					new NodeData(board, TargetDataType.Peripheral),
					new NodeData(board, TargetDataType.Register) };
		}
		// The array is stored again even when it came from the cache.
		nodeMap.put(board, nDatas);
		return nDatas;
	}

	/**
	 * Appends without checking for duplicates, and creates the board's list on first use.
	 */
	private static void setExportedData(BoardData board, TargetData data) {
		ArrayList<TargetData> list = dataMap.get(board);
		if (list == null) {
			list = new ArrayList<TargetData>();
		}
		list.add(data);
		if (!dataMap.containsKey(board)) {
			dataMap.put(board, list);
		}
	}

	/***************************************************************************
	 * Clear all exported data map.
	 **************************************************************************/
	public static void clearExportData() {
		perilpheralMap.clear();
		memoryMap.clear();
		registerMap.clear();
		dataMap.clear();
		nodeMap.clear();
	}
}
