/*
 * Provides the table page for editing the peripherals of the current board, one row per
 * PeripheralData, with getValue and setValue mapping each column to a field. The Base and Power
 * Domain combos are built from the board on demand, and their names are cached in baseDataMap and
 * pdMap so setValue can turn a chosen name back into the object. Deleting peripherals that own
 * registers asks Yes/No/Cancel, and isToAll and isOk carry that answer across the later removeData
 * calls of the same delete. Duplication goes through a dialog and an undoable DupOperation, and
 * paste copies registers and bit fields into peripherals named "Copy_of_" plus the source name.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.SwitchAction;
import com.belbelio.eclipse.targetregistereditor.basetab.AddressComparator;
import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.basetab.NumberComparator;
import com.belbelio.eclipse.targetregistereditor.basetab.TREPaster;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class PeripheralTable  extends BaseTable {

	/**
	 * Column indexes; they must follow the order of columnNames, and SIZE sizes the editor-type
	 * array built in getCellEditorTypes.
	 */
	private static final int idxNum = 0;
	private static final int idxName = 1;
	private static final int idxGUIname = 2;
	private static final int idxBaseId = 3;
	private static final int idxOffset = 4;
	private static final int idxSize = 5;
	private static final int idxWidth = 6;
	private static final int idxAccess = 7;
	private static final int idxDesc = 8;
	private static final int idxPD = 9;
	private static final int SIZE = 10; // number of columns
	/**
	 * Shared by successive removeData calls of one delete: isToAll is flipped by the checkbox in
	 * MyConfirmDialog, isOk becomes true when the user answers Yes, and clear() resets both.
	 */
	private boolean isToAll = false;
	private boolean isOk = false;
	/**
	 * Maps each name offered in the Base combo to its memory or peripheral; getBasedDataNames
	 * fills it, setValue reads it, and it is emptied when the active board changes.
	 */
	private HashMap<String, IMemoryData> baseDataMap;
	/**
	 * Maps power domain names to domains; getPDNames clears and rebuilds it on every call, so it
	 * always reflects the last list shown.
	 */
	private HashMap<String, PowerDomain> pdMap;
	
	private Composite parentComposite;
	private Composite compToHide; // need hide while set focus
	
	private static final String[] columnNames = {
		Messages.getString("GUI.Num"), "*" + Messages.getString("GUI.UniqueName"), Messages.getString("GUI.GUINAME"), // 0, 1, 2
		Messages.getString("GUI.BASEID"), "*" + Messages.getString("GUI.OFFSET"), Messages.getString("GUI.SIZE"),  //3, 4, 5
		Messages.getString("GUI.WIDTH"), Messages.getString("GUI.ACCESS"), //6, 7
		Messages.getString("GUI.DESCRIPTION"), Messages.getString("GUI.PD")}; // 8, 9
	private static final String[] columnTips = {
		Messages.getString("TIP_Peripheral_UniqueName"), Messages.getString("TIP_Peripheral_GUIName"),
		Messages.getString("TIP_Peripheral_BaseAddress"), Messages.getString("TIP_Peripheral_Offset"),
		Messages.getString("TIP_Peripheral_Size"), Messages.getString("TIP_Peripheral_Width"),
		Messages.getString("TIP_Peripheral_Access"), 
		Messages.getString("TIP_Peripheral_Description"), Messages.getString("TIP_PD")
	};
	private PeripheralTableActionExecutor peripheralExecutor;
	private SwitchAction switchAction;
	private IAction dupPeripheralAction;
	
	/**
	 * The null check matters because getActions also creates the actions lazily, so createActions
	 * must not run a second time if they already exist by now.
	 */
	public PeripheralTable(File file, final Composite parent, Composite compToHide) {
		super(file, parent, true);
		this.parentComposite = parent;
		this.compToHide = compToHide;
		baseDataMap = new HashMap<String, IMemoryData>();
		pdMap = new HashMap<String, PowerDomain>();
		if (switchAction == null) {
			createActions(file);
		}
	}
	public void setFocus() {
		// Hides compToHide and shows this table, then shows this page's help context only if the
		// Help view is already open; a warning is shown when the cursor has no row.
		this.compToHide.setVisible(false);
		this.parentComposite.setVisible(true);
		IViewPart hv = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.help.ui.HelpView");
		if (hv != null) {
			PlatformUI.getWorkbench().getHelpSystem().
				displayHelp(getHelpContextID());
		}
		super.setFocus();
		if (cursor.getRow() == null) {
			setWarningMessage(getWarning());
		}
	}
	protected String[] getColumnTooltips() {
		return columnTips;
	}
	
	/**
	 * Puts switchAction in front of the base actions; for example, three base actions give a
	 * four-element array with the switch action at index 0.
	 */
	protected IAction[] getActions(File file) {
		if (switchAction == null) {
			createActions(file);
		}
		IAction[] actions = super.getActions(file);
		IAction[] result = new IAction[actions.length + 1];
		result[0] = switchAction;
		for (int i = 0; i < actions.length; i++) {
			result[i + 1] = actions[i];
		}
		return result;
	}
	
	private void createActions(File file) {
		switchAction = new SwitchAction(
				TargetPageType.Peripheral_Graphic, 
				Messages.getString("PerTableTab.SwitchToGraphic"));
		
		dupPeripheralAction = new Action() {
			@Override
			public void run() {
				dupPeripherals();
			}
		};
		dupPeripheralAction.setText(Messages.getString(
			"PeripheralTable.DupPeripheral"));
	}
	
	/**
	 * switchAction must already exist here, which the constructor guarantees through
	 * createActions.
	 */
	public void setJumpListener(IJumpListener listener) {
		this.jumpListener = listener;
		super.setJumpListener(listener);
		switchAction.setJumpListener(listener);
	}
	
	protected String[] getColumnNames() {
		return columnNames;
	}
	/**
	 * The Num column gets type 5; the name, GUI name, offset, size and description columns get 1;
	 * and the base, width, access and PD columns get 2, the same columns for which
	 * getComboItemsOfColumn returns a list.
	 */
	protected int[] getCellEditorTypes() {
		int[] editors = new int[SIZE];
		editors[idxNum] = 5;
		editors[idxName] = 1;
		editors[idxGUIname] = 1;
		editors[idxBaseId] = 2;
		editors[idxOffset] = 1;
		editors[idxSize] = 1;
		editors[idxWidth] = 2;
		editors[idxAccess] = 2;
		editors[idxDesc] = 1;
		editors[idxPD] = 2;
		return editors;
	}
	public void fillContextMenu(IMenuManager mgr) {
		mgr.add(switchAction);
		mgr.add(new Separator("additions"));
		super.fillContextMenu(mgr);
	}
	/**
	 * The duplicate entry is enabled only when something is selected. If the first selected cell
	 * is in the Base column, the fill-with menu is labelled as a change. Otherwise, when the board
	 * supports power domains, each fully selected row is turned into its PD cell; for example,
	 * rows 2 and 5 become cells (2,9) and (5,9), so the fill targets the power domain.
	 */
	protected void addFillWithMenu(IMenuManager mgr, Cell[] selCells, String msg) {
		dupPeripheralAction.setEnabled(getSelection().length > 0);

		mgr.add(dupPeripheralAction);
		mgr.add(new Separator("additions"));
		Cell[] cs = this.getSelection();
		if (cs.length > 0 && cs[0].column == idxBaseId) {
			super.addFillWithMenu(mgr, null, Messages.getString("Menu.ChangeTo"));
		} else {
			if(Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())){
				Integer[] rows = getFullSelecionRow();
				int len = rows.length;
				if(len>0){	
					Cell[] cells = new Cell[len];
					for(int i=0;i<len;i++){
						cells[i]= new Cell(rows[i], idxPD);
					}
					super.addFillWithMenu(mgr, cells, Messages.getString("Menu.PowerDomain"));
				}else{
					super.addFillWithMenu(mgr, null, null);	
				}
			} else{
				super.addFillWithMenu(mgr, null, null);
			}
		}
	}
	
	/**
	 * The Base list is built for the cursor row, which also refreshes baseDataMap as a side
	 * effect.
	 */
	protected String[] getFillWithValues(int column, Cell[] selCells) {
		if (column == idxAccess) {
			return IGUIConstants.ACCESS;
		} else if (column == idxWidth) {
			return IGUIConstants.WIDTH;
		} else if (column == idxBaseId) {
			return getBasedDataNames(cursor.getRow());
		}
		else if (column == idxPD){
			return getPDNames();
		}
		return null;
	}
	
	/**
	 * Returning false cancels the remaining removal, and returning true lets it go on. Only a
	 * non-cut delete of a peripheral that has registers can ask the user anything; cuts and
	 * register-less peripherals are removed directly.
	 */
	protected boolean removeData(BoardData board, TargetData data, boolean doCut, boolean first) {
		if (!doCut) {
			PeripheralData per = (PeripheralData) data;
			RegisterData[] regs = per.getRegisters();
			if (regs != null && regs.length > 0) {
				// A dialog is shown for the first row, and for any later row when "apply to all"
				// was not ticked; clear() sets isToAll to false right before the dialog, so only a
				// tick made in this dialog carries forward.
				if (first || !isToAll) {
					this.clear();
					String name = per.getName();
					name = Tools.isEmpty(name)? "<Undefined>" : name;
					String title = Messages.getString("PeripheralTable.Confirm");
					String message = Messages.getString("PeripheralTable.ThisPeripheral") + 
						" " + name + " " + Messages.getString("PeripheralTable.has") + " " +
						regs.length + " " + Messages.getString("PeripheralTable.ConfirmMessage");
					Shell shell = this.parentComposite.getShell();
					String[] lable = new String[] {Messages.getString("PeripheralTable.ConfirmDialog.Yes"),
							Messages.getString("PeripheralTable.ConfirmDialog.No"),
							Messages.getString("PeripheralTable.ConfirmDialog.Cancel")
					};
					// Button indexes follow the labels: 0 is Yes, 1 is No and is the default, and
					// 2 is Cancel; closing the window returns -1, which is handled like Cancel.
					MyConfirmDialog dialog = new MyConfirmDialog(shell, title, null,
							message, MessageDialog.QUESTION, lable, 1);
					int doDelete = dialog.open();
					//yes
					if (doDelete == 0) {
						isOk = true;
						for (RegisterData r : regs) {
							board.removeData(r);
						}
					} else if (doDelete == 2 || doDelete == -1) {
						//cancel
						this.clear();
						return false;
					} //no
					// Reached by Yes and by No; after No the peripheral is removed but its
					// registers stay on the board.
					super.removeData(board, data);
					return true;
				} else if (isToAll) {
					if (isOk) {
						for (RegisterData r : regs) {
							board.removeData(r);
						}
					}
					super.removeData(board, data);
					return true;
				}
			}
		}
		// The first row of a delete resets any answer left from a previous delete.
		if (first) {
			this.clear();
		}
		super.removeData(board, data);
		return true;
	}

	private void clear() {
		this.isToAll = false;
		this.isOk = false;
	}
	
	protected TargetData getRowData() {
		return DataFactory.createPeripheralData();
	}
	public TargetDataType getSupportedDataType() {
		return TargetDataType.Peripheral;
	}
	public TargetPageType getPageType() {
		return TargetPageType.Peripheral_Table;
	}
	
	public void dispose() {
		this.baseDataMap = null;
		switchAction.dispose();
		switchAction = null;
		super.dispose();
	}
	protected String getTitle() {
		return Messages.getString("TitlePeripheral");
	}
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_peripheral_table";
	}
	/**
	 * Hides the PD column, the last one, when the board does not support power domains.
	 */
	protected boolean ignoreLastColumn() {
		return !Tools.supportPowerDomain(currentBoard.getPowerDomainSupport());
	}
	
	/**
	 * Column 0, the row number, is skipped when editing starts.
	 */
	protected int getFirstEditableColumn() {
		return 1;
	}
	/**
	 * Size sorts numerically and offset sorts as an address; every other column uses the base
	 * comparator.
	 */
	protected Comparator<TargetData> getColumnComparator(int columnIdx, boolean ascend) {
		if (columnIdx == idxSize) {
			return new NumberComparator(this, columnIdx, ascend);
		} else if (columnIdx == idxOffset) {
			return new AddressComparator(ascend);
		} else {
			return super.getColumnComparator(columnIdx, ascend);
		}
	}
	
	/**
	 * Both caches hold objects of the previous board, so they are emptied here and rebuilt on the
	 * next combo request.
	 */
	protected void activeBoardChanged(BoardData newBoard) {
		super.activeBoardChanged(newBoard);
		this.baseDataMap.clear();
		this.pdMap.clear();
	}
	
	/**
	 * Returns the display text of one cell; the width and access columns are converted to their
	 * GUI form, and PD shows an empty string when no domain is set.
	 */
	public String getValue(TargetData data, int idx) {
		PeripheralData d = (PeripheralData) data;
		switch (idx) {
		case idxName:
			return d.getName();
		case idxGUIname:
			return d.getGUIName();
		case idxBaseId:
			// In DS5 mode a base expression takes precedence over any base object.
			if (isDS5Mode() && d.isExpression()) {
				return d.getExpression();
			} else {
				IMemoryData m = d.getRelativeToData();
				if (m != null) {
					if (this.isDS5Mode()) {
						return m.getName();
					} else {
						// Outside DS5 mode a peripheral cannot be a base, so reading the cell
						// resets the base to null and shows "Absolute".
						if (m instanceof PeripheralData) {
							d.setRelativeToData(null);
							return "Absolute";
						} else {
							return m.getName();
						}
					}
				} else {
					return "Absolute";
				}
			}
		case idxOffset:
			return d.getOffset();
		case idxSize:
			return d.getSize();
		case idxWidth:
			return Tools.getGUIValue(d.getWidth());
		case idxAccess:
			return Tools.getGUIValue(d.getAccess());
		case idxDesc:
			return d.getDescription();
		case idxPD:
			PowerDomain pd = d.getRefPowerDomain();
			return pd == null ? "" : pd.getName();
		default:
			return "";
		}
	}
	/**
	 * Writes one edited cell back into the peripheral; width and access are converted from their
	 * GUI values.
	 */
	public void setValue(TargetData data, int idx, String newVal) {
		PeripheralData d = (PeripheralData) data;
		switch (idx) {
		case idxName:
			d.setName(newVal);
			break;
		case idxGUIname:
			d.setGUIName(newVal);
			break;
		case idxBaseId:
			// "Absolute" clears the base. Any other name is resolved through baseDataMap, which is
			// filled first if it is empty. A match whose container is null counts as not found. In
			// DS5 mode an unresolved name is stored as an expression; otherwise it is ignored.
			if(newVal.equals("Absolute")){
				d.setRelativeToData(null);
			} else {
				if (baseDataMap.size() == 0) {
					getBasedDataNames(cursor.getRow());
				}
				IMemoryData m = baseDataMap.get(newVal);
				if (m != null) {
					if (((TargetData) m).getContainer() == null) {
						m = null;
					}
				}
				if (m != null) {
					d.setRelativeToData(m);
				} else {
					if (this.isDS5Mode()) {
						d.setExpression(newVal);
						if (!d.isExpression()) {
							d.setIsExpression(true);
						}
					}
				}
			}
			break;
		case idxOffset:
			String offset = convertAddress(newVal);
			d.setOffset(offset);
			break;
		case idxSize:
			d.setSize(newVal);
			break;
		case idxWidth:
			d.setWidth(Tools.getCoreValue(newVal));
			break;
		case idxAccess:
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		case idxDesc:
			d.setDescription(newVal);
			break;
		case idxPD:
			// The peripheral always leaves its old domain first. Choosing "None" has no entry in
			// pdMap, so it only detaches the peripheral. A new domain is linked only while it
			// still has a container.
			if (pdMap.isEmpty())
				getPDNames();
			PowerDomain pOld = d.getRefPowerDomain();
			PowerDomain pNew = pdMap.get(newVal);
			if (pOld != null) {
				pOld.removeRefData(d);
			}
			if (pNew != null) {
				if(pNew.getContainer() != null){
					pNew.addRefData(d);
				}
			}
			break;
		}
	}
	// strips a leading "N:" or "S:" prefix from the offset
	private String convertAddress(String offset) {
		String value = offset;
		// The match ignores case, so "s:0x40" becomes "0x40"; any other text is returned
		// unchanged.
		if (value.toUpperCase().startsWith("N:") || value.toUpperCase().startsWith("S:")) {
			value = value.substring(2);
		}
		return value;
	}
	/**
	 * Builds the list for the Base combo. It starts with "Absolute"; in DS5 mode the row's
	 * expression, or the placeholder "Expression", comes next. Then come memories whose names are
	 * neither empty nor reserved, and each is recorded in baseDataMap.
	 */
	private String[] getBasedDataNames(TableItem item) {
		MemoryData[] ms = currentBoard.getAllMemory();
		int len = ms.length;
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("Absolute");
		if (this.isDS5Mode() && item != null && item.getData() != null) {
			PeripheralData pd = (PeripheralData) item.getData();
			if (!Tools.isEmpty(pd.getExpression())) {
				nameList.add(pd.getExpression());
			} else {
				nameList.add("Expression");
			}
		}
		for(int i=0; i<len; i++){
			String name = ms[i].getName();
			if(!Tools.isEmpty(name) && !"Absolute".equals(name) && !"Expression".equals(name)){
				nameList.add(name);
				this.baseDataMap.put(name, ms[i]);
			}
		}
		// In DS5 mode peripherals are offered as well, except the edited one itself.
		if (this.isDS5Mode()) {
			PeripheralData[] ps = currentBoard.getAllPeripherals();
			IMemoryData data = null;
			if (item != null) {
				Object o = item.getData();
				data = (IMemoryData) o;
			}
			for (IMemoryData d : ps) {
				if (d == data) {
					continue;
				}
				// skip peripherals whose base chain leads back to the edited one
				IMemoryData baseData = d.getRelativeToData();
				while (true) {
					if (baseData == null) {
						PeripheralData pd = (PeripheralData) d;
						String name = this.getValue(pd, idxName);
						if (Tools.isEmpty(name) || "Absolute".equals(name)) {
							break;
						}
						nameList.add(name);
						baseDataMap.put(name, d);
						break;
					} else if (baseData == data) {
						break;
					} else {
						baseData = baseData.getRelativeToData();
					}
				}
			}
		}
		return nameList.toArray(new String[0]);
	}
	/**
	 * "None" always comes first. Empty names, "<Empty>", "None" and "View All Peripherals" are
	 * never offered or mapped.
	 */
	private String[] getPDNames() {
		pdMap.clear();
		PowerDomain[] pds = currentBoard.getPowerDomain();
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("None");
		for(PowerDomain pd : pds){
			String name = pd.getName();
			if(!Tools.isEmpty(name) && !"<Empty>".equals(name) && !"None".equalsIgnoreCase(name) && !"View All Peripherals".equalsIgnoreCase(name)){
				nameList.add(name);
				pdMap.put(name, pd);
			}
		}
		return nameList.toArray(new String[0]);
	}
	
	protected String getDescription() {
		return 
		Messages.getString("PeripheralTab.tableDescription");
	}
	/**
	 * Other columns get null, meaning no combo list.
	 */
	protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
		String[] comboItems = null;
		switch (columnIndex) {
		case idxBaseId:
			comboItems = getBasedDataNames(item);
			break;
		case idxWidth:
			comboItems = IGUIConstants.WIDTH;
			break;
		case idxAccess:
			comboItems = IGUIConstants.ACCESS;
			break;
		case idxPD:
			comboItems = getPDNames();
			break;
		default:
			break;
		}
		return comboItems;
	}
	/**
	 * A row counts as empty unless both the offset and the unique name are set, which are the two
	 * starred columns; a name with a blank offset is still empty.
	 */
	protected boolean isEmptyData(TargetData data) {
		PeripheralData p = (PeripheralData)data;
		String offset = p.getOffset();
		String name =  p.getName();
		if(!Tools.isEmpty(offset) && !Tools.isEmpty(name)){
			return false;
		}
		return true;
	}
	/**
	 * Created on first request and reused afterwards.
	 */
	@Override
	public ITREActionExecutor getActionExecutor() {
		if (this.peripheralExecutor == null) {
			this.peripheralExecutor = new PeripheralTableActionExecutor();
		}
		return peripheralExecutor;
	}
	/**
	 * Uses the executor field directly, so getActionExecutor must have created it before the
	 * duplicate action runs.
	 */
	private void dupPeripherals() {
		this.peripheralExecutor.dupPeripherals();
	}
	
	@Override
	protected String getWarning() {
		// The limit warning takes precedence over the base warning when the board reports a
		// peripheral warning.
		if (this.currentBoard.hasWarning(TargetDataType.Peripheral)) {
			return Messages.getString("WarningMessages.Can_Only_Have") + 
					Messages.getString("WarningMessages.Limit_Peripheral");
		}
		return super.getWarning();
	}
	
	protected class PeripheralTableActionExecutor extends TableActionExecutor {

		protected PeripheralTableActionExecutor() {
			super();
		}
		@Override
		public void copy() {
			super.copy();
		}
		@Override
		public void paste() {
			// After the base paste adds the rows, duplicateData gives the copies registers.
			super.paste();
			duplicateData();
		}
		@Override
		public void duplicateData() {
			Object object = clipboard.getContents(textTransfer);
			if (object == null || !(object instanceof String)) {
				return;
			}
			TREPaster pasteHandler = new TREPaster((String) object);
			String[][] cellStrings = pasteHandler.getCellStrings();
			ArrayList<PeripheralData> list = new ArrayList<PeripheralData>();
			PeripheralData[] allPer = currentBoard.getPeripherals();
			for (int i = 0; i < cellStrings.length; i++) {
				int j = 0;
				for (PeripheralData peripheral: allPer) {
					String sourceName = cellStrings[i][0];
					if (peripheral.getName().equals(sourceName)) {
						j++;
						if (!list.contains(peripheral)) {
							list.add(peripheral);
						}
					}
					if (cellStrings.length == j) {
						break;
					}
				}
			}
			for (PeripheralData p : list) {
				createPeripheralContents(currentBoard, p, allPer);
			}
		}
		/**
		 * Collects the distinct peripherals behind the selected cells, so several cells in one row
		 * give a single dialog. Each dialog confirmed with OK runs its own DupOperation.
		 */
		public void dupPeripherals() {
			Cell[] cells = getSelection();
			ArrayList<PeripheralData> list = new ArrayList<PeripheralData>();
			for (Cell cell : cells) {
				TableItem item = table.getItem(cell.row);
				PeripheralData p = (PeripheralData) item.getData();
				if (list.contains(p)) {
					continue;
				}
				list.add(p);
			}
			for (PeripheralData p : list) {
				DupPeripheralDialog dialog =
						new DupPeripheralDialog(p, parentComposite.getShell());
				int re = dialog.open();
				if (re == MessageDialog.OK) {
					PeripheralData dupPer = dialog.getDupPeripheral();
					AbstractOperation op = new DupOperation(currentBoard, dupPer);
					executeOperation(op);
				}
			}
		}
		private void createPeripheralContents(BoardData currentBoard, PeripheralData p,
				PeripheralData[] allPer) {
			// Every peripheral whose name is exactly "Copy_of_" plus the source name gets a fresh
			// set of copied registers, replacing its previous ones.
			for (PeripheralData newPer : allPer) {
				if (newPer.getName().equals("Copy_of_" + p.getName())) {
					newPer.setRegisters(buildRegisters(currentBoard, p, p.getRegisters()));
				}
			}
		}
		/**
		 * Each new register is inserted into the board and then filled from the source. Its name
		 * is "Copy_of_", the peripheral name, "_" and the old name; for example, peripheral UART0
		 * and register CTRL give Copy_of_UART0_CTRL. A register based on a peripheral is rebased
		 * onto per, while other bases are kept.
		 */
		private RegisterData[] buildRegisters(BoardData board, PeripheralData per, RegisterData[] regs) {
			ArrayList<RegisterData> list = new ArrayList<RegisterData>();
			for (RegisterData reg : regs) {
				RegisterData r = DataFactory.createRegisterData();
				board.insertData(r);
				String oldName = reg.getName();
				String newName = "Copy_of_" + per.getName() + "_" + oldName;
				r.setName(newName);
				r.setAccess(reg.getAccess());
				r.setAccess_size(reg.getAccess_size());
				r.setBitFields(buildBitFields(board, reg.getBitFields()));
				r.setDescription(reg.getDescription());
				r.setEnumeration(reg.getEnumeration());
				r.setGUIName(reg.getGUIName());
				r.setMemory_type(reg.getMemory_type());
				r.setOffset(reg.getOffset());
				IMemoryData base = reg.getRelativeToData();
				if (base instanceof PeripheralData) {
					base = per;
				}
				r.setRelativeToData(base);
				r.setSize(reg.getSize());
				r.setType(reg.getType());
				r.setVolatile(reg.getVolatile());
				list.add(r);
			}
			return list.toArray(new RegisterData[0]);
		}
	}
	
	/**
	 * Creates and inserts one new bit field per source bit field, copying name, access, bit range,
	 * sign and the other properties; an empty input gives an empty array.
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
	
	/**
	 * Adds a duplicated peripheral as an undoable step. regList, baseData and pd are captured at
	 * execute, and oldMap keeps the bit fields of each register between undo and redo.
	 */
	private class DupOperation extends AbstractOperation {

		private PeripheralData currentData;
		private BoardData board;
		private ArrayList<RegisterData> regList;
		private IMemoryData baseData;
		private PowerDomain pd;
		private HashMap<RegisterData, BitFieldData[]> oldMap;
		DupOperation(BoardData board, PeripheralData per) {
			super("duplicate");
			this.oldMap = new HashMap<RegisterData, BitFieldData[]>();
			this.board = board;
			this.currentData = per;
			this.regList = new ArrayList<RegisterData>();
		}
		/**
		 * Execute, undo and redo are allowed only while the board the operation was created for is
		 * still the current one; the same check appears in all three methods.
		 */
		@Override
		public boolean canExecute() {
			if (this.board == currentBoard) {
				return true;
			}
			return false;
		}
		@Override
		public boolean canRedo() {
			if (this.board == currentBoard) {
				return true;
			}
			return false;
		}
		@Override
		public boolean canUndo() {
			if (this.board == currentBoard) {
				return true;
			}
			return false;
		}
		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Adds the peripheral and remembers its registers, base and power domain so redo can
			// rebuild the same links.
			currentBoard.addPeripheral(currentData);
			for (RegisterData reg : currentData.getRegisters()) {
				this.regList.add(reg);
			}
			this.baseData = currentData.getRelativeToData();
			this.pd = currentData.getRefPowerDomain();
			sort();
			return Status.OK_STATUS;
		}
		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Re-adds each register with the bit fields saved by undo, then restores the register
			// list, the base and the power domain link.
			currentBoard.addPeripheral(currentData);
			for (RegisterData r : this.regList) {
				r.setBitFields(this.oldMap.get(r));
				currentBoard.addRegister(r);
			}
			this.currentData.setRegisters(this.regList.toArray(
					new RegisterData[0]));
			currentData.setRelativeToData(this.baseData);
			if (this.pd != null) {
				this.pd.addRefData(currentData);
			}
			sort();
			return Status.OK_STATUS;
		}
		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException {
			// Each register's bit fields are saved before the register is removed, so redo can
			// restore them.
			currentBoard.removePeripheral(currentData);
			for (RegisterData r : this.regList) {
				oldMap.put(r, r.getBitFields());
				currentBoard.removeRegister(r);
			}
			return Status.OK_STATUS;
		}
		private void sort() {
			currentData.setName(currentData.getName());
			currentData.setOffset(currentData.getOffset());
			// Re-sorts with the table's current sort column and direction, refreshes the viewer
			// and selects the duplicated peripheral.
			currentBoard.sort(getSorterKey(), getColumnComparator(sortIdx, ascend));
			tableViewer.refresh();
			setSelection(currentData, getSelectionContext(currentData));
		}
		
	}
	
	/**
	 * Adds an "apply to all" checkbox below the message. Every click toggles isToAll of the
	 * enclosing table; since clear() sets it to false before the dialog opens, ticking once leaves
	 * it true.
	 */
	private class MyConfirmDialog extends MessageDialog {

		public MyConfirmDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
				String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {			
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
					defaultIndex);
		}
		protected Control createCustomArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			RowLayout layoutB = new RowLayout();
			layoutB.marginLeft = 42;
			composite.setLayout(layoutB);
			Button bt = new Button(composite, SWT.CHECK);
			bt.setText(Messages.getString("PeripheralTable.ConfirmDialog.AppToAll"));
			bt.setEnabled(true);
			bt.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					isToAll = !isToAll;
				}
			});
			return composite;
		}
	}
}
