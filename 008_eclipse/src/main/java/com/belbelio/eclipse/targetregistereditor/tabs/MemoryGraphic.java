/*
 * Shows the current board's memory blocks as a graphic and lets the user give the selected block a
 * map rule through a read-only combo. The blocks can be filtered by map rule, address type and
 * power domain. refresh rebuilds the rule list from the board, then the power domains, then calls
 * redrawMemory, which filters the memory and passes it to drawGraphics. In "View All Memory" mode,
 * blocks that overlap are grouped after a sort by offset; only the first block of each group is
 * drawn, and the base class gets the full groups through getOverLappedMap. The fields
 * currentMapRule and displayAll are shared by the filter, the combo, selection handling and
 * new-block creation; switchAction exists only once getActions has run, and comboMapRuleSet only
 * once createRightTopLayer has run.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.SwitchAction;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class MemoryGraphic extends GraphicTab {
	/**
	 * Created lazily by getActions; setJumpListener, disableWidget and dispose dereference it
	 * without a null check, so they rely on getActions having run first.
	 */
	private SwitchAction switchAction;
	private final Composite parentComposite;
	private final Composite compToHide;
	/**
	 * Maps each map rule name shown in the combo and filter to its rule; rebuilt by setMapRules,
	 * and it never holds blank names or the reserved labels "Fixed", "View All Memory" and
	 * "<Empty>".
	 */
	private HashMap<String, MapRuleData> mapRuleList;
	/**
	 * The map rule the view is filtered by; null stands for "Fixed", and it is also null in "View
	 * All Memory" mode.
	 */
	private MapRuleData currentMapRule;
	private CCombo comboMapRuleSet;
	/**
	 * The first block of each overlap group, in offset order; refilled only by
	 * sortOverlappedMemory, which runs only in view-all mode.
	 */
	private ArrayList<MemoryData> overLappedFirstList;
	/**
	 * Maps the first block of each overlap group to the whole group, first block included.
	 */
	private HashMap<MemoryData, MemoryData[]> overLappedMemoryMap;
	/**
	 * True while the "View All Memory" filter is active; then map rules are ignored and
	 * overlapping blocks are grouped.
	 */
	private boolean displayAll;

	public MemoryGraphic(File file, Composite parent, Composite compToHide) {
		super(file, parent);
		this.parentComposite = parent;
		// setFocus hides compToHide and shows parent, so this tab replaces the other view in the
		// same place.
		this.compToHide = compToHide; 
	}
	
	@Override
	protected IAction[] getActions(File file) {
		if(switchAction == null) {
			boolean disable = targetBoard.getType() == TargetType.PeripheralLib;
			if(disable) {
				// PeripheralLib boards get an action with an empty label, so there is no
				// switch-to-table text for them.
				this.switchAction = new SwitchAction(TargetPageType.Memory_Table, "");
			} else {
				this.switchAction = new SwitchAction(TargetPageType.Memory_Table, Messages.getString("PerGraphicTab.SwitchToTable"));
			}
		}
		// The switch action goes at index 0, and every base action moves up by one; with three
		// base actions the result has four entries.
		IAction[] as = super.getActions(file);
		IAction[] rs = new IAction[as.length + 1];
		rs[0] = switchAction;
		for(int i=0;i<as.length;i++) {
			rs[i+1] = as[i];
		}
		return rs;
	}

	@Override
	public void setJumpListener(IJumpListener jumpListener) {
		super.setJumpListener(jumpListener);
		this.switchAction.setJumpListener(jumpListener);
	}

	@Override
	protected void setDataToWidget(TargetData data) {
		super.setDataToWidget(data);
		if(!(data instanceof MemoryData)) {
			return;
		}
		MemoryData memData = (MemoryData)data;
		if(memData.isRemappable()) {
			MapRuleData mapRule = memData.getMapRule();
			if(mapRule != null) {
				// A rule that belongs to another container, on memory owned by this board, is
				// shown as "Fixed". Remappable memory with a null rule leaves the combo text as it
				// is.
				if(mapRule.getContainer() != currentBoard && memData.getContainer() == currentBoard) {
					comboMapRuleSet.setText("Fixed");
				} else {
					String s = mapRule.getName();
					comboMapRuleSet.setText(s);
				}
			}
		} else {
			comboMapRuleSet.setText("Fixed");
		}
	}

	@Override
	protected void clearWidgetsData() {
		// Clears the combo and any error message before the base widgets are cleared.
		comboMapRuleSet.setText("");
		setErrorMessage(null);
		super.clearWidgetsData();
	}
	
	@Override
	protected void setWidgetsEnabled(boolean enabled) {
		comboMapRuleSet.setEnabled(enabled);
		super.setWidgetsEnabled(enabled);
	}
	
	

	/*********************** From Filter Section ***********************/
	/**
	 * adds the filters to the tool bar 
	 * 
	 * @param toolbar the tool bar of this graphic composite
	 * @param viewMenu the menu bar of this graphic composite
	 */
	@Override
	protected void addFilter(ToolBar toolbar, Menu viewMenu) {
		// Tool item for filter index 0, the map rule filter; its choices come from
		// getAllFilter(0), and a chosen item comes back through redrawBlock.
		final ToolItem itemMP = new ToolItem(toolbar, SWT.PUSH);
		itemMP.setImage(imgMP);
		itemMP.setDisabledImage(imgDisMP);
		itemMP.setToolTipText(Messages.getString("MemoryTab.MapRule"));
		
		addFilterListener(viewMenu, itemMP, 0);
		
		// The map rule filter stays disabled for PeripheralLib boards, the same as the switch
		// action.
		itemMP.setEnabled(targetBoard.getType() != TargetType.PeripheralLib);
	}

	/**
	 * returns the current filter label
	 * 
	 * @param index
	 * @return String the current filter label
	 */
	@Override
	protected String getCurrentFilter(int index) {
		// The label for filter 0 follows the state: "View All Memory" when displayAll is set,
		// otherwise the current rule's name, or "Fixed" when no rule is chosen.
		if(index == 0) {
			if(displayAll) {
				return "View All Memory";
			}
			String name = "Fixed";
			
			if(currentMapRule != null) {
				String s = currentMapRule.getName();
				name =  s;
			}
			return name;
		} 
		return super.getCurrentFilter(index);
	}
	
	/**
	 * called after a filter item has been selected
	 * 
	 * @param item the selected filter label
	 * @param index the index of the filter
	 */
	@Override
	protected void redrawBlock(String item, int index) {
		// "Fixed" maps to a null rule; "View All Memory" sets displayAll and also leaves the rule
		// null; any other label is looked up in mapRuleList, and an unknown name gives null, the
		// same as "Fixed".
		if (index == 0) {
			MapRuleData map = null;
			boolean all = displayAll;
			displayAll = false;
			
			if(item.equals("Fixed")) {
			} else if (item.equals("View All Memory")) {
				displayAll = true;
			} else {
				map = mapRuleList.get(item);
			}
			// In every case currentMapRule equals map once this step is done.
			if(all != displayAll || currentMapRule != map) {
				currentMapRule = map;
			}
		}
		super.redrawBlock(item, index);
	}
	
	/**
	 * returns all filter labels
	 * 
	 * @param index
	 * @return String[] the filter labels of filter box 
	 */
	@Override
	protected String[] getAllFilter(int index) {
		if(index == 0) {
			// The two fixed labels come first, then the rule names in HashMap iteration order.
			// With rules named A and B the array has 4 entries: "Fixed", "View All Memory", then A
			// and B in any order.
			int len = mapRuleList.size() + 2;
			String[] mps = new String[len];
			mps[0] = "Fixed";
			mps[1] = "View All Memory";
			int i = 2;
			for(Iterator<String> it = mapRuleList.keySet().iterator();it.hasNext();i++) {
				mps[i] = it.next();
			}
			return mps;
		} 
		return super.getAllFilter(index);
	}

	
	/*********************** From IUIConstants ***********************/
	/**
	 * returns the Access Value
	 * 
	 * @return String[] the access type of IGUIConstants
	 */
	@Override
	protected String[] getAccessItems() {
		return IGUIConstants.MEMORY_TYPE;
	}

	/**
	 * Add the MapRule Listener
	 */
	@Override
	protected void addActions() {
	
		// Pressing Enter in the access combo cancels its default handling and moves focus to the
		// map rule combo.
		comboAcss.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.character == '\r') {
					e.doit = false;
					comboMapRuleSet.setFocus();
				}
			}
			
		});
		
		comboMapRuleSet.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter is swallowed here so it cannot trigger the combo's default action.
				if(e.character == '\r') {
					e.doit = false;
				}
			}
			
		});
		
		// Applies the chosen rule to the selected block; the text "Fixed" or an unknown name gives
		// a null rule.
		comboMapRuleSet.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String text = comboMapRuleSet.getText();
				MapRuleData map = null;
				if(text.equals("Fixed")) {
				} else {
					map = mapRuleList.get(text);
				}
				Block blk = getSelectedBlock();
				if(blk != null) {
					MemoryData memData;
					// An empty block slot gets new memory from getBlockData. That memory is
					// inserted into the board at Integer.MAX_VALUE and attached to the block
					// before the rule is set.
					if(blk.data == null) {
						memData = (MemoryData) getBlockData();
						currentBoard.insertData(memData, Integer.MAX_VALUE);
						blk.data = memData; 
					} else {
						memData = (MemoryData) blk.data;
					}
					memData.setMapRule(map);
					// The block turns gray when it no longer matches the filter. Example: with the
					// filter on "Fixed" (currentMapRule is null), choosing rule R gives true;
					// choosing "Fixed" again gives false.
					boolean bState =  (!displayAll && map != null && map != currentMapRule);
					blk.setGray(bState);
					blk.refresh();
				}
			}
			
		});
		
		super.addActions();
	}
	
	/**
	 * Redraw memory blocks
	 */
	@Override
	protected void redrawMemory() {
		// updateFilterLabel runs first so the filter label shows the state that is about to be
		// drawn.
		updateFilterLabel();
		String cat = getCurrentAddrType();
		// With the board's trust zone set to the first TrustZone value and no address type chosen,
		// the first ADDRESS_TYPE entry is used and stored, so the filter below always has a type.
		if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]) && (cat == null || cat.equals(""))) {
			cat = IGUIConstants.ADDRESS_TYPE[0];
			setCurrentAddrType(cat);
		} 

		Block blk = getSelectedBlock();
		
		ArrayList<MemoryData> showFinalMemory = new ArrayList<MemoryData>();
		// Only the view-all branch below reads this full list.
		MemoryData[] memsAddr = currentBoard.getAllMemory();
		if(!displayAll) {
			ArrayList<MemoryData> showMemory = new ArrayList<MemoryData>();
			ArrayList<MemoryData> mappedMemory = new ArrayList<MemoryData>();
			ArrayList<MemoryData> individualMemory = new ArrayList<MemoryData>();
			MemoryData[] mems = currentBoard.getAllMemory();
			for(MemoryData mem : mems) {
				MapRuleData mp = mem.getMapRule();
				// Only memory with no rule, or with the current rule, is kept; it is also split
				// into mapped and unmapped lists for the hiding step.
				if(mp == null || mp == currentMapRule) {
					showMemory.add(mem);
					if(mp != null) {
						mappedMemory.add(mem);
					} else {
						individualMemory.add(mem);
					}
				}
			}

			// hide unmapped blocks that lie completely inside a mapped block
			for(MemoryData mem : mappedMemory) {
				for (MemoryData m : individualMemory) {
					// Example: mapped block at 0x1000, size 0x1000, covers up to 0x2000. Unmapped
					// memory at 0x1800 of size 0x800 ends at 0x2000, so it is hidden; with size
					// 0x900 it ends at 0x2100 and stays.
					if(m.getOffsetValue() >= mem.getOffsetValue() && 
							m.getOffsetValue() + m.getSizeValue() <= mem.getOffsetValue() + mem.getSizeValue()){
						showMemory.remove(m);
					}
				}
			}  
			// The address-type filter applies only when the trust zone equals the first TrustZone
			// value; otherwise all kept memory goes on.
			if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){
				showFinalMemory = filterMemoryByAddrType(cat, showMemory.toArray(new MemoryData[0]));
			} else {
				showFinalMemory = showMemory;
			}
			
			// The power domain filter is skipped when the board does not support power domains or
			// when the base class reports that all domains are shown.
			if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
				if(!getPdDisplayAll()) {
					filterMemoryByPowerDomain(showFinalMemory);
				}
			}
			
			// Overlap grouping is not recomputed in this branch, so the overlap list and map keep
			// what the last view-all redraw left in them.
			drawGraphics(showFinalMemory.toArray(new MemoryData[0]), (blk == null ? null : blk.data));
			return;
		} 
		// View-all mode takes every memory of the board, whatever its rule, and filters only by
		// address type and power domain.
		if(!currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])){
			for(MemoryData mem: memsAddr) {
				showFinalMemory.add(mem);
			}
		}else {
			showFinalMemory = filterMemoryByAddrType(cat, memsAddr);
		}
		
		if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
			if(!getPdDisplayAll()) {
				filterMemoryByPowerDomain(showFinalMemory);
			}
		}
		
		// This is the only call that collapses overlapping blocks, so the drawn list holds just
		// the first block of each overlap group.
		sortOverlappedMemory(showFinalMemory);
		
		
		drawGraphics(showFinalMemory.toArray(new MemoryData[0]), (blk == null ? null : blk.data));
	}

	/**
	 * Read all of the memory of type cat.
	 * 
	 * @param cat - Address-Type (Secure, Non-Secure , etc)
	 * @param mdatas (all of the memory data)
	 */
	private ArrayList<MemoryData> filterMemoryByAddrType(String cat, MemoryData[] mdatas) {
		ArrayList<MemoryData> showAddrMemory = new ArrayList<MemoryData>();

		for(MemoryData mem: mdatas) { 
			String addType = mem.getAddressType();
			// Memory with a blank address type counts as the first ADDRESS_TYPE entry, so it shows
			// under that type.
			if(Tools.isEmpty(addType)) {
				addType = IGUIConstants.ADDRESS_TYPE[0];
			}
			if(addType.equals(cat)) {
				showAddrMemory.add(mem);
			}
		}
		return showAddrMemory;
	}
	
	private void filterMemoryByPowerDomain(ArrayList<MemoryData> mdatas) {
		// The loop walks an array copy, so elements can be removed from mdatas inside it without a
		// ConcurrentModificationException.
		MemoryData[] datas = mdatas.toArray(new MemoryData[0]);
		PowerDomain cpd = getCurrentPowerDomain();
		for(MemoryData mem: datas) {
			PowerDomain pd = mem.getRefPowerDomain();
			// Domains are compared by identity; when no domain is current (cpd is null), only
			// memory without a domain stays.
			if(pd != cpd) {
				mdatas.remove(mem);
			}
		}
	}

	/**
	 * Sets overLappedFirstList and overLappedMemoryMap.
	 * Checks for overlapped and de-marcates the Overlapped Blocks and their 
	 * contained memory blocks. The map is keyed by the first memory block of each
	 * overlapped group; all other blocks of a group are removed from the list.
	 * 
	 * @param mdl An array of selected Memory
	 */
	private void sortOverlappedMemory(ArrayList<MemoryData> mdl) {
		int cnt = mdl.size();
		// Both structures are emptied on every call, so groups from an earlier redraw never
		// survive.
		if(overLappedFirstList == null) {
			overLappedFirstList = new ArrayList<MemoryData>();
		} else {
			overLappedFirstList.clear();
		}
		if(overLappedMemoryMap == null) {
			overLappedMemoryMap = new HashMap<MemoryData, MemoryData[]>();
		} else {
			overLappedMemoryMap.clear();
		}
		if(cnt > 1) {
			// The list is sorted by start address. The single pass below
			// only finds overlaps between neighbours because of this sort.
			sortMemoryList(idxOffset, mdl);
			ArrayList<MemoryData> overlappedList = new ArrayList<MemoryData>();
			ArrayList<MemoryData> removeList = new ArrayList<MemoryData>();
			// Example, as (offset, size): A (0x0, 0x100), B (0x80, 0x100), C (0x200, 0x100). At B,
			// 0x80 is below A's end of 0x100, so A and B form a group and B is queued for removal.
			// At C, 0x200 is past both A's and B's ends, so the group A:[A,B] is saved. The list
			// that is left is A, C.
			MemoryData lastData = mdl.get(0);
			for(int i=1;i<cnt;i++) {
				MemoryData mData = mdl.get(i);
				if(isOverlapped(lastData, mData, overlappedList)) {
					if(overlappedList.isEmpty()) {
						overlappedList.add(lastData);
					}
					overlappedList.add(mData);
					removeList.add(mData);
				} else if(overlappedList.size() > 0) {
					overLappedFirstList.add(overlappedList.get(0));
					overLappedMemoryMap.put(overlappedList.get(0), overlappedList.toArray(new MemoryData[0]));
					overlappedList.clear();
				}
				lastData = mData;
				// A group that is still open at the last element has to be saved here, because no
				// later non-overlapping element will close it.
				if(i == cnt -1 && overlappedList.size() > 0) {
					overLappedFirstList.add(overlappedList.get(0));
					overLappedMemoryMap.put(overlappedList.get(0), overlappedList.toArray(new MemoryData[0]));
					overlappedList.clear();
				}
			}
			// Grouped blocks other than the first are removed only after the loop, so the indexes
			// used above stay valid.
			for(MemoryData m : removeList) {
				mdl.remove(m);
			}
		}
	}

	/**
	 * Checks if a memory block is overlapped by another.
	 * 
	 * @param lastData the previous block in the sorted list
	 * @param mData the block to check
	 * @param overlappedList The ArrayList of Blocks within the Overlapped Blocks
	 * @return true if MemoryData is overlapped, false otherwise
	 */
	private boolean isOverlapped(MemoryData lastData, MemoryData mData, ArrayList<MemoryData> overlappedList) {
		// The block overlaps when it starts before the previous block ends. The group members are
		// checked as well, so a long earlier block still counts. Example: A (0x0, 0x1000), B
		// (0x10, 0x10), C (0x100, ...): C starts after B ends but before A ends, so C joins the
		// group.
		if(mData.getOffsetValue() < lastData.getOffsetValue() + lastData.getSizeValue()) {
			return true;
		}

		for(MemoryData m : overlappedList) {
			if(mData.getOffsetValue() < m.getOffsetValue() + m.getSizeValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * returns the overLappedMemoryMap.
	 * 
	 * @return {@link #overLappedMemoryMap}
	 */
	@Override
	protected HashMap<MemoryData, MemoryData[]> getOverLappedMap() {
		return overLappedMemoryMap;
	}


	/**
	 * Sorts MemoryDatas as per their selection
	 * 
	 * @param idx field selected for sorting
	 * @param md MemoryData
	 */
	private void sortMemoryList(final int idx, ArrayList<MemoryData> md) {
		// idxSize compares the parsed text values; any other index compares offsets. A
		// block with blank text and a zero value sorts before all others.
		Collections.sort(md, new Comparator<MemoryData>() {
			public int compare(MemoryData m1, MemoryData m2) {
				// With the offset index, a block whose based data is m2 sorts after m2.
				if(idx == idxOffset && getBasedData(m1) == m2) {
					return 1;
				}
				String s = getValue(m1, idx);
				String d = getValue(m2, idx);
				long v1; 
				long v2;
				// idxSize compares parsed text through getLong; every other index compares
				// getOffsetValue, even though s and d are still used for the blank check.
				if(idx == idxSize) {
					v1 = getLong(s);
					v2 = getLong(d);
				} else {
					v1 = getOffsetValue(m1);
					v2 = getOffsetValue(m2);
				}
				
				if(empty(s, v1)) { 
					return empty(d, v2) ? 0 : -1;
				}
				if(empty(d, v2)) {
					return 1;
				}
				// Only the sign of the difference is returned, as -1, 0 or 1.
				long v3 = v1 - v2;
				if(v3 > 0) {
					return 1;
				} else if(v3 == 0) {
					return 0;
				} else {
					return -1;
				}
			}

			private boolean empty(String s, long value) {
				if(isEmpty(s) && value == 0) {
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * null gives Long.MAX_VALUE. Long.decode takes decimal, "0x", "#" and leading-zero octal; on
	 * failure the text is retried as bare hex. Example: "1F" fails, then "0x1F" gives 31; "100"
	 * decodes as decimal 100; "zz" fails both ways and gives 0.
	 */
	private long getLong(String s) {
		if(s == null) {
			return Long.MAX_VALUE;
		}
		try {
			long ofst = Long.decode(s).longValue();
			return ofst;
		} catch (NumberFormatException e) {
			try {
				long ofst = Long.decode("0x" + s).longValue();
				return ofst;
			} catch (NumberFormatException e1) {
				return 0;
			}
			
		}
		
	}

	/**
	 * Checks if string data is Empty or not
	 * 
	 * @param s String to be checked
	 * @return boolean true if the string content is empty, false otherwise  
	 */
	private boolean isEmpty(String s) {
		if(s == null || s.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Helper Function. returns the label of the "view all" filter item
	 */
	@Override
	protected String getViewAllString() {
		return "View All Memory"; 
	}
	/*********************** From GRAPHIC ***********************/

	protected void createContext(Composite compRight) {

		// Builds the "apply map rule" label and comboMapRuleSet. addActions, setMapRules and
		// setDataToWidget all use the combo, so this must run before them.
		Label labelMapRule = new Label(compRight, SWT.NONE);
		labelMapRule.setText(Messages.getString("MemoryTab.ApplyMapRule"));
		labelMapRule.setFont(fontNomal);
		labelMapRule.setBackground(colorWhite);
		if(colorLabel != null) {
			labelMapRule.setForeground(colorLabel);
		}
		createToolTip(labelMapRule, Tools.wrap(Messages.getString("TIP_Memory_Mapp_Rules")));

		comboMapRuleSet = new CCombo(compRight, SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
		comboMapRuleSet.setFont(fontNomal);
		comboMapRuleSet.setBackground(colorWhite);
		comboMapRuleSet.setToolTipText(Tools.wrap(Messages.getString("TIP_Memory_Mapp_Rules")));
	}
	
	@Override
	protected void createRightTopLayer(Composite compRight) {
		// The base controls are created first, so the map rule controls appear after them in
		// compRight.
		super.createRightTopLayer(compRight);
		createContext(compRight);
	}

	/**
	 * updates the Map Rule Set
	 */
	private void setMapRules() {
		// The map and the combo are rebuilt together, so every combo item except "Fixed" has a
		// matching entry.
		if(mapRuleList == null) {
			mapRuleList = new HashMap<String, MapRuleData>();
		} else {
			mapRuleList.clear();
		}
		comboMapRuleSet.removeAll();
		comboMapRuleSet.add("Fixed");
		TargetData[] datas = currentBoard.getMapRules();
		
		if(datas != null) {
			for(int i=0;i<datas.length;i++) {
				MapRuleData d = (MapRuleData)datas[i];
				String s = d.getName();
				// Blank names and the reserved labels (ignoring case) are skipped so a rule cannot
				// be mistaken for a filter choice. If two rules share a name, the combo lists it
				// twice, but mapRuleList keeps only the later rule.
				if(!Tools.isEmpty(s) && !viewAllCategory(s) && !emptyCategory(s) && !fixedCategory(s)) {
					comboMapRuleSet.add(s);
					mapRuleList.put(s, d);
				}
			}
		}
	}
	
	private boolean viewAllCategory(String str) {
		return "View All Memory".equalsIgnoreCase(str);
	}
	
	private boolean emptyCategory(String str) {
		return "<Empty>".equalsIgnoreCase(str);
	}
	
	private boolean fixedCategory(String str) {
		return "Fixed".equalsIgnoreCase(str);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getString("TitleMemory");
	}

	@Override
	protected String getDescription() {
		String des = Messages.getString("MemoryTab.Description");
		// The description names the first or second FILTER_TYPE entry only when the base class
		// reports that filter.
		if(hasTZFilterWhite()) {
			des += ", " + IGUIConstants.FILTER_TYPE[0];
		}
		if(hasPDFilterWhiter()) {
			des += ", " + IGUIConstants.FILTER_TYPE[1];
		}
		des += " " + Messages.getString("GrapheicTab.EndDescription");
		
		return des;
	}
	
	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs." + "help_memory_graphic";
	}

	/**
	 * New memory takes on the current filter: the map rule (cleared first if it is not owned by
	 * the current board), the address type when trust zone is supported, and the current power
	 * domain. It is not inserted into the board here; callers do that.
	 */
	@Override
	protected TargetData getBlockData() {
		MemoryData data = DataFactory.createMemoryData();
		if(currentMapRule != null) {
			if(currentMapRule.getContainer() != currentBoard) {
				currentMapRule = null;
			}
		}
		data.setMapRule(currentMapRule);
		
		if(supportTrustZone()) {
			data.setAddressType(getCurrentAddrType()); 
		}
		
		PowerDomain pd = getCurrentPowerDomain();
		// A power domain owned by another container is reset to null instead of being linked to
		// the new memory.
		if(pd != null) {
			if(pd.getContainer() != currentBoard) {
				setCurrentPowerDomain(null);
			} else {
				pd.addRefData(data);
			}
			
		}
		
		return data;
	}
	
	@Override
	protected TargetData[] addPeripheralItems(TargetData data) {
		return null;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Memory_Graphic;
	}

	@Override
	public void disableWidget(TargetType type) {
		boolean enabled = (type != TargetType.PeripheralLib);
		this.switchAction.setEnabled(enabled);
		super.disableWidget(type);
	}

	@Override
	protected TargetData[] getAllGraphicData() {
		if(currentBoard == null) {
			return null;
		}
		MemoryData[] datas = currentBoard.getAllMemory();
		return datas;
	}

	@Override
	protected String getInfo() {
		return Messages.getString("MemoryTab.Info");
	}

	@Override
	protected TargetData addBlock() {
		// A block created by the base class is added at the end of the board (Integer.MAX_VALUE),
		// and listeners are told about the selected block's data. Null is returned in both cases.
		TargetData data = super.addBlock();
		if(data != null) {
			currentBoard.insertData(data, Integer.MAX_VALUE);
			notifySelection(getSelectedBlock().data, null);
		}
		return null;
	}
	@Override
	protected TargetData removeBlock() {
		// The base class removes the block; here the memory is also taken off the board, and
		// listeners are notified with the block that is now selected.
		TargetData data = super.removeBlock();
		if(data != null) {
			currentBoard.removeMemory((MemoryData)data);
			notifySelection(getSelectedBlock().data, null);
		}
		return null;
	}

	@Override
	protected void activeBoardChanged(BoardData newboard) {
		// A rule from a different board is dropped along with view-all mode; with no rule set,
		// displayAll stays as it was.
		if(currentMapRule != null) {
			if(currentMapRule.getContainer() != newboard) {
				currentMapRule = null;
				displayAll = false;
			}
		} 
		setHeadDescription(getDescription());
		super.activeBoardChanged(newboard);
	}

	/**
	 * Refreshes the Tab upon clicking it, updates the header and shows the help
	 * associated with the Memory Graphic if the help view is open
	 */
	@Override
	public void setFocus() {
		// Shows this graphic in place of compToHide. The help is shown only when the help view is
		// already open; after that the header is refreshed and the data is redrawn.
		compToHide.setVisible(false);
		parentComposite.setVisible(true);
		
		IViewPart hv = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.help.ui.HelpView");
		if(hv != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextID());
		}
		setHeadDescription(getDescription());
		refresh();
		super.setFocus();
	}

	@Override
	protected String getFilterString() {
		StringBuffer sb = new StringBuffer();
		String name = "Fixed";
		
		// Builds "<MapRule label>=<name>" plus the base filter string. A rule that is no longer in
		// mapRuleList is reported as "Fixed", and currentMapRule is cleared as a side effect.
		if(displayAll) {
			name = "All";
		} else if(currentMapRule != null) {
			String s = currentMapRule.getName();
			name = (Tools.isEmpty(s)) ? "Fixed" : s;
			if(!mapRuleList.containsValue(currentMapRule)) {
				name = "Fixed";
				currentMapRule = null;
			}
		}
		sb.append(Messages.getString("GUI.MapRule") + "=" + name);
		String next = super.getFilterString();
		if(!Tools.isEmpty(next)) {
			sb.append(", " + next);
		}
		return sb.toString();
	}

	@Override
	protected void refresh() {
		// Rules and domains are reloaded before redrawMemory so that its filters look up current
		// data.
		setMapRules();
		setPowerDomains();

		redrawMemory();
	}

	@Override
	public void setSelection(TargetData data, Object context) {
		if(data instanceof MemoryData) {
			MemoryData mem = (MemoryData)data;
			// Selecting memory with a different rule switches the filter to that rule so the block
			// becomes visible. Data that is not editable switches to view-all mode.
			if(this.currentMapRule != mem.getMapRule()) {
				this.currentMapRule = mem.getMapRule();
				displayAll = false;
				if(!data.isEditable()) {
					displayAll = true;
				}
				if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])) {
					if(!mem.getAddressType().equals(getCurrentAddrType())) {
						setCurrentAddrType(mem.getAddressType());
					}
				}
				if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
					powerDomainForSelection(data);
				}
				redrawMemory();
			} else {
				displayAll = false;
				if(!data.isEditable()) {
					displayAll = true;
				}
				if(currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])) {
					String addType = mem.getAddressType();
					if(!addType.equals(getCurrentAddrType())) {
						setCurrentAddrType(addType);
					}
				}
				if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
					powerDomainForSelection(data);
				}
				redrawMemory();
			}
			
			// select the first block of the overlapped group containing the memory
			if(!data.isEditable() && overLappedFirstList != null) {
				if(overLappedFirstList.size() != 0) {
					if(overLappedMemoryMap != null) {
						boolean find = false;
						for(MemoryData imem : overLappedFirstList) {
							for(MemoryData candidate : overLappedMemoryMap.get(imem)) {
								if(candidate == mem) {
									data = imem;
									find = true;
									break;
								}
							}
							if(find) {
								break;
							}
						}
					}
				}
			} 
		}
		super.setSelection(data, context);
	}
	
	/**
	 * The domain filter follows the selected memory. Non-editable data also turns on showing all
	 * domains; editable data turns it off.
	 */
	private void powerDomainForSelection(TargetData data) {
		if(data instanceof MemoryData) {
			MemoryData mem = (MemoryData)data;
			if(mem.getRefPowerDomain() != getCurrentPowerDomain()) {
				setCurrentPowerDomain(mem.getRefPowerDomain());
				if(!data.isEditable()) {
					setPdDisplayAll(true);
				} else {
					setPdDisplayAll(false);
				}
			}
		}
	}
	
	@Override
	public void contentsChanged(TargetData data, Object field) {
		if(data == currentBoard) {
			if(field == TargetDataType.MapRule) {
				setMapRules();
			}
			if(field == TargetDataType.Memory) {
				// While an empty block slot is selected, memory changes return without a redraw,
				// which keeps that slot on screen.
				if(getSelectedBlock() != null && getSelectedBlock().data == null) {
					currentBoard.getAllMemory();
					return;
				}
				redrawMemory();
			}
		} 
		// Renaming any map rule rebuilds the name-keyed list and the combo.
		if(data instanceof MapRuleData) {
             if(field == DataField.Name) {
                 setMapRules();
             }
         }
	}

	@Override
	public void dispose() {
		// switchAction is disposed and nulled before the base class disposes.
		this.switchAction.dispose();
		this.switchAction = null;
		super.dispose();
		
	}

	@Override
	protected String getToolTip(int index) {
		switch (index) {
		case idxAddressType:
			return Messages.getString("TIP_Memory_AddressType");
		case idxName:
			return Messages.getString("TIP_Memory_UniqueName");
		case idxBaseAddress:
			return Messages.getString("TIP_Memory_BaseAddress");
		case idxDescription:
			return Messages.getString("TIP_Memory_Description");
		case idxOffset:
			return Messages.getString("TIP_Memory_Offset");
		case idxSize:
			return Messages.getString("TIP_Memory_Size");
		case idxWidth:
			return Messages.getString("TIP_Memory_Width");
		case idxAccess:
			return Messages.getString("TIP_Memory_Access");
		case idxGUIName:
			return Messages.getString("TIP_Memory_GUIName");
		default:
			return null;
		}
	}

	@Override
	protected String getSizeText() {
		return "*" + Messages.getString("BlockGraphic.Size");
	}
	@Override
	protected boolean getStatusByOverlapMemory() {
		// The overlap status applies only in view-all mode, the one mode where overlap groups are
		// computed.
		return displayAll;
	}
	
	@Override
	protected String getDetailsString() {
		return "Memory Details";
	}

	@Override
	protected String getStackString() {
		return "Memory Stack";
	}

	@Override
	protected String getWarning() {
		// When the board reports a memory warning, the limit message is two concatenated strings;
		// otherwise the base warning is used.
		if(currentBoard.hasWarning(TargetDataType.Memory)) {
			return Messages.getString("WarningMessages.Can_Only_Have") + Messages.getString("WarningMessages.Limit_Memory");
		}
		return super.getWarning();
	}

	/*********************** From GRAPHIC ***********************/

	private static final int idxAddressType = 0;
	/**
	 * Column indexes used by getToolTip and sortMemoryList; idxOffset and idxSize choose how
	 * sortMemoryList compares.
	 */
	private static final int idxName = 1;
	private static final int idxBaseAddress = 2;
	private static final int idxDescription = 3;
	private static final int idxOffset = 4;
	private static final int idxSize = 5;
	private static final int idxWidth = 6;
	private static final int idxAccess = 7;
	private static final int idxGUIName = 8;
	
	/**
	 * The enabled and disabled icons for the map rule tool item created in addFilter.
	 */
	private Image imgMP;
	private Image imgDisMP;
	
	@Override
	protected void createLeftTopLayer(Composite compLeft, int topVerticalIndent) {
		// The icons are assigned before the base layout is built. The base class gets a fixed
		// indent of 6 instead of topVerticalIndent.
		this.imgMP = Images.getImage(Images.ImageType.imgMP);
		this.imgDisMP =  Images.getImage(Images.ImageType.imgDisMP);
		super.createLeftTopLayer(compLeft, 6);
	}
}
