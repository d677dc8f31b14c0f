/*
 * Shows the current board's peripherals as graphical memory blocks on top of GraphicTab.
 * redrawMemory narrows the board's peripherals by address type, when the board's TrustZone value
 * is TrustZone[0], and by the current power domain, when power domains are supported and not all
 * are displayed, then hands the result to drawGraphics. setSelection first moves both filters to
 * the chosen peripheral, and block add and remove update currentBoard after the superclass acts.
 * switchAction is created in getActions, and setJumpListener and dispose dereference it, so
 * getActions must run first.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.SwitchAction;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class PeripheralGraphic extends GraphicTab {
	
	
	/**
	 * Field indexes mapped to tooltips in getToolTip; idxName is also passed to getValue when
	 * building the list of relative-base candidates.
	 */
	private final static int idxAddressType = 0;
	private final static int idxName = 1;
	private final static int idxBaseAddress = 2;
	private final static int idxDescription = 3;
	private final static int idxOffset = 4;
	private final static int idxSize = 5;
	private final static int idxWidth = 6;
	private final static int idxAccess = 7;
	private final static int idxGUIName = 8;
	private SwitchAction switchAction;
	private Composite parentComposite;
	/**
	 * Hidden by setFocus while parentComposite is made visible, so only this graphic view shows in
	 * the shared area.
	 */
	private Composite compToHide;

	public PeripheralGraphic(File file, Composite parent, Composite compToHide) {
		super(file, parent);
		this.parentComposite = parent;
		this.compToHide = compToHide;
	}

	@Override
	protected IAction[] getActions(File file) {
		// Created once and reused, so repeated calls return the same switch action instance.
		if (switchAction == null) {
			switchAction = new SwitchAction(TargetPageType.Peripheral_Table, Messages.getString("PerGraphicTab.SwitchToTable")); //$NON-NLS-1$
		}
		// The switch action is prepended to the superclass actions; with three inherited actions
		// the result has four, with the switch at index 0.
		IAction[] actions = super.getActions(file);
		IAction[] result = new IAction[actions.length + 1];
		result[0] = switchAction;
		for (int i = 0; i < actions.length; i++) {
			result[i + 1] = actions[i];
		}
		return result;
	}

	@Override
	public void dispose() {
		switchAction.dispose();
		switchAction = null;
		super.dispose();
	}

	@Override
	protected void activeBoardChanged(BoardData newboard) {
		// The header text depends on the active filters, so it is rebuilt before the superclass
		// handles the new board.
		setHeadDescription(getDescription());
		super.activeBoardChanged(newboard);
	}

	@Override
	public void setFocus() {
		compToHide.setVisible(false);
		parentComposite.setVisible(true);
		// Context help is pushed only when the help view is already open in the active page.
		IViewPart hv = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.help.ui.HelpView");//$NON-NLS-1$
		if (hv != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpContextID());
		}
		setHeadDescription(getDescription());
		refresh();
		super.setFocus();
	}

	@Override
	protected void refresh() {
		setPowerDomains();
		redrawMemory();
	}

	@Override
	public void setJumpListener(IJumpListener listener) {
		super.setJumpListener(listener);
		switchAction.setJumpListener(listener);
	}

	@Override
	protected void addActions() {
		super.addActions();

	}

	@Override
	protected void createAction(CLabel labelBlk) {

		// Any earlier menu on the label is disposed before a new one replaces it, so repeated
		// calls don't pile up SWT menus.
		Menu m = labelBlk.getMenu();
		if (m != null)
			m.dispose();
		Menu menu = new Menu(labelBlk);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("PeripheralTable.DupPeripheral"));//$NON-NLS-1$
		// The instanceof test already rejects null, so the item is enabled only for editable
		// peripherals.
		item.setEnabled(labelBlk.getData() != null && labelBlk.getData() instanceof PeripheralData && ((PeripheralData) labelBlk.getData()).isEditable());
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts on the currently selected block's data, not the label's data, and does
				// nothing for non-peripherals.
				TargetData data = getSelectedBlock().data;

				if (data instanceof PeripheralData == false) {
					return;
				}
				DupPeripheralDialog dialog = new DupPeripheralDialog((PeripheralData) data, labelBlk.getShell());
				int re = dialog.open();
				if (re == Window.OK) {
					PeripheralData dupPer = dialog.getDupPeripheral();
					currentBoard.addPeripheral(dupPer);
					dupPer.setName(dupPer.getName());
					dupPer.setOffset(dupPer.getOffset());
					redrawMemory();
				}
			}
		});
		labelBlk.setMenu(menu);
		menu.setVisible(true);

	}

	@Override
	protected void redrawMemory() {
		updateFilterLabel();
		String cat = getCurrentAddrType();
		// With TrustZone[0] and no address type chosen yet, the view defaults to ADDRESS_TYPE[0]
		// and stores it, so later filtering and new blocks use that type.
		if (currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]) && (cat == null || cat.equals(""))) {//$NON-NLS-1$
			cat = IGUIConstants.ADDRESS_TYPE[0];
			setCurrentAddrType(cat);
		}

		Block blk = getSelectedBlock();

		ArrayList<PeripheralData> showFinalMemory = new ArrayList<PeripheralData>();
		PeripheralData[] pers = currentBoard.getAllPeripherals();
		// Peripherals with an empty address type count as ADDRESS_TYPE[0], so they appear only
		// under that type; with any other TrustZone setting every peripheral is kept.
		if (currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0])) {
			for (PeripheralData per : pers) {
				String addType = per.getAddressType();
				if (Tools.isEmpty(addType))
					addType = IGUIConstants.ADDRESS_TYPE[0];
				if (addType.equals(cat))
					showFinalMemory.add(per);
			}
		} else {
			for (PeripheralData per : pers) {
				showFinalMemory.add(per);
			}

		}

		// Power domains are matched by reference, so a peripheral with no domain is kept only when
		// the current domain is also null.
		if (Tools.supportPowerDomain(currentBoard.getPowerDomainSupport()) && !getPdDisplayAll()) {
			ArrayList<PeripheralData> showTempMemory = new ArrayList<PeripheralData>();
			PowerDomain cpd = this.getCurrentPowerDomain();
			for (PeripheralData per : showFinalMemory) {
				PowerDomain pd = per.getRefPowerDomain();
				if (pd == cpd)
					showTempMemory.add(per);
			}
			showFinalMemory.clear();
			showFinalMemory = showTempMemory;
		}
		// The selected block's data is passed along so the drawing can keep it selected; null when
		// nothing is selected.
		drawGraphics(showFinalMemory.toArray(new PeripheralData[0]), blk == null ? null : blk.data);
	}

	@Override
	protected void createRightTopLayer(Composite compRight) {
		super.createRightTopLayer(compRight);
		compRight.layout();
	}

	@Override
	protected String getViewAllString() {
		return "View All Peripherals";
	}

	@Override
	public void setSelection(TargetData data, Object context) {
		// The filters are switched to the peripheral's address type and power domain before
		// redrawing, so the selected peripheral is among the drawn blocks.
		if (currentBoard.getTrustZone().equals(IGUIConstants.TrustZone[0]) && data instanceof PeripheralData) {
			PeripheralData per = (PeripheralData) data;
			String addType = per.getAddressType();
			if (addType.equals(getCurrentAddrType()) == false) {
				setCurrentAddrType(addType);
			}
		}
		if (Tools.supportPowerDomain(currentBoard.getPowerDomainSupport()) && data instanceof PeripheralData) {
			PeripheralData per = (PeripheralData) data;
			if (per.getRefPowerDomain() != this.getCurrentPowerDomain()) {
				setCurrentPowerDomain(per.getRefPowerDomain());
			}
		}
		redrawMemory();
		super.setSelection(data, context);
	}

	@Override
	protected String getTitle() {
		return Messages.getString("TitlePeripheral");
	}

	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_peripheral_graphic";
	}

	@Override
	protected TargetData getBlockData() {
		// A new peripheral inherits the current address type when TrustZone is supported. It joins
		// the current power domain only if that domain belongs to currentBoard; a domain from
		// another board is cleared instead and the data gets none.
		PeripheralData data = DataFactory.createPeripheralData();
		if (this.supportTrustZone()) {
			data.setAddressType(this.getCurrentAddrType());
		}
		PowerDomain pd = this.getCurrentPowerDomain();
		if (pd != null) {
			if (pd.getContainer() != currentBoard)
				setCurrentPowerDomain(null);
			else
				pd.addRefData(data);
		}
		return data;
	}

	@Override
	protected String getInfo() {
		return Messages.getString("PeripheralTab.Info");
	}

	@Override
	protected TargetData[] getAllGraphicData() {
		// No board means no data; callers get null rather than an empty array.
		if (currentBoard == null) {
			return null;
		}
		PeripheralData[] datas = currentBoard.getAllPeripherals();
		return datas;
	}

	@Override
	protected TargetData addBlock() {
		TargetData data = super.addBlock();
		if (data != null) {
			// The new data is inserted into currentBoard and listeners are told about the selected
			// block; the method returns null in every case.
			currentBoard.insertData(data, Integer.MAX_VALUE);
			notifySelection(getSelectedBlock().data, null);
		}
		return null;
	}

	@Override
	protected TargetData removeBlock() {
		TargetData data = super.removeBlock();
		if (data != null) {
			// Unlike addBlock, removal also calls dataChanged after telling listeners about the
			// new selection.
			currentBoard.removePeripheral((PeripheralData) data);
			notifySelection(getSelectedBlock().data, null);
			dataChanged();
		}
		return null;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Peripheral_Graphic;
	}

	@Override
	protected String getDescription() {
		String des = Messages.getString("PeripheralTab.GUIDescription");
		// With both filters active the text is the base description, a space, FILTER_TYPE[0], a
		// comma, FILTER_TYPE[1] and the end text. With only one filter, that filter's name alone
		// is added. With none, a separate message is returned without the end text.
		if (hasTZFilterWhite() && hasPDFilterWhiter()) {
			des += " " + IGUIConstants.FILTER_TYPE[0] + ", " + IGUIConstants.FILTER_TYPE[1];
		} else if (hasTZFilterWhite()) {
			des += " " + IGUIConstants.FILTER_TYPE[0];
		} else if (hasPDFilterWhiter()) {
			des += " " + IGUIConstants.FILTER_TYPE[1];
		} else
			return Messages.getString("PeripheralTab.WithoutFilterGUIDescription");
		des += " " + Messages.getString("GrapheicTab.EndDescription");
		return des;
	}

	@Override
	public void contentsChanged(TargetData data, Object field) {
		// Reacts only to peripheral-list changes on currentBoard. With a block selected it reruns
		// the superclass focus handling; otherwise it only calls getAllPeripherals and ignores the
		// result.
		if (data == currentBoard && field == TargetDataType.Peripheral) {
			if (getSelectedBlock() == null || getSelectedBlock().data == null) {
				currentBoard.getAllPeripherals();
			} else {
				super.setFocus();
			}
		}
	}

	@Override
	protected String getToolTip(int idx) {
		// Indexes outside the nine known fields get no tooltip.
		switch (idx) {
		case idxAddressType:
			return Messages.getString("TIP_Peripheral_AddressType");
		case idxName:
			return Messages.getString("TIP_Peripheral_UniqueName");
		case idxBaseAddress:
			return Messages.getString("TIP_Peripheral_BaseAddress");
		case idxDescription:
			return Messages.getString("TIP_Peripheral_Description");
		case idxOffset:
			return Messages.getString("TIP_Peripheral_Offset");
		case idxSize:
			return Messages.getString("TIP_Peripheral_Size");
		case idxWidth:
			return Messages.getString("TIP_Peripheral_Width");
		case idxAccess:
			return Messages.getString("TIP_Peripheral_Access");
		case idxGUIName:
			return Messages.getString("TIP_Peripheral_GUIName");
		default:
			return null;
		}
	}

	@Override
	protected String getSizeText() {

		return Messages.getString("BlockGraphic.Size");
	}

	@Override
	protected boolean getStatusByOverlapMemory() {
		// Overlap checking is switched off here, paired with the null overlap map below.
		return false;
	}

	@Override
	protected HashMap<MemoryData, MemoryData[]> getOverLappedMap() {
		return null;
	}

	@Override
	protected String getDetailsString() {
		return "Peripheral Details";
	}

	@Override
	protected String getStackString() {
		return "Peripheral Stack";
	}

	@Override
	protected String getWarning() {
		// The message joins two strings when the board reports a peripheral-limit warning;
		// otherwise the superclass warning applies.
		if (currentBoard.hasWarning(TargetDataType.Peripheral))
			return Messages.getString("WarningMessages.Can_Only_Have") + Messages.getString("WarningMessages.Limit_Peripheral");
		return super.getWarning();
	}

	@Override
	protected TargetData[] addPeripheralItems(TargetData targetData) {

		// Lists the peripherals that may serve as a relative base for targetData. It leaves out
		// targetData itself and every peripheral whose chain of relative-to bases reaches
		// targetData. For example, if B is relative to A and C to B, candidates for A exclude A, B
		// and C. When targetData is null no chain can match, so only the name filter applies.
		ArrayList<TargetData> pList = new ArrayList<TargetData>();
		PeripheralData[] ps = currentBoard.getAllPeripherals();
		IMemoryData data = null;
		if (targetData != null)
			data = (IMemoryData) targetData;
		for (IMemoryData d : ps) {
			if (d == data)
				continue;
			// skip peripherals that are (transitively) relative to the given data
			IMemoryData baseData = d.getRelativeToData();
			// The walk ends either on data, leaving baseData non-null so the peripheral is
			// skipped, or at the chain's end with null, so it is kept.
			while (baseData != null) {
				if (baseData == data)
					break;
				baseData = baseData.getRelativeToData();
			}

			if (baseData == null) {
				// Peripherals whose name is empty or exactly "Absolute" are never offered as
				// candidates.
				String name = getValue((TargetData) d, idxName);
				if (Tools.isEmpty(name) || "Absolute".equals(name)) {//$NON-NLS-1$
					continue;
				}

				pList.add((TargetData) d);
			}

		}

		return pList.toArray(new TargetData[0]);
	}
}
