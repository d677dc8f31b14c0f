/*
 * Wraps one parsed BCD board and exposes its item sets as typed arrays. Each array getter walks
 * one set of the board, casts every element to its item type and usually drops items that report
 * isEmpty. App loads and RTOS entries are copied without a filter, and endianness entries are kept
 * only when their endianness is set. The name and description come back as empty strings instead
 * of null. The two mode getters turn the first mode that is set into a display string through
 * tables in IDataConstants.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import com.belbelio.bcdutils.data.BcdAppLoad;
import com.belbelio.bcdutils.data.BcdBoard;
import com.belbelio.bcdutils.data.BcdConcatRegister;
import com.belbelio.bcdutils.data.BcdConnectMode;
import com.belbelio.bcdutils.data.BcdCrossTrigger;
import com.belbelio.bcdutils.data.BcdDisconnectMode;
import com.belbelio.bcdutils.data.BcdEndianess;
import com.belbelio.bcdutils.data.BcdEnum;
import com.belbelio.bcdutils.data.BcdItem;
import com.belbelio.bcdutils.data.BcdMapRule;
import com.belbelio.bcdutils.data.BcdMemory;
import com.belbelio.bcdutils.data.BcdPeripheral;
import com.belbelio.bcdutils.data.BcdRTOS;
import com.belbelio.bcdutils.data.BcdRegister;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class TargetBcdBoard {
	private BcdBoard bcdBoard;

	 TargetBcdBoard(BcdBoard bcdBoard) {
		this.bcdBoard = bcdBoard;
	}
	/**
	 * Every getter reads this field afresh, so calls made after a swap see the new board.
	 */
	void setBoard(BcdBoard board){
		this.bcdBoard = board;
	}

	public String getBoardName() {
		String name = bcdBoard.getName();
		if (name == null) name = ""; 
		return name;
	}

	public String getDescription() {
		String des = bcdBoard.getDescription();
		if (des == null)
			des = "";
		return des;
	}

	/**
	 * The list is typed to the common BcdItem base. toArray with a BcdEnum[0] template still
	 * yields a BcdEnum array, because only BcdEnum elements are added. Element order follows the
	 * board set's iteration order.
	 */
	public BcdEnum[] getEnumerations() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdEnumSet().iterator(); i.hasNext();) {
			BcdEnum bcdEnum = (BcdEnum) i.next();
			if (bcdEnum.isEmpty() == false)
				list.add(bcdEnum);
		}
		return list.toArray(new BcdEnum[0]);
	}

	public BcdMapRule[] getMapRules() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdMapRuleSet().iterator(); i
				.hasNext();) {
			BcdMapRule bcdMapRule = (BcdMapRule) i.next();
			if (bcdMapRule.isEmpty() == false)
				list.add(bcdMapRule);
		}
		return list.toArray(new BcdMapRule[0]);
	}

	public BcdMemory[] getMemorys() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdMemorySet().iterator(); i.hasNext();) {
			BcdMemory bcdMemory = (BcdMemory) i.next();
			if (bcdMemory.isEmpty() == false)
				list.add(bcdMemory);
		}

		return list.toArray(new BcdMemory[0]);
	}

	public BcdPeripheral[] getPeripherals() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdPeripheralSet().iterator(); i
				.hasNext();) {
			BcdPeripheral bcdPheripheral = (BcdPeripheral) i.next();
			if (bcdPheripheral.isEmpty() == false)
				list.add(bcdPheripheral);
		}

		return list.toArray(new BcdPeripheral[0]);
	}

	/**
	 * Unlike the other getters, this one uses a list already typed to BcdRegister; the filtering
	 * is the same.
	 */
	public BcdRegister[] getRegisters() {
		ArrayList<BcdRegister> list = new ArrayList<BcdRegister>();
		for (Iterator<?> i = bcdBoard.getBcdRegisterSet().iterator(); i
				.hasNext();) {
			BcdRegister bcdRegister = (BcdRegister) i.next();
			if (bcdRegister.isEmpty() == false)
				list.add(bcdRegister);
		}
		
		return  list.toArray(new BcdRegister[0]);
	}
	
	/**
	 * There is no isEmpty filter here, so every app load entry is returned, empty or not.
	 */
	public BcdAppLoad[] getAppLoad() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdAppLoadSet().iterator(); i.hasNext();){
			BcdAppLoad bcdAppLoad = (BcdAppLoad) i.next();
			list.add(bcdAppLoad);
		}
	return list.toArray(new BcdAppLoad[0]);
	}
	
	public BcdConcatRegister[] getConReg() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdConcatRegisterSet().iterator(); i
				.hasNext();) {
			BcdConcatRegister bcdConReg = (BcdConcatRegister) i.next();
			if (bcdConReg.isEmpty() == false)
				list.add(bcdConReg);
		}

		return list.toArray(new BcdConcatRegister[0]);
	}
	
	public BcdCrossTrigger[] getCrsTrg() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdCrossTriggerSet().iterator(); i.hasNext();){
			BcdCrossTrigger bcdCrsTrg = (BcdCrossTrigger) i.next();
			if (bcdCrsTrg.isEmpty() == false)
				list.add(bcdCrsTrg);
		}
		return list.toArray(new BcdCrossTrigger[0]);
	}
	
	/**
	 * Filters on isSetEndianess rather than isEmpty, so only entries with an explicit endianness
	 * pass.
	 */
	public BcdEndianess[] getEndianess() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdEndianessSet().iterator(); i.hasNext();){
			BcdEndianess bcdEndianess = (BcdEndianess) i.next();
			if (bcdEndianess.isSetEndianess()==true)
				list.add(bcdEndianess);
		}
		return list.toArray(new BcdEndianess[0]);
	}
	
	/**
	 * Every RTOS entry is returned without filtering.
	 */
	public BcdRTOS[] getRtos() {
		ArrayList<BcdItem> list = new ArrayList<BcdItem>();
		for (Iterator<?> i = bcdBoard.getBcdRTOSSet().iterator(); i.hasNext();){
			BcdRTOS bcdRtos = (BcdRTOS) i.next();
			list.add(bcdRtos);
		}
		return list.toArray(new BcdRTOS[0]);
	}
	
	/**
	 * Returns the label for the first connect mode that is set, using its numeric value as an
	 * index into IDataConstants.conModes. The value must be a valid index into that table. Returns
	 * null when no entry has a mode set.
	 */
	public String getConnectMode(){
		for (Iterator<?> i = bcdBoard.getBcdConnectModeSet().iterator(); i.hasNext();){
			BcdConnectMode conMode = (BcdConnectMode) i.next();
			if (conMode.isSetConnectMode()) {
				return IDataConstants.conModes[conMode.getConnectMode()];
			}
		}
		return null;
	}
	/**
	 * Same lookup as getConnectMode, but it reads disconnect modes and the disModes table.
	 */
	public String getDisconnectMode(){
		for (Iterator<?> i = bcdBoard.getBcdDisconnectModeSet().iterator(); i.hasNext();){
			BcdDisconnectMode disconMode = (BcdDisconnectMode) i.next();
			if (disconMode.isSetDisconnectMode()) {
				return IDataConstants.disModes[disconMode.getDisconnectMode()];
			}
		}
		return null;
	}

}
