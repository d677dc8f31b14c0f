/*
 * Provides the register page of the target register editor: an editable register table in the
 * upper part of a sash-split body, a docked bit-field table in the lower part, and a floating
 * bit-field dialog as the alternative view. Selection and content events (notifySelection,
 * setSelection, contentsChanged, activeBoardChanged) keep currentData on the register whose bit
 * fields are shown, and updateTables pushes it into the dock while repositionSash decides whether
 * the dock is visible. The inner executor sends each edit command to whichever of the three views
 * has focus. The base and peripheral combo lists are built by getBaseAddress and getPeripherals,
 * which also refill the name-to-object maps that setValue reads back.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.basetab.AddressComparator;
import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.basetab.ITargetSelectionListener;
import com.belbelio.eclipse.targetregistereditor.basetab.NumberComparator;
import com.belbelio.eclipse.targetregistereditor.basetab.TREPaster;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;
import com.belbelio.eclipse.targetregistereditors.TargetRegisterEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchActionConstants;

public class RegisterTable extends BaseTable {

	/**
	 * Column indices of the register table; SIZE is the column count. The tooltip array is one
	 * shorter because the number column has no tip, so tips are stored at index minus one.
	 */
	private final static int idxNum = 0, idxName = 1, idxGUIname = 2, idxBaseId = 3, idxOffset = 4, idxSize = 5,
			idxAccessSize = 6, idxAccess = 7, idxDesc = 8, idxPeripheral = 9, SIZE = 10;

	/**
	 * Created by whichever of the constructor or getActions runs first; both check for null, so
	 * only one instance is made and shared by the toolbar and the context menu.
	 */
	private IAction createBitfieldAction;

	/**
	 * Maps each name offered in the base column combo to its memory object. Each getBaseAddress
	 * call clears and refills it, and a board change clears it, so it only holds the objects of
	 * the last list built.
	 */
	private HashMap<String, IMemoryData> baseDataMap = new HashMap<String, IMemoryData>();
	/**
	 * Maps peripheral names from the last getPeripherals call to their objects; setValue reads it
	 * for the peripheral column, so a name not in it (including "<Empty>") resolves to null.
	 */
	private HashMap<String, PeripheralData> perDataMap = new HashMap<String, PeripheralData>();

	/**
	 * Register whose bit fields the dock or dialog edit; null when no row is selected.
	 */
	private TargetData currentData;

	private Composite compBody;
	private Sash sash;

	private Color colorWhite;

	private BitFieldDialog bitfieldDlg;
	private BitFieldTable bitfieldTabDock;
	/**
	 * Mirrors the sash position: repositionSash sets it to false only at ratio 100. The executor
	 * and contentsChanged use it to decide between the dock and the dialog.
	 */
	private boolean isDockTableShown = false;

	private RegisterTableActionExecutor executor;
	private ITREActionExecutor btfExecutorDock;
	private ITREActionExecutor btfExecutorFloat;

	/**
	 * Headers of the unique name, offset and size columns get a leading asterisk.
	 */
	private static final String[] columnNames = new String[SIZE];
	private static final String[] columnTips = new String[SIZE - 1];

	public RegisterTable(File boardXmlFile, Composite parent, TargetRegisterEditor tre) {
		super(boardXmlFile, parent, true);
		if (createBitfieldAction == null) {
			createBitfieldEditActions(boardXmlFile);
		}
	}

	static {

		columnNames[idxNum] = Messages.getString("GUI.Num");
		columnNames[idxName] = "*" + Messages.getString("GUI.UniqueName");
		columnNames[idxGUIname] = Messages.getString("GUI.GUINAME");
		columnNames[idxBaseId] = Messages.getString("GUI.BASEID");
		columnNames[idxOffset] = "*" + Messages.getString("GUI.OFFSET");
		columnNames[idxSize] = "*" + Messages.getString("GUI.SIZE");
		columnNames[idxAccessSize] = Messages.getString("GUI.ACCESS_SIZE");
		columnNames[idxAccess] = Messages.getString("GUI.ACCESS");
		columnNames[idxDesc] = Messages.getString("GUI.DESCRIPTION");
		columnNames[idxPeripheral] = Messages.getString("GUI.PERIPHERAL");

		columnTips[idxName - 1] = Messages.getString("TIP_Register_UniqueName");
		columnTips[idxGUIname - 1] = Messages.getString("TIP_Register_GUIName");
		columnTips[idxBaseId - 1] = Messages.getString("TIP_Register_BaseAddress");
		columnTips[idxOffset - 1] = Messages.getString("TIP_Register_Offset");
		columnTips[idxSize - 1] = Messages.getString("TIP_Register_Size");
		columnTips[idxAccessSize - 1] = Messages.getString("TIP_Register_AccessSize");
		columnTips[idxAccess - 1] = Messages.getString("TIP_Register_Access");
		columnTips[idxDesc - 1] = Messages.getString("TIP_Register_Description");
		columnTips[idxPeripheral - 1] = Messages.getString("TIP_Register_Peripheral");
	}

	/**
	 * Routes every edit command in a fixed priority: this table if focused, then the dock if it is
	 * shown and focused, then the floating dialog if focused; when none of them has focus the
	 * command does nothing.
	 */
	private class RegisterTableActionExecutor extends TableActionExecutor {

		@Override
		protected boolean doCut(Control c) {
			return super.doCut(c);
		}

		@Override
		protected boolean doCopy(Control c) {
			return super.doCopy(c);
		}

		@Override
		protected boolean doPaste(Control c) {
			return super.doPaste(c);
		}

		@Override
		public void copy() {
			if (isFocused()) {
				super.copy();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.copy();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.copy();
			}
		}

		@Override
		public void cut() {
			if (isFocused()) {
				super.cut();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.cut();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.cut();
			}
		}

		/**
		 * After deleting in this table, an empty table leaves no register to edit, so the
		 * bit-field action is disabled.
		 */
		@Override
		public void delete() {
			if (isFocused()) {
				super.delete();
				if (table.getItemCount() == 0) {
					createBitfieldAction.setEnabled(false);
				}
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.delete();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.delete();
			}
		}

		@Override
		public void insert() {
			if (isFocused()) {
				super.insert();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.insert();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.insert();
			}
		}

		/**
		 * Pasted registers get their own bit fields through duplicateData, which runs only after
		 * the base paste has added the new rows.
		 */
		@Override
		public void paste() {
			if (isFocused()) {
				super.paste();
				duplicateData();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.paste();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.paste();
			}
		}

		@Override
		public void redo() {
			if (isFocused()) {
				super.redo();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.redo();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.redo();
			}
		}

		@Override
		public void selectAll() {
			if (isFocused()) {
				super.selectAll();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.selectAll();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.selectAll();
			}
		}

		@Override
		public void selectCol() {
			if (isFocused()) {
				super.selectCol();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.selectCol();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.selectCol();
			}
		}

		@Override
		public void selectRow() {
			if (isFocused()) {
				super.selectRow();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.selectRow();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.selectRow();
			}
		}

		@Override
		public void undo() {
			if (isFocused()) {
				super.undo();
			} else if (isDockTableShown && bitfieldTabDock.isFocused()) {
				btfExecutorDock.undo();
			} else if (bitfieldDlg.isFocused()) {
				btfExecutorFloat.undo();
			}
		}

		/**
		 * Parses the clipboard text into cells and takes column 0 of each row as a source register
		 * name. Distinct registers with a matching name are collected, then each register named
		 * "Copy_of_" plus a source name gets new bit fields built from that source. Example: rows
		 * "CTRL" and "STAT" give the list [CTRL, STAT], and "Copy_of_CTRL" receives copies of
		 * CTRL's bit fields. The inner scan stops once the match count for the current row equals
		 * the number of clipboard rows.
		 */
		@Override
		public void duplicateData() {
			final Object object = clipboard.getContents(textTransfer);
			if (object != null && object instanceof String) {
				TREPaster pasteHandler = new TREPaster((String) object);
				String[][] cellStrings = pasteHandler.getCellStrings();
				ArrayList<RegisterData> list = new ArrayList<RegisterData>();
				RegisterData[] allReg = currentBoard.getRegisters();
				for (int i = 0; i < cellStrings.length; i++) {
					int j = 0;
					for (RegisterData register : allReg) {
						String sourceName = cellStrings[i][0];
						if (register.getName().equals(sourceName)) {
							j++;
							if (!list.contains(register)) {
								list.add(register);
							}
						}
						if (cellStrings.length == j) {
							break;
						}
					}
				}
				for (RegisterData r : list) {
					createRegisterContents(currentBoard, r, allReg);
				}
			}

		}

		/**
		 * Every register whose name matches the copy name gets its own freshly built set, so two
		 * registers never receive the same bit-field objects from one call.
		 */
		private void createRegisterContents(BoardData board, RegisterData r, RegisterData[] allReg) {

			for (RegisterData newReg : allReg) {
				if (newReg.getName().equals("Copy_of_" + r.getName())) {
					BitFieldData[] bits = r.getBitFields();
					newReg.setBitFields(buildBitFields(board, bits));
				}
			}

		}

		/**
		 * Creates one new bit field per source entry and inserts it into the board before copying
		 * the attributes; the result has the same length and order as the input, and an empty
		 * input gives an empty array.
		 */
		private BitFieldData[] buildBitFields(BoardData board, BitFieldData[] bits) {
			ArrayList<BitFieldData> list = new ArrayList<BitFieldData>();
			for (BitFieldData bit : bits) {
				BitFieldData b = DataFactory.createBitFieldData();
				board.insertData(b);
				b.setName(bit.getName());
				b.setAccess(bit.getAccess());
				b.setDescription(bit.getDescription());
				b.setEnumeration(bit.getEnumeration());
				b.setGUIName(bit.getGUIName());
				b.setHighBit(bit.getHighBit());
				b.setLowBit(bit.getLowBit());
				b.setSigned(bit.isSigned());
				b.setVolatile(bit.getVolatile());
				list.add(b);
			}

			return list.toArray(new BitFieldData[0]);
		}
	}

	@Override
	protected String[] getColumnTooltips() {
		return columnTips;
	}

	@Override
	protected String[] getColumnNames() {

		return columnNames;
	}

	@Override
	protected String getDescription() {
		return Messages.getString("RegisterTab.Description");
	}

	/**
	 * Editor type codes per column; the base, access, access size and peripheral columns share one
	 * code and are exactly the columns for which getComboItemsOfColumn returns a list.
	 */
	@Override
	protected int[] getCellEditorTypes() {

		int[] editors = new int[SIZE];

		editors[idxNum] = 5;
		editors[idxName] = 1;

		editors[idxBaseId] = 2;
		editors[idxOffset] = 1;

		editors[idxSize] = 1;
		editors[idxAccess] = 2;
		editors[idxAccessSize] = 2;
		editors[idxDesc] = 1;
		editors[idxGUIname] = 1;

		editors[idxPeripheral] = 2;
		return editors;
	}

	@Override
	protected TargetData getRowData() {

		return DataFactory.createRegisterData();
	}

	@Override
	public TargetDataType getSupportedDataType() {

		return TargetDataType.Register;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Register;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitleRegister");
	}

	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_register";
	}

	@Override
	protected int getFirstEditableColumn() {

		return idxName;
	}

	/**
	 * Size is sorted numerically and offset as an address; every other column uses the base class
	 * ordering.
	 */
	@Override
	protected Comparator<TargetData> getColumnComparator(int columnIdx, boolean type) {

		if (columnIdx == idxSize) {
			return new NumberComparator(this, columnIdx, type);
		}
		if (columnIdx == idxOffset) {
			return new AddressComparator(type);
		}

		return super.getColumnComparator(columnIdx, type);
	}

	/**
	 * The base column shows, in order of precedence: the expression text in DS5 mode when the
	 * register is flagged as an expression, the name of the data it is relative to, or "Absolute".
	 * The peripheral column shows an empty string when no peripheral is referenced.
	 */
	@Override
	public String getValue(TargetData data, int idx) {

		RegisterData d = (RegisterData) data;

		switch (idx) {
		case idxName:
			return d.getName();
		case idxBaseId:
			if (isDS5Mode() && d.isExpression()) {
				return d.getExpression();
			}
			IMemoryData r = d.getRelativeToData();
			if (r != null) {
				return r.getName();
			} else {
				return "Absolute";
			}

		case idxOffset:
			return d.getOffset();
		case idxSize:
			return d.getSize();
		case idxAccess:
			return Tools.getGUIValue(d.getAccess());
		case idxAccessSize:
			return Tools.getGUIValue(d.getAccess_size());

		case idxPeripheral:
			PeripheralData p = d.getRefPeripheral();
			if (p != null) {
				return p.getName();
			}
			break;
		case idxDesc:
			return d.getDescription();
		case idxGUIname:
			return d.getGUIName();
		}
		return "";
	}

	@Override
	public void setValue(TargetData data, int idx, String newVal) {

		RegisterData d = (RegisterData) data;

		switch (idx) {
		case idxName:
			d.setName(newVal);
			break;
		case idxBaseId:
			// "Absolute" clears the relative base. Any other name is looked up after the map is
			// rebuilt from the register's peripheral and the board's memory.
			if (newVal.equals("Absolute")) {
				d.setRelativeToData(null);
			} else {
				// rebuilds baseDataMap for the register's peripheral
				getBaseAddress(d.getRefPeripheral());
				IMemoryData m = baseDataMap.get(newVal);
				if (m != null) {
					d.setRelativeToData(m);
				} else {
					if (isDS5Mode()) {
						d.setExpression(newVal);
						if (!d.isExpression()) {
							d.setIsExpression(true);
						}
					}
				}
			}
			break;
		case idxOffset:
			d.setOffset(newVal);
			break;
		case idxSize:
			d.setSize(newVal);
			break;
		case idxAccess:
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		case idxAccessSize:
			d.setAccess_size(Tools.getCoreValue(newVal));
			break;
		case idxPeripheral:
			// The register is first removed from its old peripheral, then added to the new one
			// only if that peripheral has a container. Choosing "<Empty>" finds no entry in
			// perDataMap, so the register is just detached.
			PeripheralData pOld = d.getRefPeripheral();
			PeripheralData pNew = perDataMap.get(newVal);
			if (pOld != null) {
				pOld.removeRegister(d);
			}
			if (pNew != null) {
				if (pNew.getContainer() != null) {
					pNew.addRegister(d);
				}
			}

			// A base that was a peripheral follows the new peripheral (null for "<Empty>"), and
			// the row is refreshed because its base column text changes.
			final IMemoryData base = d.getRelativeToData();
			if (base instanceof PeripheralData) {
				d.setRelativeToData(pNew);

				tableViewer.refresh(d);
			}
			break;
		case idxDesc:
			d.setDescription(newVal);
			break;
		case idxGUIname:
			d.setGUIName(newVal);
			break;
		}
	}

	/**
	 * Puts the bit-field action first, ahead of all base class actions.
	 */
	@Override
	protected IAction[] getActions(File boardXmlFile) {

		if (createBitfieldAction == null) {
			createBitfieldEditActions(boardXmlFile);
		}
		IAction[] actions = super.getActions(boardXmlFile);
		IAction[] result = new IAction[actions.length + 1];
		result[0] = createBitfieldAction;
		for (int i = 0; i < actions.length; i++) {
			result[1 + i] = actions[i];
		}
		return result;
	}

	@Override
	public ITREActionExecutor getActionExecutor() {
		return executor;
	}

	@Override
	protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
		switch (columnIndex) {
		case idxBaseId:
			return getBaseAddress(item);
		case idxPeripheral:
			return getPeripherals();
		case idxAccess:
			return IGUIConstants.ACCESS;
		case idxAccessSize:
			return IGUIConstants.ACCESS_SIZE;
		default:
			return null;
		}

	}

	/**
	 * Builds the base column choices: "Absolute" first, then in DS5 mode the row's expression or
	 * an "Expression" placeholder, then the referenced peripheral, then every named board memory
	 * except one called "Absolute". Example: peripheral UART and memory SRAM outside DS5 mode give
	 * ["Absolute", "UART", "SRAM"]. The item may be a PeripheralData, a TableItem whose data is a
	 * register, or anything else, which yields no peripheral entry. The expression entry is not
	 * put in the map, so setValue treats it as an expression.
	 */
	private String[] getBaseAddress(Object item) {

		baseDataMap.clear();

		PeripheralData p = null;

		if (item instanceof PeripheralData) {
			p = (PeripheralData) item;
		}

		if (item instanceof TableItem) {
			TableItem tItem = (TableItem) item;
			RegisterData data = (RegisterData) tItem.getData();
			p = data.getRefPeripheral();

		}

		MemoryData[] ms = currentBoard.getAllMemory();
		int len = ms.length;
		ArrayList<String> nameList = new ArrayList<String>();

		nameList.add("Absolute");

		if (isDS5Mode()) {
			if (item instanceof TableItem) {
				TableItem tItem = (TableItem) item;
				if (tItem.getData() != null) {
					RegisterData rd = (RegisterData) tItem.getData();
					if (!Tools.isEmpty(rd.getExpression())) {
						nameList.add(rd.getExpression());
					} else {
						nameList.add("Expression"); //$NON-NLS-1$
					}
				}
			} else if (item instanceof PeripheralData) {
				PeripheralData pd = (PeripheralData) item;
				if (!Tools.isEmpty(pd.getExpression())) {
					nameList.add(pd.getExpression());
				} else {
					nameList.add("Expression"); //$NON-NLS-1$
				}
			}
		}

		if (p != null) {
			String name = p.getName();
			if (!"Absolute".equals(name)) {
				nameList.add(name);
				baseDataMap.put(name, p);
			}
		}

		for (int i = 0; i < len; i++) {
			String name = ms[i].getName();
			if (Tools.isEmpty(name) || "Absolute".equals(name)) {
				continue;
			}

			nameList.add(name);
			baseDataMap.put(name, ms[i]);
		}

		return nameList.toArray(new String[] {});
	}

	/**
	 * Returns the named peripherals sorted, with "<Empty>" always first and empty names skipped.
	 * Example: names "B", "A" and "" give ["<Empty>", "A", "B"].
	 */
	private String[] getPeripherals() {
		perDataMap.clear();

		PeripheralData[] ps = currentBoard.getPeripherals();
		int len = ps.length;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			String name = ps[i].getName();
			if (Tools.isEmpty(name) || "<Empty>".equals(name)) {
				continue;
			}
			list.add(name);
			perDataMap.put(name, ps[i]);
		}
		Collections.sort(list);
		len = list.size();
		String[] rslt = new String[len + 1];
		rslt[0] = "<Empty>";
		for (int i = 0; i < len; i++) {
			rslt[1 + i] = list.get(i);
		}
		return rslt;
	}

	/**
	 * The selection context of a register is its referenced peripheral, which may be null.
	 */
	@Override
	protected Object getSelectionContext(TargetData data) {
		if (data instanceof RegisterData) {
			return ((RegisterData) data).getRefPeripheral();
		}
		return null;
	}

	@Override
	protected String[] getFillWithValues(int column, Cell[] selCells) {
		if (column == idxAccess) {
			return IGUIConstants.ACCESS;
		}
		if (column == idxAccessSize) {
			return IGUIConstants.ACCESS_SIZE;
		}
		if (column == idxPeripheral) {
			return getPeripherals();
		}
		if (column == idxBaseId) {
			// The base choices for a multi-row fill include a peripheral only when all selected
			// registers share it.
			PeripheralData p = getRefPeripheral(selCells);
			return getBaseAddress(p);
		}
		return null;
	}

	/**
	 * Returns the peripheral shared by every selected register row; it returns null as soon as one
	 * register has no peripheral or a different one. Rows without a register are skipped, and an
	 * empty selection gives null.
	 */
	private PeripheralData getRefPeripheral(Cell[] selCells) {
		PeripheralData data = null;
		for (Cell cell : selCells) {
			Object d = table.getItem(cell.row).getData();
			if (d instanceof RegisterData) {
				PeripheralData p = ((RegisterData) d).getRefPeripheral();
				if (p == null) {
					return null;
				}
				if (data == null) {
					data = p;
				} else if (data != p) {
					return null;
				}
			}
		}
		return data;
	}

	@Override
	protected void initFontColor(Composite parent) {

		// SWT system colors belong to the Display, so this color is not disposed here.
		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
	}

	@Override
	protected Composite createContents(Composite parent) {

		// The upper composite spans from the top down to the sash and the lower from the sash to
		// the bottom. The sash starts attached at 100 percent, so the dock starts hidden, matching
		// isDockTableShown being false.
		parent.setLayout(new FillLayout());

		compBody = new Composite(parent, SWT.NONE);

		Composite compUpper = new Composite(compBody, SWT.NONE);
		Composite compLower = new Composite(compBody, SWT.NONE);

		sash = new Sash(compBody, SWT.HORIZONTAL);

		compBody.setLayout(new FormLayout());

		compBody.setBackground(colorWhite);
		sash.setBackground(colorWhite);

		compUpper.setBackground(colorWhite);
		compLower.setBackground(colorWhite);

		FormData fd = new FormData();

		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(sash, 0);
		compUpper.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		sash.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(sash, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		compLower.setLayoutData(fd);

		sash.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Converts the dragged pixel position into a percentage of the body height; for
				// example y 300 in a 500 pixel body gives ratio 60.
				int ratio = e.y * 100 / compBody.getClientArea().height;
				repositionSash(ratio);
			}
		});

		// The register table must exist before the dock is created and linked to it, and the
		// executor is created last so it can read btfExecutorDock.
		super.createContents(compUpper);
		bitfieldDlg = createBitDialog();

		compLower.setLayout(new FillLayout());
		bitfieldTabDock = new BitFieldTable(boardXmlFile, compLower);
		bitfieldTabDock.setDragComposite(compLower);
		installDockTableActions();
		bitfieldTabDock.setReferencedTable(this);

		executor = new RegisterTableActionExecutor();
		btfExecutorDock = bitfieldTabDock.getActionExecutor();

		return compBody;
	}

	/**
	 * Also refreshes btfExecutorFloat, so command routing always targets the current dialog even
	 * after it has been recreated.
	 */
	private BitFieldDialog createBitDialog() {
		BitFieldDialog tab = new BitFieldDialog(boardXmlFile, compBody, this);
		btfExecutorFloat = tab.getActionExecutor();
		return tab;
	}

	@Override
	public void beforeFocusLost() {
		// Reports validation errors for the row under the cursor, if any, before focus moves
		// elsewhere.
		TableItem item = cursor.getRow();
		if (item != null) {
			reportError(item);
		}

	}

	private void installDockTableActions() {
		// Closing the dock moves the sash to 100 percent, which hides it and clears
		// isDockTableShown.
		bitfieldTabDock.setCloseActionListener(new BitFieldTable.ICloseActionListener() {
			@Override
			public void close() {
				repositionSash(100);
			}
		});
		// Constrains the drag tracker of the dock. start records the dock rectangle and stop
		// decides whether the bit fields float.
		bitfieldTabDock.setTrackerPositioner(new BitFieldTable.ITrackerPositioner() {
			private Rectangle originRect;

			@Override
			public Rectangle move(Rectangle rect) {
				// With an unchanged width, a tracker below the dock bottom is moved up by the
				// overshoot: dock y 400 and height 200 give bottom 600, and a tracker at y 450
				// with height 200 is returned at y 400. A tracker ending above the dock bottom
				// takes the dialog size, clipped to the dock bottom, and is centred on the cursor
				// if the cursor lies to its right.
				int btmReg = originRect.y + originRect.height;
				int btmTrk = rect.y + rect.height;
				if (rect.width == originRect.width) {
					if (btmTrk > btmReg) {
						int y = rect.y - (btmTrk - btmReg);
						return new Rectangle(rect.x, y, rect.width, rect.height);
					} else if (btmTrk < btmReg) {
						Point pt = bitfieldDlg.getSize();
						pt.y = (rect.y + pt.y) > btmReg ? (btmReg - rect.y) : pt.y;
						Rectangle r = new Rectangle(rect.x, rect.y, pt.x, pt.y);

						Point p = Display.getCurrent().getCursorLocation();
						if (p.x > r.x + r.width) {
							r.x = p.x - r.width / 2;
						}
						return r;
					}
				} else {
					// With a changed width, a tracker reaching below the dock bottom snaps back to
					// the dock rectangle.
					if (btmTrk > btmReg) {
						return originRect;
					}
				}
				return rect;
			}

			@Override
			public void start(Rectangle rect) {
				originRect = rect;
			}

			@Override
			public void stop(Rectangle rect) {
				// A drop with a changed width turns the dock into the floating dialog: the dialog
				// is shown at the drop rectangle made 10 pixels taller, and the dock is hidden.
				if (rect.width != originRect.width) {
					rect.height += 10;
					bitfieldDlg.setData(currentData);
					bitfieldDlg.show(rect);
					repositionSash(100);
				}
			}

			@Override
			public Rectangle getDockRect() {
				return originRect;
			}
		});
	}

	/**
	 * A negative ratio falls back to 60 percent. Any ratio below 100 shows the dock, loads
	 * currentData into it and gives it focus; exactly 100 hides it.
	 */
	private void repositionSash(int ratio) {
		if (ratio < 0) {
			ratio = 60;
		}
		((FormData) sash.getLayoutData()).top = new FormAttachment(ratio, 0);
		compBody.layout();

		isDockTableShown = ratio != 100;
		if (ratio < 100) {
			bitfieldTabDock.setInput(currentData);
			bitfieldTabDock.setFocus();
		}
	}

	@Override
	protected void activeBoardChanged(BoardData newBoard) {

		super.activeBoardChanged(newBoard);
		// The new board's cursor row, if any, becomes currentData. Both maps are cleared so
		// objects of the previous board are never resolved from a name.
		TableItem item = cursor.getRow();
		if (item == null) {
			currentData = null;
		} else {
			currentData = (RegisterData) item.getData();
		}
		createBitfieldAction.setEnabled(getActionEnabled(currentData));

		updateTables(currentData);

		baseDataMap.clear();
		perDataMap.clear();
	}

	@Override
	public void setSelectionListener(ITargetSelectionListener listener) {
		// The listener is forwarded to both bit-field views, and a disposed dialog is recreated
		// first so it can receive it.
		super.setSelectionListener(listener);
		bitfieldTabDock.setSelectionListener(listener);
		if (bitfieldDlg.isDisposed()) {
			bitfieldDlg = createBitDialog();
		}
		bitfieldDlg.setSelectionListener(listener);
	}

	@Override
	protected void notifySelection(TargetData data, Object context) {
		// The action state follows every notification, but the bit-field views are updated only
		// when the selection actually changes.
		createBitfieldAction.setEnabled(getActionEnabled(data));
		super.notifySelection(data, context);
		if (currentData != data) {
			currentData = data;
			updateTables(data);
		}
	}

	@Override
	public void contentsChanged(TargetData data, Object field) {

		// The branches below are not exclusive; one event can refresh the register table, a
		// bit-field view and a single row.
		if (data == null)
			return;

		// Only board-level register list changes and whole-register changes are handled by the
		// base table.
		if ((data == currentBoard && field == TargetDataType.Register)
				|| (data instanceof RegisterData && field == null)) {
			super.contentsChanged(data, field);
		}

		// Bit-field changes go to whichever bit-field view is active, and the register table is
		// then refreshed fully.
		if (data instanceof BitFieldData || field == TargetDataType.BitField) {
			if (isDockTableShown) {
				bitfieldTabDock.contentsChanged(data, field);
			} else {
				bitfieldDlg.contentsChanged(data, field);
			}
			tableViewer.refresh(true, true);
		}

		if (data instanceof RegisterData) {
			if (field == TargetDataType.BitField) {
				tableViewer.refresh(data, true);
			}
			// Renames and size or access changes make the register current and reload the dock,
			// because getActionEnabled and updateTables depend on the name.
			if (field == DataField.Name) {
				updateTables(data);
				currentData = data;
			}
			if (field == DataField.Size || field == DataField.Access) {
				updateTables(data);
				currentData = data;
				if (isDockTableShown) {
					bitfieldTabDock.refreshTable();
				}
			}
		}
	}

	@Override
	public void setSelection(TargetData data, Object context) {
		// currentData is reset, so any data other than a register or a bit field with a register
		// context leaves nothing selected and the action disabled.
		currentData = null;
		if (data instanceof RegisterData) {
			currentData = data;
			super.setSelection(data, context);
			updateTables(data);
		} else if (data instanceof BitFieldData && context instanceof RegisterData) {
			RegisterData reg = (RegisterData) context;
			currentData = reg;
			super.setSelection(reg, null);
			updateTables(reg);

			updateTables(data);
		}
		createBitfieldAction.setEnabled(getActionEnabled(currentData));
	}

	/**
	 * Only acts while the dock is shown. Null data or an unnamed register hides the dock, yet
	 * setInput still receives that data afterwards.
	 */
	private void updateTables(TargetData data) {
		if (isDockTableShown) {
			if (data == null) {
				repositionSash(100);
			} else if (data.getDataType() == TargetDataType.Register && Tools.isEmpty(data.getName())) {
				repositionSash(100);
			}
			bitfieldTabDock.setInput(data);
		}
	}

	@Override
	public void fillContextMenu(IMenuManager mgr) {
		mgr.add(createBitfieldAction);
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		super.fillContextMenu(mgr);
	}

	/**
	 * The cls argument is not used. A selection starting in the base column gets a "change to"
	 * menu; otherwise fully selected rows get a fill menu aimed at their peripheral column.
	 */
	@Override
	protected void addFillWithMenu(IMenuManager mgr, Cell[] cls, String msg) {
		Cell[] cs = getSelection();
		if (cs.length > 0 && cs[0].column == idxBaseId) {
			super.addFillWithMenu(mgr, null, Messages.getString("Menu.ChangeTo"));
		} else {
			Integer[] rows = getFullSelecionRow();
			int len = rows.length;
			if (len > 0) {
				Cell[] cells = new Cell[len];
				for (int i = 0; i < len; i++) {
					cells[i] = new Cell(rows[i], idxPeripheral);
				}
				super.addFillWithMenu(mgr, cells, Messages.getString("RegisterTab.AssociatePer"));
			} else {
				super.addFillWithMenu(mgr, null, null);
			}
		}
	}

	/**
	 * Bit fields can be edited only for non-null data with a non-empty name.
	 */
	private boolean getActionEnabled(TargetData data) {
		if (data == null) {
			return false;
		}
		String name = data.getName();
		if (Tools.isEmpty(name)) {
			return false;
		}
		return true;
	}

	private void createBitfieldEditActions(File boardXmlFile) {

		createBitfieldAction = new Action() {
			@Override
			public void run() {
				// While the dock is shown the action does nothing; the dialog opens only when the
				// dock is hidden.
				if (!isDockTableShown) {
					showBitfieldDialog();
				}

			}
		};
		createBitfieldAction.setText(Messages.getString("RegisterTab.EditBitfield"));
		createBitfieldAction.setImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgBitFieldAction));
		createBitfieldAction.setImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgBitFieldAction));
		createBitfieldAction.setEnabled(getActionEnabled(currentData));
	}

	/**
	 * Reports errors on the current row first, recreates a disposed dialog and opens it at the
	 * bottom-right corner of the table cursor, in display coordinates.
	 */
	private void showBitfieldDialog() {
		beforeFocusLost();
		if (bitfieldDlg.isDisposed()) {
			bitfieldDlg = createBitDialog();
		}

		bitfieldDlg.setData(currentData);
		Point p = cursor.toDisplay(new Point(0, 0));
		Point size = cursor.getSize();
		bitfieldDlg.show(new Point(p.x + size.x, p.y + size.y));
	}

	@Override
	public void dispose() {
		// The dock's callbacks refer to this table's sash and dialog, so they are detached before
		// the dock and dialog are disposed.
		if (bitfieldTabDock != null) {
			bitfieldTabDock.setCloseActionListener(null);
			bitfieldTabDock.setTrackerPositioner(null);
		}
		if (bitfieldDlg != null) {
			bitfieldDlg.dispose();
			bitfieldDlg = null;
		}
		if (bitfieldTabDock != null) {
			bitfieldTabDock.dispose();
			bitfieldTabDock = null;
		}
		super.dispose();
	}

	@Override
	public void validateMenuActions() {
		// Menu validation follows focus the same way command routing does, but it never goes to
		// the floating dialog.
		if (isDockTableShown && bitfieldTabDock.isFocused()) {
			bitfieldTabDock.validateMenuActions();
		} else {
			super.validateMenuActions();
		}
	}
	
	@Override
	public void setFocus() {
		// The dock is refreshed and focused first, and this table then takes focus last.
		if(bitfieldTabDock!=null)
		{
			bitfieldTabDock.setInput(currentData);	
			bitfieldTabDock.setFocus();
		}
		super.setFocus();
	}
	@Override
	protected boolean isFocused() {
		// An empty table counts as focused, so it wins command routing and insert can add a first
		// row.
		if (table.getItemCount() == 0) {
			return true;
		}
		return super.isFocused();
	}

	/**
	 * Converts a lower pane height in pixels into a sash ratio; a 500 pixel body and a height of
	 * 200 give 100 minus 40, which is 60, and a height of 0 gives 100, which hides the dock.
	 */
	void showLowerTable(int height) {
		int compHeight = compBody.getClientArea().height;
		int ratio = 100 - (height * 100 / compHeight);
		repositionSash(ratio);
	}

	/**
	 * Hides the dialog without disposing it, so it can be shown again later.
	 */
	public void closeDialog() {
		if (bitfieldDlg != null) {
			bitfieldDlg.hide();
		}
	}

	void reportError() {
		reportError(cursor.getRow());
	}
}
