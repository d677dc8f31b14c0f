/*
 * Edits the concatenated registers of the current board as a nine-column table, one ConcatRegData
 * per row, with a name, a GUI name and, for each of a low and a high part, a register, a shift and
 * a mask. Cell text is read and written through getValue and setValue, with shift and mask kept as
 * strings. Each register column offers a list built by getRegisterNames, which also records every
 * offered name in regLowMap or regHighMap. setValue resolves a chosen name only through those
 * maps, so a column's list must be built before its value is set, and a board change empties both
 * maps.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class ConcatRegTable extends BaseTable {
	/**
	 * Name-to-register lookup for the low and high register columns, refilled each time that
	 * column's list is built.
	 */
	private HashMap<String,IRegisterData> regLowMap=new HashMap<String, IRegisterData>();
	private HashMap<String,IRegisterData> regHighMap=new HashMap<String, IRegisterData>();
	
	/**
	 * Column indices into the per-column arrays; SIZE is the column count.
	 */
	private static final int
	idxNum=0,
	idxName=1,
	idxGUIname=2,
	idxLowRegName=3,
	idxLowShift=4,
	idxLowMask=5,
	idxHighRegName=6,
	idxHighShift=7,
	idxHighMask=8,		
	SIZE=9;

	private static final String[]	columnNames={
		Messages.getString("GUI.Num"),
		"*"+Messages.getString("GUI.UniqueName"),
		Messages.getString("GUI.GUINAME"),
		Messages.getString("ConcatenateRegister.CR_LowName"),
		Messages.getString("ConcatenateRegister.CR_LowShift"),
		Messages.getString("ConcatenateRegister.CR_LowMask"),
		Messages.getString("ConcatenateRegister.CR_HighName"),
		Messages.getString("ConcatenateRegister.CR_HighShift"),
		Messages.getString("ConcatenateRegister.CR_HighMask")
	};

	/**
	 * Eight entries, in column order from the name column onward.
	 */
	private static final String[]	columnTips={
		Messages.getString("TIP_ConcatRegister_Name"),
		Messages.getString("TIP_ConcatRegister_GUIName"),
		Messages.getString("TIP_ConcatRegister_LowName"),
		Messages.getString("TIP_ConcatRegister_LowShift"),
		Messages.getString("TIP_ConcatRegister_LowMask"),
		Messages.getString("TIP_ConcatRegister_HighName"),
		Messages.getString("TIP_ConcatRegister_HighShift"),
		Messages.getString("TIP_ConcatRegister_HighMask")
	};


	public ConcatRegTable(File file, Composite parent) {
		super(file, parent, true);
	}


	@Override
	protected int[] getCellEditorTypes() {
		// One code per column, indexed by the idx constants: both register-name columns share code
		// 2, the name, GUI name, shift and mask columns share 1, and the number column has 5;
		// BaseTable interprets the codes.
		int[] editors=new int[SIZE];
		editors[idxNum]=5;
		editors[idxName]=1;	
		editors[idxGUIname]=1;
		editors[idxLowRegName]=2;
		editors[idxLowShift]=1;
		editors[idxLowMask]=1;
		editors[idxHighRegName]=2;
		editors[idxHighShift]=1;
		editors[idxHighMask]=1;

		return editors;
	}

	@Override
	protected String[] getColumnNames() {
		return columnNames;
	}
	@Override
	protected String[] getColumnTooltips(){
		return columnTips;
	}
	@Override
	protected String[] getComboItemsOfColumn(TableItem item,int columnIndex){

		// Each register column leaves out whatever register is set in the other slot of the same
		// row.
		switch(columnIndex){
		case idxLowRegName:
		{
			IRegisterData highReg=null;
			if(item!=null){
				ConcatRegData cr=(ConcatRegData)item.getData();
				if(cr!=null)
					highReg=cr.getHighReg();
			}
			
			return getRegisterNames(regLowMap,item,highReg);
		}
		
		case idxHighRegName:
		{
			IRegisterData lowReg=null;
			if(item!=null){
				ConcatRegData cr=(ConcatRegData)item.getData();
				if(cr!=null)
					lowReg=cr.getLowReg();
			}
				
			return getRegisterNames(regHighMap,item,lowReg);
		}
		default:
		break;
		}		
		
		return null;
	}
	/**
	 * reg is the register to leave out by name, and the item's row data is the concat register to
	 * leave out by identity; entries with empty names are skipped. With registers R0 and R1,
	 * concat registers C0 (this row) and C1, and R1 in the other slot, the result is C1, R0. A
	 * duplicate name is listed twice and the map keeps the later object, so a concat register
	 * replaces a plain register of the same name.
	 */
	private String[] getRegisterNames(HashMap<String, IRegisterData> regMap, TableItem item,IRegisterData reg){
		// Clearing first means the map holds only the names in the list being returned.
		regMap.clear();
		
		ConcatRegData cr=null;
		if(item!=null){
			cr=(ConcatRegData)item.getData();
		}
		
		//add all registers
		RegisterData[] regs=currentBoard.getRegisters();
		int len=regs.length;
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<len;i++){
			String name=regs[i].getName();
			//Check if not current regsiter
			if(reg==null)
			{
				if(!Tools.isEmpty(name)){
					list.add(name);
					regMap.put(name, regs[i]);
				}
			}
			else
			{//remove self
				if(!name.equals(reg.getName()))
				{
					if(!Tools.isEmpty(name)){
						list.add(name);
						regMap.put(name, regs[i]);
					}
				}
			}
		}
		//add concatrenate register
		ConcatRegData[] crs=currentBoard.getConcatReg();
		for(int i=0;i<crs.length;i++){
			
			if(cr==null){				
				String name=crs[i].getName();
				//Check if not current regsiter
				if(reg==null)
				{
					if(!Tools.isEmpty(name)){
						list.add(name);
						regMap.put(name, crs[i]);
					}
				}
				else
				{//remove self
					if(!name.equals(reg.getName()))
					{
						if(!Tools.isEmpty(name)){
							list.add(name);
							regMap.put(name, crs[i]);
						}
					}
				}
			}else if(cr!=crs[i]){
				String name=crs[i].getName();
				//Check if not current regsiter
				if(reg==null)
				{
					if(!Tools.isEmpty(name)){
						list.add(name);
						regMap.put(name, crs[i]);
					}
				}
				else
				{//remove self
					if(!name.equals(reg.getName()))
					{
						if(!Tools.isEmpty(name)){
							list.add(name);
							regMap.put(name, crs[i]);
						}
					}
				}
			}			
		}
		Collections.sort(list);
		return list.toArray(new String[0]);
	}

	@Override
	protected TargetData getRowData() {
		return DataFactory.createConcatRegData();
	}

	@Override
	protected TargetDataType getSupportedDataType() {
		return TargetDataType.Concat_Register;
	}
	@Override
	protected void activeBoardChanged(BoardData newBoard){
		super.activeBoardChanged(newBoard);
		//flush registers
		regHighMap.clear();	
		regLowMap.clear();
	}

	@Override
	protected String getValue(TargetData data, int idx) {
		ConcatRegData cr=(ConcatRegData)data;
		IRegisterData reg;
		switch(idx){
		case idxName:
			return cr.getName();
		case idxGUIname:
			return cr.getDescription();
		case idxHighRegName:
			reg=cr.getHighReg();
			if(reg!=null)
				return reg.getName();
			else
				return "";
		case idxHighShift:
			return cr.getHighShift();
		case idxLowRegName:
			reg=cr.getLowReg();
			if(reg!=null)
				return reg.getName();
			else
				return "";
		case idxLowShift:
			return cr.getLowShift();
		case idxHighMask:
			return cr.getHighMask();	
		case idxLowMask:
			return cr.getLowMask();	
		}
		// The number column and any unknown index give an empty string.
		return "";
	}

	@Override
	protected void setValue(TargetData data, int idx, String newVal) {
		ConcatRegData cr=(ConcatRegData)data;
		switch(idx){
		case idxName:
			cr.setName(newVal);
			break;
		case idxGUIname:
			cr.setDescription(newVal);
			break;
			
		case idxHighRegName:
		{
			IRegisterData reg=cr.getHighReg();
			// The old register is removed first, so an empty name or one missing from the map
			// leaves the slot empty; a register is set only if it has a container.
			if(reg!=null){
				cr.setHighReg(null);
			}
			if(!Tools.isEmpty(newVal)){
				IRegisterData newReg=regHighMap.get(newVal);
				if(newReg!=null && newReg.getContainer()!=null)
					cr.setHighReg(newReg);
			}
			break;
		}
		case idxHighShift:
			cr.setHighShift(newVal);
			break;
		case idxLowRegName:
		{
			IRegisterData regOld=cr.getLowReg();
			if(regOld!=null){
				cr.setLowReg(null);
			}
			// Same rule as the high register column, using regLowMap.
			if(!Tools.isEmpty(newVal)){
				IRegisterData newReg=regLowMap.get(newVal);
				if(newReg!=null && newReg.getContainer()!=null)
					cr.setLowReg(newReg);
			}
			break;
		}
		case idxLowShift:
			cr.setLowShift(newVal);
			break;
		case idxHighMask:
			cr.setHighMask(newVal);
			break;
		case idxLowMask:
			cr.setLowMask(newVal);
			break;
		}

	}
	@Override
	protected int getFirstEditableColumn() {
		// Returns the name column's index, which follows the number column.
		return idxName;
	}


	@Override
	protected String getDescription() {
		return Messages.getString("ConcatenateRegister.Description");
	}
	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_concat_register";
	}
	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Concat_Register;
	}
	@Override
	protected String getTitle() {
		return Messages.getString("TitleConcatRegister");
	}


}
