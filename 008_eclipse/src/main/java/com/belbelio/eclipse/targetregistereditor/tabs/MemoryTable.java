/*
 * Presents a board's memory regions as an editable twelve-column table, with getValue and setValue
 * mapping each column index to a MemoryData property. Combo lists for the base, map-rule and
 * power-domain columns are built from the current board by helper methods that also fill three
 * name-to-object maps. setValue reads those maps to turn a chosen name back into an object. The
 * maps are cleared whenever the active board changes. The "more" column is edited through a
 * read-only text beside a button that opens a details dialog. A switch action heads both the
 * context menu and the action list, and it also receives the jump listener.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.SwitchAction;
import com.belbelio.eclipse.targetregistereditor.basetab.AddressComparator;
import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.basetab.NumberComparator;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class MemoryTable extends BaseTable {

	/**
	 * Created lazily by createActions from the constructor or getActions, and set to null by
	 * dispose.
	 */
	private SwitchAction switchAction;

	/**
	 * Each index must match the position of its entry in columnNames; SIZE is the column count and
	 * sizes the editor-type array.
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
	private static final int idxMapRule = 9;
	private static final int idxMore = 10;
	private static final int idxPD = 11;
	private static final int SIZE = 12;

	private final Composite parentComposite;
	/**
	 * Rebuilt on every getBasedDataNames call, so it only holds the base candidates for the row
	 * last asked about.
	 */
	private final HashMap<String, IMemoryData> baseDataMap;
	/**
	 * Filled by getMapRuleNames and getPDNames; setValue refills these two maps when they are
	 * empty.
	 */
	private final HashMap<String, MapRuleData> ruleMap;
	private final HashMap<String, PowerDomain> pdMap;
	/**
	 * The "more" cell editor currently open, kept so that dispose can release it.
	 */
	private Control cellMoreControl;
	private Color colorWhite;

	/**
	 * Row data captured when the "more" editor is built; the dialog button hands it to the dialog.
	 */
	private TargetData currentData;

	private final Composite compToHide;

	private static final String[] columnNames = { Messages.getString("GUI.Num"),//$NON-NLS-1$
			"*" + Messages.getString("GUI.UniqueName"), Messages.getString("GUI.GUINAME"),//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
			Messages.getString("GUI.BASEID"), "*" + Messages.getString("GUI.OFFSET"),//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"*" + Messages.getString("GUI.SIZE"), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("GUI.WIDTH"), Messages.getString("GUI.ACCESS"), Messages.getString("GUI.DESCRIPTION"), //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			Messages.getString("GUI.MapRule"), Messages.getString("GUI.More"), Messages.getString("GUI.PD") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Holds eleven entries, one fewer than columnNames, starting with the unique-name tip.
	 */
	private static final String[] columnTips = { Messages.getString("TIP_Memory_UniqueName"), //$NON-NLS-1$
			Messages.getString("TIP_Memory_GUIName"), Messages.getString("TIP_Memory_BaseAddress"), //$NON-NLS-1$
			Messages.getString("TIP_Memory_Offset"), //$NON-NLS-1$
			Messages.getString("TIP_Memory_Size"), Messages.getString("TIP_Memory_Width"), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("TIP_Memory_Access"), Messages.getString("TIP_Memory_Description"), //$NON-NLS-1$ //$NON-NLS-2$
			Messages.getString("TIP_Memory_Mapp_Rules"), Messages.getString("GUI.More"), Messages.getString("TIP_PD") };

	public MemoryTable(File file, Composite parent, Composite compToHide) {
		super(file, parent, true);
		parentComposite = parent;

		this.compToHide = compToHide;
		baseDataMap = new HashMap<String, IMemoryData>();
		ruleMap = new HashMap<String, MapRuleData>();
		pdMap = new HashMap<String, PowerDomain>();
		// The null check keeps a single action if getActions has already created one.
		if (switchAction == null) {
			createActions(file);
		}
	}

	/**
	 * Shows this table's parent in place of compToHide, refreshes help only if the help view is
	 * already open, and shows the board warning when no row is selected.
	 */
	public void setFocus() {
		compToHide.setVisible(false);
		parentComposite.setVisible(true);

		IViewPart helpView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.help.ui.HelpView");
		if (helpView != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextID());
		}

		super.setFocus();

		if (cursor.getRow() == null) {
			setWarningMessage(getWarning());
		}
	}

	/**
	 * Code 2 goes to exactly the columns for which getComboItemsOfColumn supplies a list.
	 */
	protected int[] getCellEditorTypes() {
		int[] editors = new int[SIZE];
		editors[idxNum] = 5;
		editors[idxName] = 1;
		editors[idxBaseId] = 2;
		editors[idxGUIname] = 1;
		editors[idxOffset] = 1;
		editors[idxSize] = 1;
		editors[idxAccess] = 2;
		editors[idxWidth] = 2;

		editors[idxDesc] = 1;
		editors[idxMapRule] = 2;
		editors[idxMore] = 1;
		editors[idxPD] = 2;
		return editors;
	}

	@Override
	protected String[] getColumnNames() {

		return columnNames;
	}

	@Override
	protected String[] getColumnTooltips() {
		return columnTips;
	}

	/**
	 * Columns without a fixed list return null.
	 */
	protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
		switch (columnIndex) {
		case idxBaseId:
			return getBasedDataNames(item);
		case idxWidth:
			return IGUIConstants.WIDTH;
		case idxAccess:
			return IGUIConstants.MEMORY_TYPE;
		case idxMapRule:
			return getMapRuleNames();
		case idxPD:
			return getPDNames();
		default:
			return null;
		}
	}

	@Override
	protected TargetData getRowData() {
		return DataFactory.createMemoryData();
	}

	@Override
	protected TargetDataType getSupportedDataType() {
		return TargetDataType.Memory;
	}

	@Override
	protected boolean ignoreLastColumn() {
		// The power-domain column is the last one, so it is dropped when the board does not
		// support power domains.
		return !Tools.supportPowerDomain(currentBoard.getPowerDomainSupport());
	}

	@Override
	protected String getValue(TargetData data, int idx) {

		// The labels "Absolute", "Fixed" and the empty string stand for no base, no map rule and
		// no domain; setValue and the list builders rely on these same labels.
		MemoryData memory = (MemoryData) data;
		switch (idx) {
		case idxName: {
			return memory.getName();
		}
		case idxGUIname: {
			return memory.getGUIName();
		}
		case idxBaseId: {
			// In DS5 mode, an expression-flagged row shows its expression instead of a base memory
			// name.
			if (isDS5Mode()) {
				if (memory.isExpression()) {
					return memory.getExpression();
				}
			}
			IMemoryData m = memory.getRelativeToData();

			return m == null ? "Absolute" : m.getName();
		}
		case idxOffset:
			return memory.getOffset();
		case idxSize:
			return memory.getSize();
		case idxWidth:
			return memory.getWidth();
		case idxAccess:
			return memory.getAccess();
		case idxDesc: {
			return memory.getDescription();
		}
		case idxMapRule: {
			MapRuleData mp = memory.getMapRule();
			return mp == null ? "Fixed" : mp.getName();
		}
		case idxPD: {
			PowerDomain pd = memory.getRefPowerDomain();
			return pd == null ? "" : pd.getName();
		}
		// The number and more columns fall through to the empty string.
		default:
			break;
		}
		return "";
	}

	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		// The maps still hold objects of the old board; clearing them stops setValue from
		// resolving a name to a stale object.
		super.activeBoardChanged(newBoard);
		baseDataMap.clear();
		ruleMap.clear();
		pdMap.clear();
	}

	@Override
	protected void setValue(TargetData data, int idx, String newVal) {

		MemoryData d = (MemoryData) data;
		switch (idx) {
		case idxName: {
			d.setName(newVal);
			break;
		}
		case idxGUIname: {
			d.setGUIName(newVal);
			break;
		}
		case idxBaseId: {
			// Must match the label used by getValue and getBasedDataNames.
			if (newVal.equals("Absolute")) {
				d.setRelativeToData(null);
				break;
			}

			// Rebuilds baseDataMap for the selected row, so the lookup only accepts names that are
			// valid for it (not itself and not its descendants).
			getBasedDataNames(cursor.getRow());
			IMemoryData m = baseDataMap.get(newVal);
			if (m != null) {

				d.setRelativeToData(m);
			} else {
				// An unknown name is stored as an expression in DS5 mode; otherwise it is ignored
				// and the current base is kept.
				if (isDS5Mode()) {
					d.setExpression(newVal);
					if (!d.isExpression()) {
						d.setIsExpression(true);
					}
				}
			}

			break;
		}
		case idxOffset: {
			String offset = convertAddress(newVal);
			d.setOffset(offset);
			break;
		}
		case idxSize: {
			d.setSize(newVal);
			break;
		}
		case idxWidth: {
			d.setWidth(Tools.getCoreValue(newVal));
			break;
		}
		case idxAccess: {
			d.setAccess(Tools.getCoreValue(newVal));
			break;
		}
		case idxDesc: {
			d.setDescription(newVal);
			break;
		}
		case idxMapRule: {
			// "Fixed" is never placed in ruleMap, so choosing it yields null; a rule whose
			// container is null is also treated as no rule.
			if (ruleMap.isEmpty()) {
				getMapRuleNames();
			}
			MapRuleData mr = ruleMap.get(newVal);
			if (mr != null && mr.getContainer() == null) {
				mr = null;
			}
			d.setMapRule(mr);

			break;
		}
		case idxPD: {
			if (pdMap.isEmpty()) {
				getPDNames();
			}
			// The row is linked only through removeRefData and addRefData: "None" or any unlisted
			// name unlinks the old domain and links nothing, and a domain without a container is
			// never linked.
			PowerDomain pOld = d.getRefPowerDomain();
			PowerDomain pNew = pdMap.get(newVal);
			if (pOld != null) {
				pOld.removeRefData(d);
			}
			if (pNew != null) {// have parent
				if (pNew.getContainer() != null) {
					pNew.addRefData(d);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * With power domains supported and whole rows selected, one cell per selected row in the
	 * power-domain column makes fill-with target that column; otherwise the base menu gets nulls.
	 */
	protected void addFillWithMenu(IMenuManager mgr, Cell[] cls, String msg) {
		if (Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
			Integer[] rows = getFullSelecionRow();
			int len = rows.length;

			if (len > 0) {
				Cell[] cells = new Cell[len];
				for (int i = 0; i < len; i++) {
					cells[i] = new Cell(rows[i], idxPD);
				}
				super.addFillWithMenu(mgr, cells, Messages.getString("Menu.PowerDomain")); //$NON-NLS-1$
				return;
			}
		}
		super.addFillWithMenu(mgr, null, null);
	}

	private String convertAddress(String offset) {
		String value = offset;
		// Drops a leading prefix regardless of case, e.g. "s:0x1000" becomes "0x1000"; other
		// values pass unchanged.
		if (value.toUpperCase().startsWith("N:") || value.toUpperCase().startsWith("S:")) {//$NON-NLS-1$
			value = value.substring(2);
		}
		return value;
	}

	@Override
	protected String getDescription() {

		return Messages.getString("MemoryTab.tableDescription");
	}

	@Override
	protected String getHelpContextID() {

		return "com.belbelio.targetconfigurationeditor.docs.help_memory_table";
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Memory_Table;
	}

	@Override
	public void disableWidget(TargetType type) {
		super.disableWidget(type);
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitleMemory");
	}

	@Override
	protected Control createTextEditor(final TableItem item, final Composite c, int row, int col, boolean single) {
		if (col == idxMore) {
			final Composite comp = new Composite(c, SWT.NONE);
			cellMoreControl = super.createTextEditor(item, comp, row, col, false);
			createMoreCellContent(comp, cellMoreControl, item);
			// Disposing the editor also disposes its wrapper composite, so the cell is left
			// without an empty container.
			cellMoreControl.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					comp.dispose();
				}
			});
			return comp;
		}
		return super.createTextEditor(item, c, row, col, true);
	}

	@Override
	protected void initFontColor(Composite parent) {
		colorWhite = (parent.getDisplay().getSystemColor(1));
	}

	@Override
	public void fillContextMenu(IMenuManager mgr) {

		// Order: switch action, then the additions separator, then the base table's items.
		mgr.add(switchAction);
		mgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		super.fillContextMenu(mgr);
	}

	@Override
	protected String[] getFillWithValues(int column, Cell[] selCells) {

		if (column == idxAccess)
			return IGUIConstants.MEMORY_TYPE;
		else if (column == idxWidth)
			return IGUIConstants.WIDTH;
		else if (column == idxPD)
			return getPDNames();

		return null;

	}

	@Override
	public void setJumpListener(IJumpListener listener) {
		super.setJumpListener(listener);
		// Fails if called after dispose, because dispose sets switchAction to null.
		switchAction.setJumpListener(listener);
	}

	@Override
	public void dispose() {
		// Releases the open more editor before the action. Nulling the action lets a later
		// getActions build a new one.
		if (cellMoreControl != null && !cellMoreControl.isDisposed()) {
			cellMoreControl.dispose();
		}
		switchAction.dispose();
		switchAction = null;
		super.dispose();
	}

	/**
	 * Prepends the switch action at index 0; for example, three base actions yield an array of
	 * four.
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

	@Override
	protected int getFirstEditableColumn() {
		return idxName;
	}

	@Override
	protected Comparator<TargetData> getColumnComparator(int columnIdx, boolean ascend) {
		if (columnIdx == idxSize) {
			return new NumberComparator(this, columnIdx, ascend);
		} else if (columnIdx == idxOffset) {
			return new AddressComparator(ascend);
		}
		return super.getColumnComparator(columnIdx, ascend);
	}

	/**
	 * Lays out the "more" cell: a read-only text control and a button that
	 * opens the memory details dialog.
	 * 
	 * @param comp
	 *            the composite
	 * @param text
	 *            text control
	 * @param item
	 *            TableItem
	 */
	private void createMoreCellContent(final Composite comp, final Control text, final TableItem item) {
		// Keeps the previous currentData when item is null.
		comp.setBackground(colorWhite);
		comp.setLayout(new FormLayout());
		if (item != null) {
			currentData = (MemoryData) item.getData();
		}
		// create ... button
		final Button btn = new Button(comp, SWT.NONE);
		btn.setText("..."); //$NON-NLS-1$
		btn.setToolTipText(Messages.getString("GUI.More")); //$NON-NLS-1$
		// The button is 30 px wide and pinned to the right edge. The text fills the space from the
		// left edge to 2 px before the button.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 1);
		fd.right = new FormAttachment(100, -1);
		fd.bottom = new FormAttachment(100, -1);
		fd.width = 30;
		btn.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 1);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(btn, -2);
		fd.bottom = new FormAttachment(100, 0);
		text.setLayoutData(fd);
		// The first Text child is made white and read-only, so edits to this cell go through the
		// dialog.
		if (text instanceof Composite) {

			Composite innerComposite = (Composite) text;
			for (Control c : innerComposite.getChildren()) {
				if (c instanceof Text) {
					Text t = (Text) c;
					t.setBackground(colorWhite);
					t.setEditable(false);
					break;
				}
			}
		}

		btn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cell composite is disposed before the dialog opens, which closes the inline
				// editor; its children, including the text, go with it.
				MemoryContextDialog contextDialog = new MemoryContextDialog(parentComposite, SWT.SYSTEM_MODAL
						| SWT.RESIZE);
				contextDialog.setData(currentData);
				if (!text.isDisposed() && !comp.isDisposed()) {
					comp.dispose();
				}
				contextDialog.open();
			}
		});
	}

	private void createActions(File file) {

		// Peripheral-library boards get an action with an empty label.
		boolean disable = targetBoard.getType() == TargetType.PeripheralLib;
		if (disable) {
			switchAction = new SwitchAction(TargetPageType.Memory_Graphic, "");//$NON-NLS-1$
		} else {
			switchAction = new SwitchAction(TargetPageType.Memory_Graphic, Messages.getString("PerTableTab.SwitchToGraphic"));//$NON-NLS-1$
		}

	}

	/**
	 * Lists "Absolute"; then, in DS5 mode with row data, the row's expression or the placeholder
	 * "Expression"; then every other memory that does not sit below the row. For each memory, the
	 * relative-to chain is followed until it ends (the memory is kept) or reaches the row (the
	 * memory is excluded). Example: C is relative to B and B to A; for row A, both B and C are
	 * excluded. A duplicate name is listed twice but maps to the last memory that has it.
	 */
	private String[] getBasedDataNames(TableItem item) {
		baseDataMap.clear();
		MemoryData data = null;
		if (item != null) {
			Object o = item.getData();
			data = (MemoryData) o;
		}

		MemoryData[] ms = currentBoard.getAllMemory();
		ArrayList<String> list = new ArrayList<String>();
		list.add("Absolute");
		if (isDS5Mode()) {
			if (item != null && item.getData() != null) {
				MemoryData md = (MemoryData) item.getData();
				if (!Tools.isEmpty(md.getExpression())) {
					list.add(md.getExpression());
				} else {
					list.add("Expression");
				}
			}
		}
		for (MemoryData d : ms) {
			if (d != data) {
				// cannot select current memory node or the children
				IMemoryData m = d.getRelativeToData();
				while (m != null) {
					if (m == data) {
						break;
					}
					m = m.getRelativeToData();
				}
				if (m == null) {
					String name = getValue(d, idxName);
					// Empty names and "Absolute" are skipped so that they cannot shadow the
					// absolute label.
					if (!(Tools.isEmpty(name) || "Absolute".equals(name))) {
						list.add(name);
						baseDataMap.put(name, d);
					}
				}
			}
		}
		return list.toArray(new String[0]);
	}

	/**
	 * "Fixed" comes first. Empty, "<Empty>", "Fixed" and "View All Memory" are skipped regardless
	 * of case, so reserved labels never resolve to a rule.
	 */
	private String[] getMapRuleNames() {
		ruleMap.clear();
		MapRuleData[] mps = currentBoard.getMapRules();
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("Fixed");
		for (MapRuleData mp : mps) {
			String name = mp.getName();
			if (!Tools.isEmpty(name) && !"<Empty>".equalsIgnoreCase(name) && !"Fixed".equalsIgnoreCase(name)
					&& !"View All Memory".equalsIgnoreCase(name)) {
				nameList.add(name);
				ruleMap.put(name, mp);
			}
		}

		return nameList.toArray(new String[0]);
	}

	@SuppressWarnings("restriction")
	private String[] getPDNames() {
		pdMap.clear();
		PowerDomain[] pds = currentBoard.getPowerDomain();
		ArrayList<String> nameList = new ArrayList<String>();
		nameList.add("None");
		for (PowerDomain pd : pds) {
			String name = pd.getName();
			if (!Tools.isEmpty(name) && !"<Empty>".equals(name) && !"None".equalsIgnoreCase(name)
					&& !"View All Memory".equalsIgnoreCase(name)) {
				nameList.add(name);
				pdMap.put(name, pd);
			}
		}

		return nameList.toArray(new String[0]);
	}

	@Override
	protected boolean isEmptyData(TargetData data) {
		MemoryData m = (MemoryData) data;
		String offset = m.getOffset();
		String name = m.getName();

		if (Tools.isEmpty(offset) || Tools.isEmpty(name)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected String getWarning() {

		// Appends the memory-limit text when the board flags memory; otherwise the base warning is
		// used.
		if (currentBoard.hasWarning(TargetDataType.Memory)) {

			return Messages.getString("WarningMessages.Can_Only_Have")
					+ Messages.getString("WarningMessages.Limit_Memory");
		}
		return super.getWarning();
	}
}
