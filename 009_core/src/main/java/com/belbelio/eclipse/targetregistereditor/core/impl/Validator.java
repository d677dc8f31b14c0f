/*
 * Checks the names, addresses, access settings and map-rule bases of a target board's data:
 * memory, peripherals, registers, bit fields, enumerations and group views. Results are written
 * back with reportError on the implementation objects under keys such as "name", "address",
 * "base", "access", "BitField" and "enumItem". Two pieces of static state are shared by every
 * call. currentMode selects the naming rules and whether offsets that cannot be computed suppress
 * overlap errors. allNameMap is rebuilt during each validateDataName pass by storeNames, then
 * extended with group names, so group-view duplicate checks must run after the board data names
 * are stored.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class Validator {
	
	/**
	 * Shared by every check in this class; it changes only through setMode.
	 */
	private static ValidationMode currentMode = ValidationMode.DS5Mode;
	/**
	 * Keyed by object rather than by name, so several objects can share one name.
	 * getListWithSameName relies on this to find duplicates.
	 */
	private static HashMap<Object, String> allNameMap = new HashMap<Object, String>();
	
	/**
	 * The mode is stored before anything else, so the revalidation below already uses the new
	 * rules. A null target only switches the mode.
	 */
	static void setMode(ValidationMode mode, TargetBoard target) {
		currentMode = mode;
		
		if(target == null) {
			return;
		}
		
		// Per board, names are checked first, then addresses, and finally each register's summary
		// of its bit-field errors, so that summary reflects every result produced above it.
		for(BoardData board : target.getBoards()) {
			validateDataName(board);
			validateAllDataAddress(board, TargetDataType.Memory);
			validateAllDataAddress(board, TargetDataType.Peripheral);
			validateAllDataAddress(board, TargetDataType.Register);
			for(RegisterData r : board.getRegisters()) {
				((RegisterDataImpl)r).reportError("BitField", validateChildOfRegister(r));
			}
		}
	}
	
	static ValidationMode getMode() {
		return currentMode;
	}
	/**
	 * Convert string value to long value
	 * @param strVal
	 * @return the decoded value, or 0 if it cannot be decoded
	 */
	static long getLongValue(String strVal){
		
		try {
			return Long.decode(strVal);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Validate the long value of the specified value
	 * @param newVal - value to be validated
	 * @return Error type
	 */
	static ErrorType validateLongValue(String newVal) {
		
		long val;
		
		if(Tools.isEmpty(newVal)) {
			return null;
		}
		
		try {	
			newVal = checkDS5Prefix(newVal);
			val = Long.decode(newVal);
			if(val >= 0) {
				return null;
			}
			
			return ErrorType.Address_Negative;
		}
		catch(NumberFormatException ne) {
			return ErrorType.Address_BadFormat;
		}
	}
	
	/**
	 * Only values containing ':' are changed. They are upper-cased as a whole, so "ahb:0x1f"
	 * becomes "0X1F", which Long.decode still accepts. An unknown prefix such as "ZZ:10" keeps its
	 * colon, and decoding it then fails.
	 */
	private static String checkDS5Prefix(String newVal){
				
		if(newVal.contains(":") == false) {
			return newVal;
		}
		
		
		newVal = newVal.toUpperCase();
		if(newVal.startsWith("H:") || newVal.startsWith("P:") ) {			
			newVal = newVal.substring(2);
		}
		else if(newVal.startsWith("XS:") || newVal.startsWith("XP:") || newVal.startsWith("XH:") || newVal.startsWith("XN:")){			
			newVal = newVal.substring(3);
		}
		else if(newVal.startsWith("APB:") || newVal.startsWith("AHB:")){
			newVal = newVal.substring(4);
		}
		else if(newVal.startsWith("XAPB:") || newVal.startsWith("XAHB:")){
			newVal = newVal.substring(5);
		}
		
		return newVal;
	}

	/**
	 * Check whether newName is a valid name for specified TargetData
	 * 
	 * @param data - the specified data
	 * @param name - the name to be validated
	 * @return Error type
	 */
	static ErrorType validateName(TargetData data, String name) {
		ErrorType type = validateNameValue(name);
		if(type != null) {
			return type;
		}
		
		if(data instanceof BitFieldData) {
			return validateBitFieldName((BitFieldData)data);
		}
		
		IDataContainer container = data.getContainer();
	
		try {
			BoardData board;
			TargetDataImpl d;
			while(container != null) {
				d = (TargetDataImpl)container.resolveDataByName(name, null, data);
				if(d != null) {
					TargetDataType dataType = d.getDataType();
					if( dataType == TargetDataType.BitField || d == data) {
						// can be the same
					}			
					else {
						return ErrorType.Name_InUse;
					}
				}
	
				// The walk continues only through board containers; the first non-board container
				// is checked above and then ends the walk with no error.
				if((container instanceof BoardDataImpl) == false) {
					return null;
				}
				
				// For BoardData, need to check for inherited boards too.
				board = (BoardDataImpl)container;
	
				BoardData bd = board.getInheritsBoard();
				if(bd != null) {					
					d = (TargetDataImpl)bd.resolveDataByName(name, null, data);
					if(d != null) {
						TargetDataType dataType = d.getDataType();
						if( dataType == TargetDataType.BitField) {
							// ok
						} 
						else if(d == data || d.getDataType() == data.getDataType()) {
							// can be the same
						}
						else {
							return ErrorType.Name_InUse;
						}
					}
				}
				
				// Moving to the board's own container; the loop ends once this is null.
				container = board.getContainer();

			}
		} catch (ClassCastException e) {
			// Strange, but ok
		}
		
		return null;
	}
	
	/**
	 * Check whether name of the specified bit field is unique within one register
	 * @param data - the specified bit field data
	 * @return Error type
	 */
	private static ErrorType validateBitFieldName(BitFieldData data) {
		RegisterData[] regs = data.getRefRegisters();

		if(regs.length == 0) {
			return null;
		}
		
		String name = data.getName();

		for(RegisterData r: regs) {
			for(BitFieldData b: r.getBitFields()) {
				if(b != data && name.equals(b.getName())) {
					return ErrorType.Name_InUse;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Check the validation of name value
	 * @param name
	 * @return
	 */
	private static ErrorType validateNameValue(String name) {
		if(Tools.isEmpty(name)){
			return ErrorType.Name_Empty;
		}

		if(currentMode.equals(ValidationMode.BCDMode)){
			int n = name.length();
			for(int i = 0; i < n; i++) {
				char ch = name.charAt(i);
				if(Character.isLetterOrDigit(ch) == false && ch != '_' && ch != '-') {
					return ErrorType.Name_Invalid;
				}
			}
		}

		if(currentMode.equals(ValidationMode.DS5Mode) && !name.matches("[a-zA-Z_$][a-zA-Z0-9_$]*")){
			return ErrorType.Name_CStyle_Invalid;
		}
		
		return null;
	}
	
	/**
	 * Check whether base value is valid for specified IMemoryData
	 * 
	 * @param container - the container of the data
	 * @param data - the specified data
	 * @return Error type
	 */
	static ErrorType validateBase(IDataContainer container, IMemoryData data) {
		
		if((container instanceof BoardData) == false) {
			return null;
		}
				
		BoardData board = (BoardData)container;
		IMemoryData base = data.getRelativeToData();
		if(data instanceof MemoryData) {
			MemoryData mem = (MemoryData)data;
			TargetData[] refs = board.getAssociatedData(mem);
			if(refs != null && refs.length > 0){
				if(mem.getMapRule() != null){
					return ErrorType.MapRule_Not_Apply;
				}
			}
		}	
		
		if((base instanceof MemoryData) == false) {
			return null;
		}
	
		MapRuleData mp = ((MemoryData)base).getMapRule();
		if(mp != null) {
			return ErrorType.Base_Conditional;
		}

		return null;
	}
	
	/**
	 * Validate the specified register or bit field access
	 * @param r
	 * @param b
	 */
	static void validateAccess(RegisterData r, BitFieldData b){
		if(r == null)
			return;

		String rAccess = r.getAccess();
		if(Tools.isEmpty(rAccess)){
			rAccess = IDataConstants.DefaultAccess;
		}
		
		if(b == null){
			for(BitFieldData bit : r.getBitFields()){
				validateBitFieldAccess(bit, rAccess);
			}
		}
		else{
			validateBitFieldAccess(b, rAccess);
		}
	}
	
	/**
	 * Validate the access of the specified bit field data
	 * @param b
	 * @param rAccess
	 */
	private static void validateBitFieldAccess(BitFieldData b, String rAccess){
		
		BitFieldDataImpl bImpl = (BitFieldDataImpl)b;

		if(rAccess.equalsIgnoreCase("Read Write")){
			bImpl.reportError("access", null);
		}
		else{
			String bAccess = bImpl.getAccess();
			if(Tools.isEmpty(bAccess)){
				bAccess = rAccess;
			}
			if(bAccess.equalsIgnoreCase(rAccess)){
				bImpl.reportError("access", null);
			}
			else{
				bImpl.reportError("access", ErrorType.Access_Conflict);
			}
		}
	}
	
	/**
	 * Only board containers are handled. Each item of the requested type gets fresh "base" and
	 * "address" results.
	 */
	static void validateAllDataAddress(IDataContainer container, TargetDataType type){
		
		if(container == null || type == null || container instanceof BoardDataImpl == false)
			return;
		
		BoardDataImpl board = (BoardDataImpl)container;
		for(TargetData d: board.getAllDataOfType(type)) {
			if(d instanceof MemoryDataImpl){
				MemoryDataImpl mImpl = (MemoryDataImpl)d;
				mImpl.reportError("base", validateBase(board, mImpl));
				mImpl.reportError("address", validateAddress(mImpl, mImpl.getOffset(), mImpl.getSize()));
			}
			if(d instanceof PeripheralDataImpl){
				PeripheralDataImpl pImpl = (PeripheralDataImpl)d;
				pImpl.reportError("base", validateBase(board, pImpl));
				pImpl.reportError("address", validateAddress(pImpl, pImpl.getOffset(), pImpl.getSize()));
			}
			if(d instanceof RegisterDataImpl){
				RegisterDataImpl rImpl = (RegisterDataImpl)d;
				rImpl.reportError("base", validateBase(board, rImpl));
				rImpl.reportError("address", validateAddress(rImpl, rImpl.getOffset(), rImpl.getSize()));
				for(BitFieldData b: rImpl.getBitFields()){
					BitFieldDataImpl bImpl = (BitFieldDataImpl)b;
					// A bit field passes its low and high bits in the offset and size slots, so
					// both are first checked as non-negative numbers and then as a bit range.
					bImpl.reportError("address", validateAddress(bImpl, bImpl.getLowBit(), bImpl.getHighBit()));
					Validator.validateAccess(rImpl, bImpl);
				}
				// This runs after the bit-field loop, so hasError sees the results just reported.
				rImpl.reportError("BitField", validateChildOfRegister(rImpl));
			}
		}
	}
	
	/**
	 * Stops at the first bit field with any error. A null register or one with no fields gives
	 * null.
	 */
	static ErrorType validateChildOfRegister(RegisterData reg){
		if(reg != null){
			for(BitFieldData b: reg.getBitFields()) {
				if(b.hasError()){
					return ErrorType.Children_HasError;
				}
			}
		}
		return null;
	}
	
	/**
	 * Validate the name of each data
	 * @param board
	 */
	static void validateDataName(BoardData board){
		if(board == null)
			return;
		
		BoardDataImpl bImpl = (BoardDataImpl)board;
		bImpl.reportError("name", validateName(board, board.getName()));
		HashMap<String, TargetData> inheritMap = new HashMap<String, TargetData>();
		HashMap<String, TargetData> nameMap = new HashMap<String, TargetData>();
		IDataContainer container = board.getContainer();
		if(container instanceof TargetBoardImpl){
			TargetBoardImpl target = (TargetBoardImpl)container;
			for(BoardData b : target.getAllBoards()){
				nameMap.put(b.getName(), b);
			}
		}
		
		BoardData inherit = board.getInheritsBoard();
		if(inherit != null){
			inheritMap.put(inherit.getName(), inherit);
			addNameValue(inherit.getMemory(), inheritMap);
			addNameValue(inherit.getPeripherals(), inheritMap);
			addNameValue(inherit.getRegisters(), inheritMap);
			addNameValue(inherit.getMapRules(), inheritMap);
			addNameValue(inherit.getEnumerations(), inheritMap);
			addNameValue(inherit.getPowerDomain(), inheritMap);
			addNameValue(inherit.getConcatReg(), inheritMap);
		}
		
		validateNameValue(board.getMemory(), nameMap, inheritMap);
		
		validateNameValue(board.getPeripherals(), nameMap, inheritMap);
		
		RegisterData[] regs = board.getRegisters();
		for(RegisterData r: regs){
			// Bit-field names are only compared within their own register here, not against
			// board-level names.
			validateBitFieldName(r);
		}
		validateNameValue(regs, nameMap, inheritMap);

		validateNameValue(board.getMapRules(), nameMap, inheritMap);
		
		validateNameValue(board.getEnumerations(), nameMap, inheritMap);
		
		validateNameValue(board.getPowerDomain(), nameMap, inheritMap);
		
		validateNameValue(board.getConcatReg(), nameMap, inheritMap);		

		// This must precede the group-view check, because that check reads allNameMap.
		storeNames(nameMap);
		
		validateNameValue(board.getAllGroupView());
		
		validateItemNameValue(board.getEnumerations());
		
	}	
	
	/**
	 * Inverts nameMap into object→name. Each name maps to the last object put under it, so board
	 * data adds at most one object per name. Duplicates among board data were already reported by
	 * validateNameValue and do not reappear from here.
	 */
	private static void storeNames(HashMap<String, TargetData> nameMap) {
		allNameMap.clear();
		
		for(TargetData value: nameMap.values()){
			if(allNameMap.containsKey(value) == false){
				for(Map.Entry<String, TargetData> entry:nameMap.entrySet())
				{
				    if(entry.getValue().equals(value))
				    {
				    	allNameMap.put(value, entry.getKey());
				    }
				}
			}
		}
	}
	
	/**
	 * Only GROUP views are processed, recursively through their items, and children are handled
	 * before the parent's own result is reported. A stale Name_InUse clears all of a view's
	 * errors, so duplicates are recomputed from scratch. Only views with a valid name enter
	 * allNameMap.
	 */
	private static void storeGroupViewNames(GroupView[] groupViews){
		
		for(GroupView gv : groupViews){
			if(gv.getType().equals(GroupView.ViewType.GROUP)){
				HashMap<String, ErrorType> existedError = ((GroupViewImpl)gv).getErrors();
				if(existedError.containsValue(ErrorType.Name_InUse)){
					((GroupViewImpl)gv).clearErrors();
				}
				ErrorType type = validateNameValue(gv.getGroupName());
				if(gv.getAllGroupTtems().length != 0){
					storeGroupViewNames(gv.getAllGroupTtems());
				}
				if(type != null){
					((GroupViewImpl)gv).reportError("name", type);					
				}else {
					((GroupViewImpl)gv).getErrors().remove("name");
					if (allNameMap.containsKey(gv) == false){
						allNameMap.put(gv, gv.getGroupName());
					}
				}
			}
		}
	}
	
	/**
	 * Every object in a same-name set is marked Name_InUse, including board data that clashes with
	 * a group name. Objects that are neither TargetDataImpl nor GroupViewImpl are ignored.
	 */
	private static void validateNameValue(GroupView[] groupViews) {
		storeGroupViewNames(groupViews);
		
		ArrayList<Object> objectWithSameNameList = getSameNameErrorsFromWholeTarget();
		
		for(Object obj : objectWithSameNameList){
			if(obj instanceof TargetDataImpl){
				TargetDataImpl tImpl = (TargetDataImpl)obj;
				tImpl.reportError("name", ErrorType.Name_InUse);
			}else if(obj instanceof GroupViewImpl){
				GroupViewImpl gImpl = (GroupViewImpl)obj;
				gImpl.reportError("name", ErrorType.Name_InUse);
			}
		}
	}
	
	/**
	 * Flattens the same-name sets into one list, skipping entries whose name is empty.
	 */
	private static ArrayList<Object> getSameNameErrorsFromWholeTarget(){
		ArrayList<HashMap<Object, String>> map = getListWithSameName();
		ArrayList<Object> objectList = new ArrayList<Object>();
		
		if(map.isEmpty() == false){
			for(int i = 0; i < map.size(); i++){
				HashMap<Object, String> objectsHasSameName = map.get(i);
				for (Map.Entry<Object, String> entry : objectsHasSameName.entrySet())
				{
					Object obj = entry.getKey();
					if(Tools.isEmpty(entry.getValue()) == false){
						objectList.add(obj);
					}
				}
			}
			return objectList;
		}
		return objectList;
	}
	
	/**
	 * Groups allNameMap by name. A set is kept only if it has more than one object and at least
	 * one of them is a GroupView. If more than one non-group object shares the name, the set is
	 * cut down to its group views. For example, memory M plus views G1 and G2 named "CTRL" has one
	 * non-group member, so all three are kept.
	 */
	private static ArrayList<HashMap<Object, String>> getListWithSameName(){
		ArrayList<HashMap<Object, String>> sameNameList = new ArrayList<HashMap<Object, String>>();
		HashMap<Object, String> nameMap  = allNameMap;		
		ArrayList<String> nameList = new ArrayList<String>();
		
		for(String name : nameMap.values()){
			if(nameList.contains(name) == false){
				nameList.add(name);
			}
		}
		
		for(String name : nameList){
			HashMap<Object, String> sameNameMap = new HashMap<Object, String>();
			for (Map.Entry<Object, String> entry:nameMap.entrySet()){
				if(entry.getValue().equals(name))
				{
					sameNameMap.put(entry.getKey(), name);
				}
			}
			if(sameNameMap.size() > 1){
				for(Object key : sameNameMap.keySet()){
					int numOfGroupView = 0;
					// The contains test stops the same set from being added once for each group
					// view it holds.
					if(key instanceof GroupView && sameNameList.contains(sameNameMap) == false){
						HashMap<Object, String> groupViewMap = new HashMap<Object, String>(); 
						for(Object object : sameNameMap.keySet()){
							if(object instanceof GroupView){
								numOfGroupView ++;
								groupViewMap.put(object, sameNameMap.get(object));
							}
						}
						if((sameNameMap.size() - numOfGroupView) > 1){
							sameNameMap = groupViewMap;
						}
						sameNameList.add(sameNameMap);
					}
				}				
			}
		}		
		return sameNameList;
	}
	
	/**
	 * Reports only the first bad item name of each enumeration, where item[0] is the item's name.
	 * When every item passes, the "enumItem" error is cleared.
	 */
	private static void validateItemNameValue(EnumerationData[] enumerations){
		for(TargetData t : enumerations){
			EnumerationDataImpl e = (EnumerationDataImpl)t;
			boolean noError = true;
			for(String[] item : e.getValueList()){
				String iName = item[0];
				ErrorType et = validateItemName(iName);
				if(et != null){
					e.reportError("enumItem", et);
					noError = false;
					break;
				}
			}
			if(noError){
				e.reportError("enumItem", null);
			}
		}
	}
	
	/**
	 * Applies the same character rules as validateNameValue but returns the item-specific error
	 * types.
	 */
	private static ErrorType validateItemName(String name){
		if(Tools.isEmpty(name)){
			return ErrorType.Empty_Item_Names;
		}
		if(currentMode.equals(ValidationMode.BCDMode)){
			int n = name.length();
			for(int i = 0; i < n; i++) {
				char ch = name.charAt(i);
				if(Character.isLetterOrDigit(ch) == false && ch != '_' && ch != '-') {
					return ErrorType.Invalid_Item_Names_bcd;
				}
			}
		}
		
		if(currentMode.equals(ValidationMode.DS5Mode) && !name.matches("[a-zA-Z_$][a-zA-Z0-9_$]*")){
			return ErrorType.Invalid_Item_Names;
		}		
		
		return null;
	}
	
	/**
	 * Validate the names of bit fields within one register
	 * @param r
	 */
	private static void validateBitFieldName(RegisterData r){
		HashMap<String, TargetDataImpl> map = new HashMap<String, TargetDataImpl>();
		TargetDataImpl d;
		for(BitFieldData bit: r.getBitFields()){
			BitFieldDataImpl b = (BitFieldDataImpl)bit;
			String name = b.getName();
			ErrorType type = validateNameValue(name);
			if(type != null){
				b.reportError("name", type);
				map.put(name, b);
			}
			else{
			
				if(map.containsKey(name)){
					b.reportError("name", ErrorType.Name_InUse);
					d = map.get(name);
					d.reportError("name", ErrorType.Name_InUse);
				}
				else{
					b.reportError("name", null);
				}
				map.put(name, b);
			}
		
		}
		map.clear();

	}
	
	/**
	 * Add the name to the temperary map
	 * @param data
	 * @param inheritMap
	 */
	private static void addNameValue(TargetData[] data, HashMap<String, TargetData> inheritMap){
		for(TargetData t: data){
			String name = t.getName();
			if(inheritMap.containsKey(name) == false){
				inheritMap.put(t.getName(), t);
			}
		}		
	}
	
	/**
	 * Validate all if the name of specified data is duplicated or not
	 * @param data
	 * @param nameMap
	 * @param inheritMap
	 */
	private static void validateNameValue(TargetData[] data, HashMap<String, TargetData> nameMap, HashMap<String, TargetData> inheritMap){
		for(TargetData t: data){
			boolean hasError = false;
			TargetDataImpl tImpl = (TargetDataImpl)t;
			TargetDataImpl d;
			String name = tImpl.getName();
			ErrorType type = validateNameValue(name);
			if(type != null){
				tImpl.reportError("name", type);
				nameMap.put(name, t);
			}
			else{
				
				if(inheritMap.containsKey(name)){
					if(inheritMap.get(name).getDataType() != t.getDataType()){
						hasError = true;
					}
				}
				if(nameMap.containsKey(name)){
					hasError = true;
				}												
				if(hasError){
					tImpl.reportError("name", ErrorType.Name_InUse);
					TargetData td = nameMap.get(name);
					if(td == null){
						td = inheritMap.get(name);
					}
					if(td != null){
						d = (TargetDataImpl)td;
						d.reportError("name", ErrorType.Name_InUse);
					}
				}
				else{
					tImpl.reportError("name", null);
				}
				// Storing the latest holder means the next duplicate flags this item.
				nameMap.put(name, t);
			}
		}		
	}
	
	/**
	 * Data with no offset and no size passes, except bit fields, which must then report missing
	 * bits. Numeric form is checked for offset first, then size. Overlap is checked only for data
	 * held by a board, each type against its own comparison set.
	 */
	static ErrorType validateAddress(TargetData data, String offset, String size) {
		
		if(Tools.isEmpty(offset) && Tools.isEmpty(size)
				&& (data instanceof BitFieldData == false)){
			return null;
		}

		if(Tools.isEmpty(offset) == false) {
			
			ErrorType err = validateLongValue(offset);
			if(err != null) {
				return err;
			}			
		}
		
		if(Tools.isEmpty(size) == false) {
			ErrorType err = validateLongValue(size);
			if(err != null) {
				return err;
			}			
		}

		IDataContainer container = data.getContainer();
		if(container == null) {
			return null;
		}
		
		if((container instanceof BoardDataImpl) == false) {
			return null;
		}
		
		BoardDataImpl board = (BoardDataImpl)container;
		
		if(data.getDataType() == TargetDataType.Memory) {
			MemoryData mem = (MemoryData)data;			
			// In BCDMode a memory with zero size, including an undecodable size, fails before any
			// overlap check.
			if(currentMode.equals(ValidationMode.BCDMode) && mem.getSizeValue() == 0)
				return ErrorType.Mem_Size_Missing;			
			// Memory is compared with every memory that has no map rule, plus those of its own
			// rule, keeping only those whose access matches.
			MemoryData[] memsMap = getMemoryByMapRule(board.getAllMemory(), mem.getMapRule());
			MemoryData[] mems = getMemoryByAccess(memsMap, mem.getAccess());
			return checkAddress(mems, data);
		}

		if(data.getDataType() == TargetDataType.Peripheral) {
			PeripheralData[] pds = board.getAllPeripherals();
			return checkAddress(pds, data);
		}

		if(data.getDataType() == TargetDataType.Register) {
			RegisterData[] regs = board.getRegisters();
			return checkAddress(regs, data);
		}
		
		if(data.getDataType() == TargetDataType.BitField) {
			BitFieldData bt = (BitFieldData)data;			
			RegisterData[] regs = bt.getRefRegisters();
			return checkAddress(regs, data);
		}

		return null;
	}
	
	// Check the address conflicting of the same type data
	private static <T extends TargetData> ErrorType checkAddress(T[] array, T theData) {

		if(array == null) {
			return null;
		}

		if(theData instanceof PeripheralData) {
			PeripheralData data = (PeripheralData)theData;
			
			if(data.isConditional()) {
				return null;			
			}
			
			long offset = data.getOffsetValue();
			long end = data.getOffsetValue() + data.getSizeValue();
				
			for (T t : array) {
				// Conditional items are skipped on both sides, as are items with neither an offset
				// nor a size.
				if(t == data || t.isConditional()) {
					continue;
				}

				PeripheralData x = (PeripheralData)t;
				
				if(Tools.isEmpty(x.getOffset()) && Tools.isEmpty(x.getSize())) {
					continue;
				}
				long min = x.getOffsetValue();
				long max = x.getOffsetValue() + x.getSizeValue();
				if(offset == min || (offset > min && offset < max)) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Offset_Overlap;
				}

				if(end > min && end < max) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Size_Exceed;
				}

				if(offset < min && end > min) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Address_Overlap;
				}

			}
		}

		if(theData instanceof MemoryData) {
			MemoryData data = (MemoryData)theData;
			
			if(data.isConditional()) {
				return null;			
			}

			long offset = data.getOffsetValue();
			long end = data.getOffsetValue() + data.getSizeValue();
			
			for (T t : array) {
				if(t == data || t.isConditional()) {
					continue;
				}

				MemoryData x = (MemoryData)t;
				
				// Memory without MapRule is not checked against MapRule memory
				if(data.getMapRule() == null && x.getMapRule() != null) {
					continue;
				}
				
				if(Tools.isEmpty(x.getOffset()) && Tools.isEmpty(x.getSize())) {
					continue;
				}

				if(data.getMapRule() != null && x.getMapRule() == null) {
					long min = x.getOffsetValue();
					if(min >= offset) {
						long max = x.getOffsetValue() + x.getSizeValue();
						if(max <= end) {
							continue;		// MapRule has higher priority
						}
					}
					
				}
				
				long min = x.getOffsetValue();
				long max = x.getOffsetValue() + x.getSizeValue();
				if(offset == min || (offset > min && offset < max)) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Offset_Overlap;
				}

				if(end > min && end < max) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Size_Exceed;
				}

				if(offset < min && end > min) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !data.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && !x.offsetCanCompute())
						return null;
					return ErrorType.Address_Overlap;
				}

			}
		}

		if(theData instanceof RegisterData) {
			long offset;
			long size;
			RegisterData reg = (RegisterData)theData;
			
			offset = reg.getOffsetValue();
			size = reg.getSizeValue();
			long end = offset + size;

			// A size above 8, e.g. 16, is rejected before any range test.
			if(size > 8) {
				return ErrorType.Size_Unsupported;
			}	
			
			PeripheralData per = reg.getRefPeripheral();
	
			// Containment in the peripheral is checked before the conditional test, so conditional
			// registers can still get Address_Out_of_Peripheral.
			if(per != null) {
				if(!Tools.isEmpty(per.getOffset()) && !Tools.isEmpty(per.getSize())) {
					long min = per.getOffsetValue();
					long max = per.getOffsetValue() + per.getSizeValue();
					if(offset < min || end > max) {
						if(currentMode.equals(ValidationMode.DS5Mode) && !reg.offsetCanCompute())
							return null;
						if(currentMode.equals(ValidationMode.DS5Mode) && !per.offsetCanCompute())
							return null;
						return ErrorType.Address_Out_of_Peripheral;						
					}
				}
			}

			if(reg.isConditional()) {
				return null;			
			}
			
			
			RegisterData[] regs = null;

			// Registers without a peripheral are compared only with other peripheral-less
			// registers; otherwise the peripheral's own registers are used.
			if(per == null) {
				// compare with all register if not assigned to any peripheral
				regs = getUnusedRegs((RegisterData[])array);
			}
			else {
				regs = per.getRegisters();
			}
			
			for (RegisterData r : regs) {
				
				if(r == reg || r.isConditional()) {
					continue;
				}

				if(Tools.isEmpty(r.getOffset()) && Tools.isEmpty(r.getSize())) {
					continue;
				}
				long min = r.getOffsetValue();
				long max = r.getOffsetValue() + r.getSizeValue();
				if(offset == min || (offset > min && offset < max)) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !reg.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && per != null && !per.offsetCanCompute())
						return null;					
					return ErrorType.Offset_Overlap;
				}

				if(end > min && end < max) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !reg.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && per != null && !per.offsetCanCompute())
						return null;
					return ErrorType.Size_Exceed;
				}

				if(offset < min && end > min) {
					if(currentMode.equals(ValidationMode.DS5Mode) && !reg.offsetCanCompute())
						return null;
					if(currentMode.equals(ValidationMode.DS5Mode) && per != null && !per.offsetCanCompute())
						return null;
					return ErrorType.Address_Overlap;
				}

			}
		}

		// Here the array holds the registers that reference the bit field.
		if(theData.getDataType() == TargetDataType.BitField) {

			// We pass register in array for bitfield
		
			BitFieldData bit = (BitFieldData)theData;
			
			String highBit = bit.getHighBit();
			String lowBit = bit.getLowBit();
			
			if(Tools.isEmpty(highBit) || 
				Tools.isEmpty(lowBit) ) {
				return ErrorType.Bit_Uncompleted;
			}	

			// Bits are decoded without prefix stripping, and undecodable text becomes 0.
			long offset = getLongValue(lowBit);
			long end = getLongValue(highBit);

			if(Tools.isEmpty(highBit) && end == 0) {
				end = offset;
			}

			// Makes the inclusive high bit exclusive, so low 4 and high 7 give [4,8). Low 5 and
			// high 3 give end 4, which is not above 5, so the range is invalid.
			end += 1;
			if(end <= offset) {
				return ErrorType.Bits_Invalid;
			}	

			RegisterData[] regs = (RegisterData[])array;
			for(RegisterData r: regs) {

				// Register width in bits is size times 8, and an empty size counts as 4 bytes,
				// i.e. 32 bits. A field with high bit 32 therefore gives end 33 and
				// Address_Out_of_Register.
				String w = Tools.isEmpty(r.getSize()) ? "4" : r.getSize();				
				long sz = 8 * getLongValue(w);
				
				if(end > sz) {
					return ErrorType.Address_Out_of_Register;
				}
				
				// A conditional field returns here, after only the first register's width test.
				if(bit.isConditional()) {
					// No check for conditional bitfield
					return null;
				}
				
				for(BitFieldData b: r.getBitFields()) {
					
					if(b == bit || b.isConditional()) {
						continue;
					}
							
					highBit = b.getHighBit();
					lowBit = b.getLowBit();
					
					if(Tools.isEmpty(highBit) || 
							Tools.isEmpty(lowBit)) {
							continue;
						}
					long min = getLongValue(b.getLowBit());
					long max = getLongValue(highBit);
	
					if(Tools.isEmpty(highBit) && max == 0) {
						max = min;
					}
	
					max += 1;
					// Uses the same three overlap tests as above but always returns Bits_Overlap.
					// For example, [4,8) against a sibling at [6,10) hits the second test.
					if(offset == min || (offset > min && offset < max)) {
						return ErrorType.Bits_Overlap;
					}
	
					if(end > min && end < max) {
						return ErrorType.Bits_Overlap;
					}
	
					if(offset < min && end > min) {
						return ErrorType.Bits_Overlap;
					}
	
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A null map rule leaves only the memories that have no rule. The rule's own memories come
	 * from the rule itself, not from the board list.
	 */
	private static MemoryData[] getMemoryByMapRule(MemoryData[] allMemory, MapRuleData mapRule){
		ArrayList<MemoryData> memList = new ArrayList<MemoryData>();
		for(MemoryData m: allMemory){
			if(m.getMapRule() == null){
				memList.add(m);
			}
		}
		if(mapRule != null){
			for(MemoryData m : mapRule.getRefMemory()){
				memList.add(m);
			}
		}
		
		return memList.toArray(new MemoryData[0]);
	}
	
	/**
	 * Access strings must match exactly, including case, and an empty access on either side counts
	 * as "RAM".
	 */
	private static MemoryData[] getMemoryByAccess(MemoryData[] mems, String access){
		if(Tools.isEmpty(access)){
			access = "RAM";
		}
		
		ArrayList<MemoryData> memList = new ArrayList<MemoryData>();
		for(MemoryData m: mems){
			String acc = m.getAccess();
			if(Tools.isEmpty(acc)){
				acc = "RAM";
			}
			if(acc.equals(access)){
				memList.add(m);
			}
		}
		return memList.toArray(new MemoryData[0]);
	}
	
	/**
	 * Keeps the registers that are not assigned to any peripheral.
	 */
	private static RegisterData[] getUnusedRegs(RegisterData[] regs) {
		ArrayList<RegisterData> regList = new ArrayList<RegisterData>();
		for(RegisterData r: regs) {
			if(r.getRefPeripheral() == null) {
				regList.add(r);
			}
		}
		return regList.toArray(new RegisterData[0]);
	}
	
	/**
	 * Validate the group name of specified group view
	 * @param groupView
	 * @param groupName
	 * @param board
	 */
	public static void validateName(GroupView groupView, String groupName, BoardData board) {
		GroupViewImpl gImpl = (GroupViewImpl) groupView;
		if (gImpl.getType().equals(GroupView.ViewType.GROUP)) {
				gImpl.clearErrors();			
				ErrorType type = validateNameValue(groupName);
				if (type != null) {
					gImpl.reportError("name", type);
					return;
				} 
		}
		Validator.validateDataName(board);
	}
	
}
