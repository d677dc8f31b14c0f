/*
 * Shows the active board's map rules in an editable table and maps each of its seven columns to
 * and from MapRuleData fields through getValue and setValue. The register column offers a sorted
 * combo of the board's register and concatenated-register names; building that list also fills
 * dataMap, which setValue then uses to turn the chosen name back into the register object. Errors
 * on a row and selections are forwarded to the owning ConfigurationTab. refreshData switches the
 * board and clears the name cache.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class MapRuleTable extends BaseTable {

	/**
	 * Column positions; getValue, setValue and the combo lookups all switch on these, so they must
	 * match the order of columnNames.
	 */
	private static final int idxNum = 0;
	private static final int idxNam = 1;
	private static final int idxGUIname = 2;
	private static final int idxReg = 3;
	private static final int idxMsk = 4;
	private static final int idxVal = 5;
	private static final int idxTri = 6;

	private static final int SIZE = 7; // column count

	private static final String[] columnNames = { Messages.getString("GUI.Num"), "*" + Messages.getString("GUI.UniqueName"),
			Messages.getString("GUI.GUINAME"), "*" + Messages.getString("GUI.REGISTER"), "*" + Messages.getString("GUI.MASK"),
			"*" + Messages.getString("GUI.VALUE"), "*" + Messages.getString("GUI.TRIGGER") };

	private static final String[] columnTips = { Messages.getString("TIP_MapRule_UniqueName"), Messages.getString("TIP_MapRule_GUIName"),
			Messages.getString("TIP_MapRule_Registers"), Messages.getString("TIP_MapRule_Mask"),
			Messages.getString("TIP_MapRule_Value"), Messages.getString("TIP_MapRule_Trigger") };

	private ConfigurationTab config;

	/**
	 * Register name to its RegisterData or ConcatRegData, valid only for the board it was built
	 * from; refilled by getRegisterAndCR and emptied by refreshData.
	 */
	private HashMap<String, TargetData> dataMap = new HashMap<String, TargetData>();

	public MapRuleTable(File file, Composite parent, ConfigurationTab config) {
		super(file, parent, false);
		this.config = config;
	}

	@Override
	protected Composite createContents(Composite container) {

		Composite c = super.createContents(container);

		// The table fills the container, asking for 250 px of width and at least 160 px of height.
		container.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.widthHint = 250;
		gd.minimumHeight = 160;
		table.setLayoutData(gd);

		return c;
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
	protected int[] getCellEditorTypes() {
		int[] editors = new int[SIZE];
		editors[idxNum] = 5;
		editors[idxNam] = 1;
		editors[idxGUIname] = 1;
		editors[idxReg] = 2;
		editors[idxTri] = 2;
		editors[idxMsk] = 1;
		editors[idxVal] = 1;
		return editors;
	}

	@Override
	protected String getDescription() {
		return Messages.getString("MapRuleTab.Description");
	}

	@Override
	protected TargetData getRowData() {
		return DataFactory.createMapRuleData();
	}

	@Override
	public TargetDataType getSupportedDataType() {
		return TargetDataType.MapRule;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.MapRule;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitleMapRule");
	}

	@Override
	public void boardChanged(BoardData oldBoard, BoardData newBoard) {

	}

	/**
	 * Clearing dataMap stops names cached from the previous board from resolving to that board's
	 * registers.
	 */
	protected void refreshData(BoardData board) {
		currentBoard = board;
		activeBoardChanged(currentBoard);
		dataMap.clear();
	}

	@Override
	protected String getHelpContextID() {
		return null;
	}

	@Override
	protected int getFirstEditableColumn() {
		// The number column is not edited, so editing starts at the unique name.
		return idxNam;
	}

	@Override
	protected boolean isFocused() {
		return super.isFocused();
	}

	/**
	 * Reports only the first error of the row's data, or null when there is none, the item is
	 * gone, or its data is not a TargetData. The finally block still runs on the early return, so
	 * the tab is also sent null there, and the viewer is refreshed in every case with any failure
	 * ignored.
	 */
	@Override
	protected void reportError(TableItem item) {

		String err = null;
		try {
			if (item == null || item.isDisposed()) {
				config.reportError(null);
				return;
			}
			TargetData data = (TargetData) item.getData();
			if (data != null && data.hasError()) {
				ErrorType[] errMsg = data.getErrors();
				if (errMsg != null && errMsg.length != 0) {
					ErrorType t = errMsg[0];
					err = ErrorMessages.getErrorMsg(t);
				}
			}

		} catch (ClassCastException e) {
			// ignore
		} finally {
			config.reportError(err);
			try {
				tableViewer.refresh(true, true);
			} catch (Exception e2) {
			}
		}
	}

	@Override
	protected void notifySelection(TargetData data, Object context) {
		config.notifySelection(data, context);
	}

	@Override
	protected String[] getFillWithValues(int column, Cell[] selCells) {
		// Only the trigger column offers fixed values to fill the selected cells with.
		if (column == idxTri) {
			return IGUIConstants.TRIGGER;
		}

		return null;
	}

	@Override
	public String getValue(TargetData data, int idx) {
		MapRuleData d = (MapRuleData) data;
		String value;
		// The number column has no stored value and yields empty text; the register column shows
		// the linked register's name, or empty text when none is linked.
		switch (idx) {
		case idxNum:
			value = "";
			break;
		case idxNam:
			value = d.getName();
			break;
		case idxGUIname:
			value = d.getGUIName();
			break;
		case idxMsk:
			value = d.getMask();
			break;
		case idxReg:
			TargetData r = d.getRegister();
			if (r != null) {
				value = r.getName();
			} else {
				value = "";
			}
			break;
		case idxTri:
			value = d.getTrigger();
			break;
		case idxVal:
			value = d.getValue();
			break;
		default:
			value = "";
		}
		return value;
	}

	@Override
	public void setValue(TargetData data, int idx, String newVal) {
		MapRuleData d = (MapRuleData) data;

		switch (idx) {
		case idxNum:
			break; // no op
		case idxNam:
			d.setName(newVal);
			break;
		case idxGUIname:
			d.setGUIName(newVal);
			break;
		// Any old link is dropped first. A name becomes a link only if the last combo build cached
		// it and that object has a container, so "<Empty>", an unknown name or a name not rebuilt
		// since refreshData leaves the rule without a register.
		case idxReg:
			TargetData dataOld = d.getRegister();
			if (dataOld != null) {
				d.setRegister(null);
			}
			if (!Tools.isEmpty(newVal)) {
				TargetData td = dataMap.get(newVal);
				if (td != null && td.getContainer() != null) {
					d.setRegister((IRegisterData) td);
				}
			}

			break;
		case idxVal:
			d.setValue(newVal);
			break;
		case idxMsk:
			d.setMask(newVal);
			break;
		case idxTri:
			d.setTrigger(newVal);
			break;
		}

	}

	@Override
	protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {

		switch (columnIndex) {
		case idxReg:
			return getRegisterAndCR();
		case idxTri:
			return IGUIConstants.TRIGGER;
		}
		return null;
	}

	/**
	 * Collects non-empty register names, then concatenated-register names, skipping the literal
	 * "<Empty>", and caches each in dataMap; a duplicate name keeps the later object in the map
	 * but appears twice in the list. The sorted list is returned with "<Empty>" prepended as the
	 * no-register choice, e.g. registers R2, R1 and concat C give <Empty>, C, R1, R2.
	 */
	private String[] getRegisterAndCR() {
		dataMap.clear();
		RegisterData[] regs = currentBoard.getRegisters();
		int len = regs.length;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < len; ++i) {
			String name = regs[i].getName();
			if (!Tools.isEmpty(name) && !"<Empty>".equals(name)) {
				list.add(name);
				dataMap.put(name, regs[i]);
			}
		}

		ConcatRegData[] crs = currentBoard.getConcatReg();
		// A null or empty concatenated-register array adds nothing.
		if (crs != null && crs.length > 0) {
			for (int i = 0; i < crs.length; ++i) {
				String name = crs[i].getName();
				if (!Tools.isEmpty(name) && !"<Empty>".equals(name)) {
					list.add(name);
					dataMap.put(name, crs[i]);
				}
			}
		}

		Collections.sort(list);
		len = list.size();
		String[] rslt = new String[len + 1];
		rslt[0] = "<Empty>";
		for (int i = 0; i < len; ++i) {
			rslt[i + 1] = list.get(i);
		}
		return rslt;
	}

}
