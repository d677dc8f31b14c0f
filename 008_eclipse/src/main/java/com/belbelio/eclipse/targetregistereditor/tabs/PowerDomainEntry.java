/*
 * Builds and runs a two-pane editor for a board's power domains: a list of all domains with New
 * and Remove buttons on the left, and on the right a name field plus a table of wake-up rules
 * (SupportRule rows) for the selected domain. The field currentPowerDomain is the shared state;
 * list selection, New, Remove and external calls set it, and initDetails pushes it into the name
 * field and rule table. The owning ConfigurationTab is told of each user-driven selection change
 * and receives every error message. New and Remove need activeBoard, so refreshData must have been
 * called with a board first.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.basetab.NumberComparator;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IRegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PowerDomainEntry {
	private Color colorLabel, colorWhite;

	private Section secDefine, secConfig;

	private Text textName;

	private Table tableDefine;

	private Button btnNew, btnRemove;

	private PowerDomain currentPowerDomain;

	private ConditionsTable conTable;

	private ConfigurationTab config;

	private BoardData activeBoard;

	private PowerDomainActionExecutor executor;

	private ITREActionExecutor ruleExecutor;

	/**
	 * createContents must run first: it builds conTable, whose action executor is then captured
	 * into ruleExecutor. The listeners it registers read config only when events fire, after
	 * construction has finished.
	 */
	public PowerDomainEntry(File file, Composite container, ConfigurationTab tab) {
		createContents(file, container);
		config = tab;
		executor = new PowerDomainActionExecutor();
		ruleExecutor = conTable.getActionExecutor();
	}

	/**
	 * Lays out the two sections side by side with a FormLayout. The list section spans the left
	 * 35% of the container's width. The detail section starts 30 pixels to its right and fills to
	 * the right edge. The detail client is a two-column grid, with labels in the first column and
	 * their controls in the second.
	 */
	private void createContents(File file, Composite container) {
		Display display = container.getDisplay();
		colorLabel = Images.getColor(Images.ColorType.colorLabel);
		colorWhite = display.getSystemColor(SWT.COLOR_WHITE);
		FormData fd;
		Section sec;
		Composite comp;

		container.setLayout(new FormLayout());
		FormToolkit toolkit = Activator.getDefault().getToolkit();

		// define power domain
		secDefine = toolkit.createSection(container, Section.TITLE_BAR);
		secDefine.setText("All Power Domains"); //$NON-NLS-1$
		sec = secDefine;
		Label label = new Label(sec, SWT.FLAT | SWT.WRAP);
		label.setText(Messages.getString("PowerDomainEntry.ConfigInfo")); //$NON-NLS-1$
		label.setBackground(colorWhite);
		sec.setDescriptionControl(label);
		comp = toolkit.createComposite(sec);
		comp.setLayout(new FormLayout());
		sec.setClient(comp);

		// config power domain
		secConfig = toolkit.createSection(container, Section.TITLE_BAR);
		secConfig.setText("Power Domain Details"); //$NON-NLS-1$
		sec = secConfig;
		label = new Label(sec, SWT.FLAT | SWT.WRAP);
		label.setText(Messages.getString("PowerDomainEntry.DetailsInfo")); //$NON-NLS-1$
		label.setBackground(colorWhite);
		sec.setDescriptionControl(label);
		comp = toolkit.createComposite(sec);
		GridLayout gdLayout = new GridLayout();
		gdLayout.numColumns = 2;
		comp.setLayout(gdLayout);
		sec.setClient(comp);

		fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(35, 0);
		fd.bottom = new FormAttachment(100, 0);
		secDefine.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(secDefine, 30);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		secConfig.setLayoutData(fd);

		// Has no header. Each item holds its PowerDomain as item data, and every handler below
		// reads the domain back from there.
		tableDefine = new Table((Composite) secDefine.getClient(), SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tableDefine.setBackground(colorWhite);
		tableDefine.setLinesVisible(false);
		tableDefine.setHeaderVisible(false);

		btnNew = new Button((Composite) secDefine.getClient(), SWT.FLAT);
		btnNew.setText(Messages.getString("PowerDomainEntry.New")); //$NON-NLS-1$

		btnRemove = new Button((Composite) secDefine.getClient(), SWT.FLAT);
		btnRemove.setText(Messages.getString("PowerDomainEntry.Remove")); //$NON-NLS-1$

		Label lableName = new Label((Composite) secConfig.getClient(), SWT.FLAT);
		lableName.setText(Messages.getString("PowerDomainEntry.Name")); //$NON-NLS-1$
		createToolTip(lableName, Messages.getString("TIP_PowerDomain_UniqueName")); //$NON-NLS-1$
		lableName.setBackground(colorWhite);
		lableName.setForeground(colorLabel);
		textName = new Text((Composite) secConfig.getClient(), SWT.BORDER);
		textName.setBackground(colorWhite);
		createToolTip(textName, Messages.getString("TIP_PowerDomain_UniqueName")); //$NON-NLS-1$
		Label lableConditions = new Label((Composite) secConfig.getClient(), SWT.FLAT);
		lableConditions.setText(Messages.getString("PowerDomainEntry.WakeUp")); //$NON-NLS-1$
		lableConditions.setBackground(colorWhite);
		lableConditions.setForeground(colorLabel);
		Composite compTable = new Composite((Composite) secConfig.getClient(), SWT.NONE);
		conTable = new ConditionsTable(file, compTable);

		fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 0);
		// The list's right edge is tied to btnRemove, and btnNew's left edge is tied to the list.
		// The two buttons therefore form a right-hand column, with Remove 10 pixels below New.
		fd.right = new FormAttachment(btnRemove, -5);
		fd.bottom = new FormAttachment(100, 0);
		fd.width = 100;
		fd.height = 100;
		tableDefine.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		fd.left = new FormAttachment(tableDefine, 5);
		btnNew.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(btnNew, 10);
		fd.right = new FormAttachment(100, -5);
		btnRemove.setLayoutData(fd);

		GridData gd;
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		lableName.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textName.setLayoutData(gd);

		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = SWT.FILL;
		lableConditions.setLayoutData(gd);

		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		compTable.setLayoutData(gd);

		// Runs last so that every widget it wires up already exists.
		addActions();
	}

	private void createToolTip(Control c, String text) {
		DefaultToolTip toolTip = new DefaultToolTip(c);
		toolTip.setText(text);
		toolTip.setShift(new Point(10, 10));
	}

	/**
	 * Five headers in the order of the idx constants in ConditionsTable. Every header after the
	 * number column carries a leading asterisk character.
	 */
	private static final String[] columnNames = { Messages.getString("GUI.Num"), //$NON-NLS-1$
			'*' + Messages.getString("GUI.REGISTER"), //$NON-NLS-1$
			'*' + Messages.getString("GUI.MASK"), //$NON-NLS-1$
			'*' + Messages.getString("GUI.VALUE"), //$NON-NLS-1$
			'*' + Messages.getString("GUI.Status") //$NON-NLS-1$
	};

	private static final String[] columnTips = { Messages.getString("TIP_PowerDomain_Registers"), //$NON-NLS-1$
			Messages.getString("TIP_PowerDomain_Mask"), //$NON-NLS-1$
			Messages.getString("TIP_PowerDomain_Value"), //$NON-NLS-1$
			Messages.getString("TIP_PowerDomain_Status") //$NON-NLS-1$
	};

	private void addActions() {
		btnNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addPowerDomain();
			}
		});

		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removePowerDomain();
			}
		});

		// Re-clicking the already current domain does nothing, so its details are not reloaded.
		// Only a real change reloads the detail pane and notifies config, with null as the second
		// argument.
		tableDefine.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tableDefine.getSelection();
				if (items.length == 0) {
					return;
				}

				PowerDomain pd = (PowerDomain) items[0].getData();
				if (pd != currentPowerDomain) {
					currentPowerDomain = pd;
					initDetails();
					config.notifySelection(currentPowerDomain, null);
				}
			}
		});
		tableDefine.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				reportNameError();
			}
		});
		// A click on a row is left to the normal selection handling. A click on empty space below
		// the rows forces focus onto the list, which fires focusGained and so reportNameError.
		tableDefine.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				TableItem item = tableDefine.getItem(new Point(e.x, e.y));
				if (item != null) {
					return;
				}

				tableDefine.forceFocus();
			}
		});

		textName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				reportNameError();
			}
		});

		// Writes each edit straight into the model and mirrors it into the selected row, showing
		// "<Undefined>" while the name is empty. The code takes a non-null currentPowerDomain to
		// mean a row is selected and indexes that selection directly. The setText call in
		// initDetails also triggers this listener; when no domain is current, only the error
		// report runs.
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (currentPowerDomain != null) {
					String name = textName.getText();
					currentPowerDomain.setName(name);
					TableItem item = tableDefine.getSelection()[0];
					item.setText(Tools.isEmpty(name) ? "<Undefined>" : name); //$NON-NLS-1$
				}
				reportNameError();
			}
		});

		// Pressing Ctrl in the name field makes config refresh which text actions are enabled.
		textName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					config.setTextActionEnable();
				}
			}
		});
	}

	/**
	 * Rule table for the current domain. Rows are added to and removed from currentPowerDomain
	 * directly, and the same domain serves as the sorter key. dataMap maps each name offered in
	 * the last register combo to its register or concatenated register, so setValue can turn a
	 * chosen name back into an object.
	 */
	private class ConditionsTable extends BaseTable {
		private static final int idxNum = 0;
		private static final int idxReg = 1;
		private static final int idxMsk = 2;
		private static final int idxVal = 3;
		private static final int idxSta = 4;
		private static final int SIZE = 5;

		private HashMap<String, TargetData> dataMap = new HashMap<String, TargetData>();

		public ConditionsTable(File file, Composite parent) {
			super(file, parent, false);
		}

		/**
		 * Gives the container a margin-free grid and lets the table fill it, with a width hint of
		 * 180 and a minimum height of 120.
		 */
		@Override
		protected Composite createContents(Composite container) {
			Composite c = super.createContents(container);
			GridLayout gdLayout = new GridLayout();
			gdLayout.marginHeight = 0;
			gdLayout.marginWidth = 0;
			container.setLayout(gdLayout);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.verticalAlignment = GridData.FILL;
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = true;
			gd.widthHint = 180;
			gd.minimumHeight = 120;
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

		/**
		 * These are editor type codes that BaseTable interprets. Register and status share code 2
		 * and are the two columns that getComboItemsOfColumn supplies lists for. Mask and value
		 * share code 1.
		 */
		@Override
		protected int[] getCellEditorTypes() {
			int[] editors = new int[SIZE];
			editors[idxNum] = 5;
			editors[idxReg] = 2;
			editors[idxMsk] = 1;
			editors[idxVal] = 1;
			editors[idxSta] = 2;
			return editors;
		}

		@Override
		protected Comparator<TargetData> getColumnComparator(int columnIdx, boolean ascend) {
			// Mask and value columns sort through NumberComparator; every other column uses the
			// base ordering.
			if (columnIdx == idxMsk || columnIdx == idxVal) {
				return new NumberComparator(this, columnIdx, ascend);
			}
			return super.getColumnComparator(columnIdx, ascend);
		}

		@Override
		protected String getDescription() {
			return ""; //$NON-NLS-1$
		}

		/**
		 * A row counts as empty if its data is not a SupportRule or the rule has no register.
		 */
		@Override
		protected boolean isEmptyData(TargetData data) {
			if (!(data instanceof SupportRule)) {
				return true;
			}

			SupportRule rule = (SupportRule) data;
			if (rule.getRegister() == null) {
				return true;
			}

			return false;
		}

		@Override
		protected Object getSorterKey() {
			return currentPowerDomain;
		}

		@Override
		protected TargetData getRowData() {
			return DataFactory.createSupportRule();
		}

		@Override
		public TargetDataType getSupportedDataType() {
			return TargetDataType.PowerDomain;
		}

		@Override
		public TargetPageType getPageType() {
			return null;
		}

		@Override
		protected String getTitle() {
			return ""; //$NON-NLS-1$
		}

		@Override
		protected String getHelpContextID() {
			return null;
		}

		@Override
		protected int getFirstEditableColumn() {
			return idxReg;
		}

		@Override
		protected boolean isFocused() {
			return super.isFocused();
		}

		/**
		 * The board and pos arguments are not used; the rule is always handed to
		 * currentPowerDomain.
		 */
		@Override
		protected void insertData(BoardData board, TargetData data, int pos) {
			currentPowerDomain.addSupportRule((SupportRule) data);
		}

		@Override
		protected void removeData(BoardData board, TargetData data) {
			currentPowerDomain.removeSupportRule((SupportRule) data);
		}

		/**
		 * Shows only the first error of the row's data. If the item data is not a TargetData, the
		 * ClassCastException is swallowed and err stays null. The finally block always reports err
		 * and refreshes the viewer. On the null or disposed path, null is therefore reported
		 * twice.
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
			} finally {
				config.reportError(err);
				tableViewer.refresh(true, true);
			}
		}

		/**
		 * Clears dataMap so that names offered for the previous board cannot resolve to its
		 * registers.
		 */
		@Override
		protected void activeBoardChanged(BoardData newBoard) {
			dataMap.clear();
		}

		/**
		 * Any input that is not a PowerDomain, including null, clears both the base input and the
		 * viewer.
		 */
		@Override
		public void setInput(Object input) {
			if (input instanceof PowerDomain) {
				super.setInput(input);
			} else {
				super.setInput(null);
				tableViewer.setInput(null);
			}
		}

		/**
		 * Reading can change the model. A register that no longer has a container is detached from
		 * the rule, and the column then shows empty.
		 */
		@Override
		public String getValue(TargetData data, int idx) {
			SupportRule sr = (SupportRule) data;
			switch (idx) {
			case idxReg:
				TargetData r = sr.getRegister();
				if (r != null && r.getContainer() != null) {
					return r.getName();
				} else {
					sr.setRegister(null);
					return "";
				}
			case idxMsk:
				return sr.getMask();
			case idxVal:
				return sr.getValue();
			case idxSta:
				return sr.getStates();
			default:
				return ""; //$NON-NLS-1$
			}
		}

		/**
		 * The register is cleared first and set again only when newVal maps in dataMap to data
		 * that still has a container. Picking "<Empty>", which is never put in dataMap, or any
		 * unknown name leaves the rule with no register.
		 */
		@Override
		public void setValue(TargetData data, int idx, String newVal) {
			SupportRule sr = (SupportRule) data;
			switch (idx) {
			case idxReg:
				TargetData dataOld = sr.getRegister();
				if (dataOld != null) {
					sr.setRegister(null);
				}
				if (!Tools.isEmpty(newVal)) {
					TargetData td = dataMap.get(newVal);
					if (td != null && td.getContainer() != null) {
						sr.setRegister((IRegisterData) td);
					}
				}
				break;
			case idxMsk:
				sr.setMask(newVal);
				break;
			case idxVal:
				sr.setValue(newVal);
				break;
			case idxSta:
				sr.setStates(newVal);
				break;
			}
		}

		@Override
		protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
			String[] rslt = null;
			switch (columnIndex) {
			case idxReg:
				rslt = getRegisterAndCR();
				break;
			case idxSta:
				rslt = IGUIConstants.States;
				break;
			}
			return rslt;
		}

		/**
		 * Rebuilds dataMap on every call from currentBoard, skipping empty names and "<Empty>". If
		 * a register and a concatenated register share a name, both appear in the list but the map
		 * keeps the concatenated one. Example: registers "B" and "A" with concatenated "C" give
		 * {"<Empty>", "A", "B", "C"}. "<Empty>" is always first, and the rest are sorted.
		 */
		private String[] getRegisterAndCR() {
			dataMap.clear();
			RegisterData[] regs = currentBoard.getRegisters();
			int len = regs.length;
			ArrayList<String> list = new ArrayList<String>();
			String name;
			for (int i = 0; i < len; i++) {
				name = regs[i].getName();
				if (!Tools.isEmpty(name) && !"<Empty>".equals(name)) {
					list.add(name);
					dataMap.put(name, regs[i]);
				}
			}

			ConcatRegData[] crs = currentBoard.getConcatReg();
			if (crs != null && crs.length > 0) {
				for (int i = 0; i < crs.length; i++) {
					name = crs[i].getName();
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
			for (int i = 0; i < len; i++) {
				rslt[i + 1] = list.get(i);
			}
			return rslt;
		}
	}

	/**
	 * Returns the first domain on the board whose name is empty, or null if there is none. New
	 * reuses such a domain instead of adding another unnamed one.
	 */
	private PowerDomain getEmptyData() {
		PowerDomain[] pds = activeBoard.getPowerDomain();
		for (PowerDomain pd : pds) {
			if (Tools.isEmpty(pd.getName())) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Reports the first error whose enum text starts with "name", ignoring case. If there is no
	 * such error or no current domain, it reports null to clear the message.
	 */
	private void reportNameError() {
		if (currentPowerDomain != null) {
			ErrorType[] errors = currentPowerDomain.getErrors();
			if (errors != null) {
				for (ErrorType error : errors) {
					if (error.toString().toLowerCase().startsWith("name")) { //$NON-NLS-1$
						reportError(ErrorMessages.getErrorMsg(error));
						return;
					}
				}
			}
		}
		reportError(null);
	}

	/**
	 * Either selects an existing unnamed domain or creates one, adds it to the board and appends a
	 * row. initDetails leaves focus on the list, so textName.forceFocus must come after it for the
	 * user to start typing the name.
	 */
	private void addPowerDomain() {
		PowerDomain powerDomain = getEmptyData();
		if (powerDomain != null) {
			currentPowerDomain = powerDomain;
			TableItem[] items = tableDefine.getItems();
			for (TableItem item : items) {
				if (currentPowerDomain == item.getData()) {
					tableDefine.setSelection(item);
					break;
				}
			}
		} else {
			powerDomain = DataFactory.createPowerDomain();
			activeBoard.addPowerDomain(powerDomain);
			TableItem item = new TableItem(tableDefine, SWT.NONE);
			item.setText("<Undefined>");
			item.setData(powerDomain);
			tableDefine.setSelection(item);
			currentPowerDomain = powerDomain;
		}
		initDetails();
		textName.forceFocus();
		config.notifySelection(currentPowerDomain, null);
	}

	/**
	 * The list is single-select, so at most one index is returned. currentPowerDomain is taken as
	 * the selected domain and removed from the board. The row now at the same index is then
	 * selected, or the last row if the removed one was last. Example: with rows 0 to 2, removing
	 * row 2 gives lastRow 1, and row 1 is selected. Removing the only row leaves nothing selected
	 * and disables the details.
	 */
	private void removePowerDomain() {
		int[] items = tableDefine.getSelectionIndices();
		if (items.length == 0) {
			return;
		}
		int idx = items[0];

		tableDefine.remove(items);

		activeBoard.removePowerDomain(currentPowerDomain);
		currentPowerDomain = null;
		int lastRow = tableDefine.getItemCount() - 1;
		if (lastRow >= 0) {
			TableItem item = tableDefine.getItem(idx > lastRow ? lastRow : idx);
			tableDefine.setSelection(item);
			currentPowerDomain = (PowerDomain) item.getData();
		}
		initDetails();
		config.notifySelection(currentPowerDomain, null);
	}

	/**
	 * Selects a domain chosen elsewhere. Data that is not a PowerDomain is ignored, and unlike the
	 * list handlers this does not notify config.
	 */
	protected void setSelection(TargetData data) {
		if (data instanceof PowerDomain) {
			currentPowerDomain = (PowerDomain) data;
			TableItem[] items = tableDefine.getItems();
			for (TableItem item : items) {
				if (item.getData() == currentPowerDomain) {
					tableDefine.setSelection(item);
					break;
				}
			}
			initDetails();
		}
	}

	/**
	 * For the same board, it only reloads the details. For a new board, it rebuilds the list with
	 * empty names shown as "<Undefined>" and makes the first domain current.
	 */
	protected void refreshData(BoardData newBoard) {
		if (activeBoard == newBoard) {
			initDetails();
		} else {
			activeBoard = newBoard;
			currentPowerDomain = null;
			PowerDomain[] powerDomains = newBoard.getPowerDomain();
			tableDefine.removeAll();
			for (PowerDomain pd : powerDomains) {
				String name = pd.getName();
				if (Tools.isEmpty(name)) {
					name = "<Undefined>"; //$NON-NLS-1$
				}
				TableItem item = new TableItem(tableDefine, SWT.NONE);
				item.setText(name);
				item.setData(pd);
				if (currentPowerDomain == null) {
					currentPowerDomain = pd;
					tableDefine.setSelection(item);
				}
			}
			initDetails();
		}
	}

	/**
	 * Enables the detail pane and Remove only when a domain is current. The setText call fires the
	 * name modify listener. This method ends with focus on the list and the name error shown.
	 */
	private void initDetails() {
		boolean b = currentPowerDomain != null;
		secConfig.setEnabled(b);
		btnRemove.setEnabled(b);
		textName.setText(b ? currentPowerDomain.getName() : Messages.getString("PowerDomainEntry.7")); //$NON-NLS-1$
		conTable.setInput(currentPowerDomain);
		tableDefine.forceFocus();
		reportNameError();
	}

	/**
	 * Routes edit commands to the name field when it has focus, otherwise to the rule table when
	 * it has focus, and otherwise drops them. Insert, undo, redo, select column and select row go
	 * only to the table.
	 */
	private class PowerDomainActionExecutor implements ITREActionExecutor {
		@Override
		public void cut() {
			if (textName.isFocusControl()) {
				textName.cut();
			} else if (conTable.isFocused()) {
				ruleExecutor.cut();
			}
		}

		@Override
		public void copy() {
			if (textName.isFocusControl()) {
				textName.copy();
			} else if (conTable.isFocused()) {
				ruleExecutor.copy();
			}
		}

		/**
		 * Removes the selected range from the name field. Example: "abcdef" with selection (1, 3)
		 * becomes "adef" with the caret at 1. It does nothing on empty text or an empty selection.
		 */
		@Override
		public void delete() {
			if (textName.isFocusControl()) {
				String text = textName.getText();
				if (Tools.isEmpty(text)) {
					return;
				}
				Point p = textName.getSelection();
				if (p.x == p.y) {
					return;
				}
				textName.setText(text.substring(0, p.x) + text.substring(p.y));
				textName.setSelection(p.x, p.x);
			} else if (conTable.isFocused()) {
				ruleExecutor.delete();
			}
		}

		@Override
		public void insert() {
			if (conTable.isFocused()) {
				ruleExecutor.insert();
			}
		}

		@Override
		public void paste() {
			if (textName.isFocusControl()) {
				textName.paste();
			} else if (conTable.isFocused()) {
				ruleExecutor.paste();
			}
		}

		@Override
		public void redo() {
			if (conTable.isFocused()) {
				ruleExecutor.redo();
			}
		}

		@Override
		public void selectAll() {
			if (textName.isFocusControl()) {
				textName.selectAll();
			} else if (conTable.isFocused()) {
				ruleExecutor.selectAll();
			}
		}

		@Override
		public void selectCol() {
			if (conTable.isFocused()) {
				ruleExecutor.selectCol();
			}
		}

		@Override
		public void selectRow() {
			if (conTable.isFocused()) {
				ruleExecutor.selectRow();
			}
		}

		@Override
		public void undo() {
			if (conTable.isFocused()) {
				ruleExecutor.undo();
			}
		}
	}

	protected ITREActionExecutor getActionExecutor() {
		return executor;
	}

	protected void contentsChanged(TargetData data, Object field) {
		conTable.contentsChanged(data, field);
	}

	/**
	 * The table is focused first and the name field last, so the name field ends up holding focus.
	 */
	protected void setFocus() {
		conTable.setFocus();
		textName.setFocus();
		reportNameError();
	}

	/**
	 * When the name field has focus, config enables the text actions; otherwise the rule table
	 * decides which menu actions are enabled.
	 */
	protected void validateMenuActions() {
		if (textName.isFocusControl()) {
			config.setTextActionEnable();
		} else {
			conTable.validateMenuActions();
		}
	}

	protected void reportError(String message) {
		config.reportError(message);
	}

	/**
	 * True when either the name field or the rule table has focus.
	 */
	protected boolean isFocused() {
		if (textName.isFocusControl() || conTable.isFocused()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Disposes only the rule table.
	 */
	protected void dispose() {
		conTable.dispose();
	}
}
