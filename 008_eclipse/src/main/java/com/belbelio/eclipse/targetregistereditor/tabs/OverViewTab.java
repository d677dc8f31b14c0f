/*
 * Builds and drives the overview page of the target register editor. The left column edits the
 * active board's name, category, inheritance, endianness, TrustZone and power-domain flags,
 * description, datasheet, include files and imported peripheral libraries. The right column shows
 * counts of memory blocks, peripherals, registers, enumerations and configuration data, plus links
 * to the other pages. updateInfo copies the model into the widgets with validModify off, so
 * listeners only write user edits back to currentBoard or targetBoard. After changes, reportError
 * shows the first board error, then any target error, then any warnings. OverViewActionExecutor
 * routes cut, copy, paste, delete and select-all to whichever of the four text fields has focus.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.actions.TREAction;
import com.belbelio.eclipse.targetregistereditor.actions.TREActionFactory;
import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralLib;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Log;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Overview Page, where we can show the general information for the target device
 * 
 */
public class OverViewTab extends TargetTab {

	// Color we use for the texts
	private Color colorLabel, colorWhite, colorRed;
	/**
	 * The display's system font, set in initFontColor; getStringWidth measures the left column's
	 * label strings in it so the column is wide enough for the labels.
	 */
	private Font systemFont;
	
	// combos & radios
	private CCombo comboInherits;
	private Button btnEndianBig, btnEndianLittle;
	private Text textCategory, textName, textDesc;
	
	private List listIncludes; // include files
	private Button btnIncRemove;
	/**
	 * Sorted copy of targetBoard's include files, rebuilt by updateIncludeList; entry i always
	 * matches row i of listIncludes, which is how the tooltip and remove handlers map a list index
	 * to a File. It is null until the first updateIncludeList call.
	 */
	private ArrayList<File> includeFiles; // include files
	private Button btnTrustEnable, btnTrustDisable; // trust zone
	private Button btnPowerEnable, btnPowerDisable; // power domain
	private Button btnPerEdit, btnPerRemove;
	/**
	 * The text fields that take clipboard actions: name, category, description and datasheet,
	 * added in that order by createLeftContents; getActiveItem searches only these.
	 */
	private ArrayList<Text> textList;
	/**
	 * Kept here because LinkSelectionListener needs it to switch pages; it is set through
	 * setJumpListener before any link can be clicked.
	 */
	private IJumpListener jumpListener; 
	
	// texts
	private StyledText stMemory, stPeripheral, stRegister, stEnum, stConfig;
	
	// actions
	private TREAction cutAction, copyAction, pasteAction;
	private TREAction undoAction, redoAction;
	private TREAction deleteAction, selectAllAction;
	
	/**
	 * Single executor handed out by getActionExecutor; its methods act on the focused text field,
	 * not on model data.
	 */
	private final OverViewActionExecutor executor;
	
	// UI we construct
	private Composite compLeft;
	/**
	 * False while updateInfo writes model values into the text fields, so the modify listeners do
	 * not write those same values back into the board; updateInfo sets it to true again at its
	 * end.
	 */
	private boolean validModify = false;
	private Composite compRight;
	private ScrolledForm form;
	
	/**
	 * Boards listed in comboInherits, in combo order but offset by one, because combo entry 0 is
	 * the empty "no parent" item; entry i of the combo is inheritList.get(i - 1).
	 */
	private final ArrayList<BoardData> inheritList; // combo list
	private Text textDatasheet;
	
	/**
	 * The editor's file; the import peripheral dialogs and the remove handler use it to reach the
	 * target data through DataFactory.
	 */
	private File sourceFile;
	
	/**
	 * Imported peripheral libraries, one row per PeripheralLib of currentBoard, in the order
	 * getAllLibrary returns them; the remove handler relies on that order to map a row to a
	 * library.
	 */
	private Table table;
	
	/**
	 * Constructor for the OverViewTab object
	 * 
	 * @param file      file that contains the current target data
	 * @param parent    parent composite
	 */
	public OverViewTab(File file, Composite parent) {
		super(file, parent, false,true);
		sourceFile = file;
		executor = new OverViewActionExecutor();
		inheritList = new ArrayList<>();
		createActions(file);
	}
	
	/**
	 * Creates one action per standard workbench edit command, each tied to this file;
	 * setTextActionEnabled and setFocus later switch their enabled state.
	 */
	private void createActions(File file) {

		cutAction = TREActionFactory.cut.create(file,ActionFactory.CUT.getCommandId());
		copyAction = TREActionFactory.copy.create(file,ActionFactory.COPY.getCommandId());
		pasteAction = TREActionFactory.paste.create(file,ActionFactory.PASTE.getCommandId());
		
		undoAction = TREActionFactory.undo.create(file,ActionFactory.UNDO.getCommandId());
		redoAction = TREActionFactory.redo.create(file,ActionFactory.REDO.getCommandId());
		
		deleteAction = TREActionFactory.delete.create(file,ActionFactory.DELETE.getCommandId());
		selectAllAction = TREActionFactory.selectAll.create(file,ActionFactory.SELECT_ALL.getCommandId());
	}

	/**
	 * Leading text put in front of every statistics and configuration line on the right side.
	 */
	private static final String strPrefix = Messages.getString("OverViewTab.InfoPrefix"); //$NON-NLS-1$
	
	// all possible info
	private static final String infoRefPerPowerDomain = Messages.getString("OverViewTab.InfoRefPerPowerDomain"); //$NON-NLS-1$
	private static final String infoRefMemoryPowerDomain = Messages.getString("OverViewTab.InfoRefMemoryPowerDomain"); //$NON-NLS-1$
	private static final String infoDebug = Messages.getString("OverViewTab.InfoDenug"); //$NON-NLS-1$
	private static final String infoNoConfiguration = Messages.getString("OverViewTab.InfoNoConfiuration"); //$NON-NLS-1$
	
	/**
	 * Each statistics array holds, by index, the text for the total count, the error count and,
	 * where a third entry exists, the unreferenced count; constructDispalyString builds a values
	 * array with one slot per entry plus one for power-domain references.
	 */
	private static final String [] strMemoryInfo = {
		Messages.getString("OverViewTab.InfoMemory"),
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
	};
	
	private static final String [] strPeripheralInfo = {
		Messages.getString("OverViewTab.InfoPeripheral"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
	};
	
	private static final String [] strRegisterInfo = {
		Messages.getString("OverViewTab.InfoRegister"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoRegNoAssociation"), //$NON-NLS-1$
	};
	
	private static final String [] strEnumerationInfo = {
		Messages.getString("OverViewTab.InfoEnumeration"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoEnumNotUsed"), //$NON-NLS-1$
	};
	
	private static final String [] strMapRuleInfo = {
		Messages.getString("OverViewTab.InfoMapRule"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoMapRuleNotUsed"), //$NON-NLS-1$
	};
	
	private static final String [] strPowerDomainInfo = {
		Messages.getString("OverViewTab.InfoPowerDomain"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoPowerDomainData"), //$NON-NLS-1$
	};
	
	/**
	 * Singular forms of the arrays above; constructDispalyString picks the entry from these
	 * instead when the matching count is exactly 1.
	 */
	private static final String [] strMemoryInfo1 = {
		Messages.getString("OverViewTab.InfoMemory1"),
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
	};
	
	private static final String [] strPeripheralInfo1 = {
		Messages.getString("OverViewTab.InfoPeripheral1"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
	};
	
	private static final String [] strRegisterInfo1 = {
		Messages.getString("OverViewTab.InfoRegister1"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoRegNoAssociation"), //$NON-NLS-1$
	};
	
	private static final String [] strEnumerationInfo1 = {
		Messages.getString("OverViewTab.InfoEnumeration1"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoEnumNotUsed"), //$NON-NLS-1$
	};
	
	private static final String [] strMapRuleInfo1 = {
		Messages.getString("OverViewTab.InfoMapRule1"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoMapRuleNotUsed"), //$NON-NLS-1$
	};
	
	private static final String [] strPowerDomainInfo1 = {
		Messages.getString("OverViewTab.InfoPowerDomain1"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoError"), //$NON-NLS-1$
		Messages.getString("OverViewTab.InfoPowerDomainData"), //$NON-NLS-1$
	};
	
	// hyperlinks
	private static final String strLinkMemory = "Memory"; //$NON-NLS-1$
	/**
	 * These hrefs are written into the link markup by convertLink, and LinkSelectionListener
	 * compares the clicked href against them, so each value must stay distinct.
	 */
	private static final String strLinkMemory_Graphic = "MemoryGraphic"; //$NON-NLS-1$
	private static final String strLinkMemory_Table = "MemoryTable"; //$NON-NLS-1$
	private static final String strLinkPeripheral = "Peripheral"; //$NON-NLS-1$
	private static final String strLinkP_Table = "PeripheralTable"; //$NON-NLS-1$
	private static final String strlinkP_Graphic = "PeripheralGraphic"; //$NON-NLS-1$
	private static final String strLinkRegister = "Register"; //$NON-NLS-1$
	private static final String strLinkEnum = "Enumerations"; //$NON-NLS-1$
	private static final String strLinkToolsInfo = "Configurations"; //$NON-NLS-1$
	private static final String strLinkOutline = "Outline"; //$NON-NLS-1$
	
	/**
	 * Lays the page out as a scrolled form whose body is a two-column grid, with the editing
	 * fields on the left and statistics and links on the right.
	 */
	@Override
	protected Composite createContents(Composite parent) {

		// Must be created before createLeftContents, which appends the text fields to it.
		textList = new ArrayList<>();
		
		// parent container
		parent.setLayout(new FillLayout());
		// Kept in a field so the power-domain handlers can call reflow after the statistics text
		// changes size.
		form = toolkit.createScrolledForm(parent);
		Composite comp = form.getBody();
		comp.setBackground(colorWhite);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 30;
		gridLayout.numColumns = 2;
		comp.setLayout(gridLayout);
		
		createLeftContents(comp);
		createRightContents(comp);
		
		// resize
		form.setContent(comp);
		
		return comp;
	}
	
	/**
	 * Measures a string by summing the advance width of each character, drawn in the given font on
	 * a throwaway label in a throwaway shell; both the GC and the shell are disposed before
	 * returning.
	 */
	private int getStringWidth(String string, Font font) {
		int width = 0;

		Shell shell = new Shell();
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);

		GC gc = new GC(label);
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			width += gc.getAdvanceWidth(c);
		}
		gc.dispose();
		shell.dispose();
		return width;
	}
	
	/**
	 * Creates every left-column control first and only then attaches FormData to them, because a
	 * FormAttachment needs a reference to an existing sibling; the event listeners are added last.
	 */
	private void createLeftContents(Composite comp) {

		// left part
		compLeft = new Composite(comp,SWT.NONE);
		compLeft.setBackground(colorWhite);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		String str = "*"+Messages.getString("GUI.UniqueName")+":" +
				Messages.getString("OverviewTab.Endianess_Little")+
				Messages.getString("OverviewTab.Endianess_Big");
		
		// Width hint for the column: the width of the name label text plus both endianness button
		// texts, plus a fixed 112 pixels for spacing and the radio buttons.
		gridData.widthHint = getStringWidth(str, systemFont)+112;
		compLeft.setLayoutData(gridData);
		
		// adaptive label
		str = "*" +
				Messages.getString("GUI.UniqueName")+":";

		// Width of the longest label, "*" plus the unique-name text plus ":", plus 4 pixels. It
		// becomes labelName's width, and every value control attaches 30 pixels to the right of
		// labelName, so all values line up in one column.
		int wlen = getStringWidth(str, systemFont);
		
		wlen += 4;
		
		// general information
		final Section secGeneralInfo = toolkit.createSection(compLeft, ExpandableComposite.TITLE_BAR);
		secGeneralInfo.setText(Messages.getString("OverviewTab.GeneralInformation"));
		
		// name
		final Label labelName = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelName);
		String tooltipName = Tools.wrap(Messages.getString("TIP_Overview_Name")); //$NON-NLS-1$
		labelName.setText("*"+Messages.getString("GUI.UniqueName")+":");
		
		createToolTip(labelName,tooltipName);
		
		textName = new Text(compLeft,SWT.FLAT|SWT.BORDER);
		createToolTip(textName,tooltipName);
		textList.add(textName);
		
		// category
		final Label labelCategory = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelCategory);

		String tooltipCategory=Tools.wrap(Messages.getString("TIP_Overview_Category")); //$NON-NLS-1$
		labelCategory.setText(Messages.getString("OverviewTab.Category"));
		createToolTip(labelCategory,tooltipCategory);
		
		textCategory = new Text(compLeft,SWT.FLAT|SWT.BORDER);
		createToolTip(textCategory,tooltipCategory);
		textList.add(textCategory);
		
		// Inherits
		final Label labelInherits = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelInherits);
		labelInherits.setText(Messages.getString("OverviewTab.Inherits"));
		String tooltipInherits = Tools.wrap(Messages.getString("TIP_Overview_Inherits")); //$NON-NLS-1$
		createToolTip(labelInherits,tooltipInherits);
		
		// Read-only, so a parent board can only be picked from the list that updateInheritsID
		// builds, never typed in.
		comboInherits = new CCombo(compLeft,SWT.FLAT | SWT.BORDER | SWT.READ_ONLY );
		createToolTip(comboInherits,tooltipInherits);
		comboInherits.setToolTipText(Tools.wrap(Messages.getString("TIP_Overview_Inherits"))); //$NON-NLS-1$
		comboInherits.setBackground(colorWhite);

		// Endianess
		final Label labelEndianess = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelEndianess);
		String tooltipEndianess = Tools.wrap(Messages.getString("OverViewTab.Endianess")); //$NON-NLS-1$
		labelEndianess.setText(Messages.getString("OverviewTab.Endianess"));
		createToolTip(labelEndianess,tooltipEndianess);
		
		// Each radio pair sits in its own composite, so SWT treats the two buttons as one
		// exclusive group, separate from the other pairs.
		final Composite compEndia = new Composite(compLeft,SWT.NONE);
		compEndia.setBackground(colorWhite);
		
		btnEndianLittle = new Button(compEndia,SWT.RADIO | SWT.BOLD);
		btnEndianLittle.setText(Messages.getString("OverviewTab.Endianess_Little"));
		btnEndianLittle.setBackground(colorWhite);
		
		btnEndianBig = new Button(compEndia,SWT.RADIO | SWT.BOLD);
		btnEndianBig.setText(Messages.getString("OverviewTab.Endianess_Big"));
		btnEndianBig.setBackground(colorWhite);

		// trustzone
		final Label labelTrustzone = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelTrustzone);
		labelTrustzone.setText(Messages.getString("OverviewTab.TrustZone"));
		String tooltipTrustzone = Tools.wrap(Messages.getString("TIP_Overview_TrustZone")); //$NON-NLS-1$
		createToolTip(labelTrustzone, tooltipTrustzone);
		
		final Composite compTrust = new Composite(compLeft,SWT.NONE);
		compTrust.setBackground(colorWhite);
		
		btnTrustEnable = new Button(compTrust,SWT.RADIO | SWT.BOLD);
		btnTrustEnable.setText(Messages.getString("OverViewTab.TrustSupport"));
		btnTrustEnable.setBackground(colorWhite);
		String tooltipTrustEnable=Tools.wrap(Messages.getString("TIP_Overview_TrustZoneSupport")); //$NON-NLS-1$
		createToolTip(btnTrustEnable, tooltipTrustEnable);
		
		btnTrustDisable = new Button(compTrust,SWT.RADIO | SWT.BOLD);
		btnTrustDisable.setText(Messages.getString("OverViewTab.TrustUnsupport"));
		btnTrustDisable.setBackground(colorWhite);
		String tooltipTrustDisable = Tools.wrap(Messages.getString("TIP_Overview_TrustZoneUnsupport")); //$NON-NLS-1$
		createToolTip(btnTrustDisable, tooltipTrustDisable);
		
		// power domain
		final Label labelPowerDomain = new Label(compLeft,SWT.FLAT);
		setLabelColorFont(labelPowerDomain);
		labelPowerDomain.setText(Messages.getString("OverviewTab.PowerDomain"));
		String tooltipPowerDomain = Tools.wrap(Messages.getString("TIP_Overview_PowerDomain")); //$NON-NLS-1$
		createToolTip(labelPowerDomain, tooltipPowerDomain);
		
		final Composite compPower = new Composite(compLeft,SWT.NONE);
		compPower.setBackground(colorWhite);
		
		btnPowerEnable = new Button(compPower,SWT.RADIO | SWT.BOLD);
		btnPowerEnable.setText(Messages.getString("OverViewTab.PowerSupport"));
		btnPowerEnable.setBackground(colorWhite);
		
		String tooltipPowerEnable = Tools.wrap(Messages.getString("TIP_Overview_PowerDomainSupport")); //$NON-NLS-1$
		createToolTip(btnPowerEnable, tooltipPowerEnable);
		
		btnPowerDisable = new Button(compPower,SWT.RADIO | SWT.BOLD);
		btnPowerDisable.setText(Messages.getString("OverViewTab.PowerUnsupport"));
		btnPowerDisable.setBackground(colorWhite);
		String tooltipPowerDisable = Tools.wrap(Messages.getString("TIP_Overview_PowerDomainUnsupport")); //$NON-NLS-1$
		createToolTip(btnPowerDisable, tooltipPowerDisable);
		
		// description
		final Section secDes = toolkit.createSection(compLeft, ExpandableComposite.TITLE_BAR);
		secDes.setText(Messages.getString("OverviewTab.Description"));
		
		Label labelDes = new Label(compLeft, SWT.WRAP);
		labelDes.setBackground(colorWhite);
		labelDes.setText(Messages.getString("OverviewTab.TextDescription"));
		
		// Multi-line and wrapping; its key listener uses Enter to move focus on instead of
		// inserting a line break.
		textDesc = new Text (compLeft, SWT.FLAT|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
		textDesc.setSize(180, 45);
		textList.add(textDesc);

		// datasheet
		final Section secDatasheet = toolkit.createSection(compLeft, ExpandableComposite.TITLE_BAR);
		secDatasheet.setText(Messages.getString("OverviewTab.DataSheet"));

		Label labelDatasheet = new Label(compLeft, SWT.WRAP);
		labelDatasheet.setBackground(colorWhite);
		labelDatasheet.setText(Messages.getString("OverviewTab.DatasheetDescription"));

		textDatasheet = new Text (compLeft, SWT.FLAT|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
		textDatasheet.setSize(180, 45);
		textList.add(textDatasheet);

		// include file list
		final Section secIncludes = toolkit.createSection(compLeft, ExpandableComposite.TITLE_BAR | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		secIncludes.setText(Messages.getString("OverviewTab.Includes"));
		
		final Composite compInclude = toolkit.createComposite(secIncludes);
		secIncludes.setClient(compInclude);
        compInclude.setLayout(new FormLayout());

        final Label labelInclude = new Label(secIncludes, SWT.FLAT | SWT.WRAP);
        labelInclude.setText(Messages.getString("OverviewTab.TextInclude"));
        labelInclude.setBackground(colorWhite);
        secIncludes.setDescriptionControl(labelInclude);
		
		// Shows only file names; the full path is shown as the tooltip once a row is selected.
		listIncludes = new List( compInclude, SWT.FLAT | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );

		final Button btnAdd = new Button(compInclude,SWT.FLAT);
		btnAdd.setText(Messages.getString("OverviewTab.Add"));
		
		btnIncRemove = new Button(compInclude,SWT.FLAT);
		btnIncRemove.setText(Messages.getString("OverviewTab.Remove"));
		// Disabled until a row of listIncludes is selected.
		btnIncRemove.setEnabled(false);
		
		// imported peripherals
		final Section secImportPeripheral = toolkit.createSection(compLeft, ExpandableComposite.TITLE_BAR | ExpandableComposite.COMPACT | ExpandableComposite.TWISTIE);
		secImportPeripheral.setText(Messages.getString("OverviewTab.ImportPeripheral"));
		
		final Composite compPer = toolkit.createComposite(secImportPeripheral);
		secImportPeripheral.setClient(compPer);
        compPer.setLayout(new FormLayout());

        final Label labelImportPeriphral = new Label(secImportPeripheral, SWT.FLAT | SWT.WRAP);
        labelImportPeriphral.setText(Messages.getString("OverviewTab.TextImportPeripheral"));
        labelImportPeriphral.setBackground(colorWhite);
        secImportPeripheral.setDescriptionControl(labelImportPeriphral);
		
        // Full-row selection so a click anywhere in a row selects the whole library entry that
        // Edit and Remove act on.
        table = new Table(compPer, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
		TableColumn colUniqueId = new TableColumn(table, SWT.LEFT);
		colUniqueId.setText(Messages.getString("OverviewTab.CUniqueId"));
		colUniqueId.setWidth(60);
		colUniqueId.setResizable(true);
		
		TableColumn colName = new TableColumn(table, SWT.LEFT);
		colName.setText(Messages.getString("OverviewTab.CPeripheralName"));
		colName.setWidth(60);
		colName.setResizable(true);
		
		TableColumn colAddr = new TableColumn(table, SWT.LEFT);
		colAddr.setText(Messages.getString("OverviewTab.CAddress"));
		colAddr.setWidth(60);
		colAddr.setResizable(true);
		
		TableColumn colLib = new TableColumn(table, SWT.LEFT);
		colLib.setText(Messages.getString("OverviewTab.CPeripheral"));
		colLib.setWidth(60);
		colLib.setResizable(true);
		
		Button btnPerAdd = new Button(compPer,SWT.FLAT);
		btnPerAdd.setText(Messages.getString("OverviewTab.Add"));
		
		btnPerEdit = new Button(compPer,SWT.FLAT);
		btnPerEdit.setText(Messages.getString("OverviewTab.Edit"));
		// Edit and Remove stay disabled until a table row is selected; the table's selection
		// listener and updateImportPerLib enable them.
		btnPerEdit.setEnabled(false);
		
		btnPerRemove = new Button(compPer,SWT.FLAT);
		btnPerRemove.setText(Messages.getString("OverviewTab.Remove"));
		btnPerRemove.setEnabled(false);
		
		// Layouts are set only now, after all child controls exist, so the FormData below can
		// refer to them.
		compLeft.setLayout(new FormLayout());
		compTrust.setLayout(new FormLayout());
		compPower.setLayout(new FormLayout());
		compEndia.setLayout(new FormLayout());
		
		// general information
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 4);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		secGeneralInfo.setLayoutData(fd);
		
		// name
		fd = new FormData();
		fd.top = new FormAttachment(secGeneralInfo, 4);
		fd.left = new FormAttachment(0, 10);
		// Fixes the label column to the measured width wlen, so every value control to its right
		// starts at the same x position.
		fd.width = wlen;
		labelName.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(secGeneralInfo, 4);
		// Every value control attaches to labelName, not to its own label, so all values share one
		// left edge even when a label text is shorter.
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(98, 0);
		textName.setLayoutData(fd);
		
		// category 
		fd = new FormData();
		fd.top = new FormAttachment(textName, 5);
		fd.left = new FormAttachment(0, 10);
		labelCategory.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(textName, 5);
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(98, 0);
		textCategory.setLayoutData(fd);

		// inherits
		fd = new FormData();
		fd.top = new FormAttachment(textCategory, 5);
		fd.left = new FormAttachment(0, 10);
		labelInherits.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(textCategory, 5);
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(98, 0);
		comboInherits.setLayoutData(fd);
		
		// Endianess
		fd = new FormData();
		// Attached to the label rather than the combo, and with a larger gap of 15, so the radio
		// rows get room below the combo.
		fd.top = new FormAttachment(labelInherits, 15);
		fd.left = new FormAttachment(0, 10);
		labelEndianess.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(labelInherits, 15);
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(100, 0);
		compEndia.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		btnEndianLittle.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		// The second radio of each pair starts 10 pixels past 45% of the row, which lines up the
		// right-hand buttons of the endianness, TrustZone and power rows.
		fd.left = new FormAttachment(45, 10);
		btnEndianBig.setLayoutData(fd);
		
		// Trustzone
		fd = new FormData();
		fd.top = new FormAttachment(labelEndianess, 9);
		fd.left = new FormAttachment(0, 10);
		labelTrustzone.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(labelEndianess, 9);
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(100, 0);
		compTrust.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		btnTrustEnable.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(45, 10);
		btnTrustDisable.setLayoutData(fd);

		// power domain
		fd = new FormData();
		fd.top = new FormAttachment(labelTrustzone, 9);
		fd.left = new FormAttachment(0, 10);
		labelPowerDomain.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(labelTrustzone, 9);
		fd.left = new FormAttachment(labelName, 30);
		fd.right = new FormAttachment(100, 0);
		compPower.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		btnPowerEnable.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(45, 10);
		btnPowerDisable.setLayoutData(fd);
		
		// description
		fd = new FormData();
		fd.top = new FormAttachment(labelPowerDomain, 15);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		secDes.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(secDes, 2);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, 0);
		labelDes.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDes, 10);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(98, 0);
		fd.height = 54;
		textDesc.setLayoutData(fd);
		
		// datasheet
		fd = new FormData();
		fd.top = new FormAttachment(textDesc, 15);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		secDatasheet.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(secDatasheet, 2);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, 0);
		labelDatasheet.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelDatasheet, 10);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(98, 0);
		fd.height = 54;
		textDatasheet.setLayoutData(fd);
		
		// include file
		fd = new FormData();
		// The include section is placed below the imported peripherals section, so on screen it
		// comes after it even though it is created first.
		fd.top = new FormAttachment(secImportPeripheral, 15);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		secIncludes.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(secIncludes, 2);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(98, 0);
		labelInclude.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelInclude, 10);
		// Buttons are pinned 10 pixels from the right edge at a fixed width of 60; the list's
		// right edge attaches to the Add button, so the list takes the remaining width.
		fd.right = new FormAttachment(100, -10);
		fd.width = 60;
		btnAdd.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(btnAdd, 5);
		fd.right = new FormAttachment(100, -10);
		fd.width = 60;
		btnIncRemove.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(labelInclude, 10);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(btnAdd, -10);
		fd.height = 67;
		listIncludes.setLayoutData(fd);
		
		//peripheral
		fd = new FormData();
		// The imported peripherals section follows the datasheet text and sits above the include
		// section.
		fd.top = new FormAttachment(textDatasheet, 15);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		secImportPeripheral.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(secImportPeripheral, 2);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(98, 0);
		labelImportPeriphral.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(labelImportPeriphral, 10);
		fd.right = new FormAttachment(100, -10);
		fd.width = 60;
		btnPerAdd.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(btnPerAdd, 5);
		fd.right = new FormAttachment(100, -10);
		fd.width = 60;
		btnPerEdit.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(btnPerEdit, 5);
		fd.right = new FormAttachment(100, -10);
		fd.width = 60;
		btnPerRemove.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(labelImportPeriphral, 10);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(btnPerAdd, -10);
		fd.height = 67;
		table.setLayoutData(fd);

		// combo input
		comboInherits.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
				// Combo index 0 is the empty entry and maps to no parent (null); index i above 0
				// maps to inheritList.get(i - 1). For example, with combo entries "", "B", "C",
				// picking index 2 selects board C.
				int idx = comboInherits.getSelectionIndex();
				BoardData inheritsBd = currentBoard.getInheritsBoard();
				
				BoardData board = null;
				if (idx > 0 && idx <= inheritList.size()) {
					board = inheritList.get(idx-1);
				} 
				
				// Only writes when the choice differs from the stored parent, so reselecting the
				// current entry does nothing.
				if (inheritsBd != board) {
					try {
						currentBoard.setInheritsBoard(board);
					} catch (Exception e1) {
						Log.error(e1.getLocalizedMessage(), e1);
						reportTempError(e1.getLocalizedMessage());
						updateInheritsID(currentBoard);
					}
				}
		}
		});
		
		// refresh the combo entries on focus
		comboInherits.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Rebuilds the entries each time the combo gets focus, so names and inheritance
				// changes made on other pages appear in the list.
				updateInheritsID(currentBoard);
			}
		});
		
		// SWT sends selection events to both radios of a pair when the choice changes. Each
		// listener writes the same value for the same end state, so the order in which the two
		// events arrive does not matter.
		btnEndianBig.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
					if (btnEndianBig.getSelection()) {
						  // Big endian is stored as the first Endianess constant; little endian is
						  // stored as DefauleEndianess, which updateInfo also uses to decide which
						  // radio to check.
						  currentBoard.setEndianess(IGUIConstants.Endianess[0]);
					} else {
						currentBoard.setEndianess(IGUIConstants.DefauleEndianess);
					}
			}
		});

		btnEndianLittle.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
					if (btnEndianLittle.getSelection()) {
						currentBoard.setEndianess(IGUIConstants.DefauleEndianess);
					} else {
						currentBoard.setEndianess(IGUIConstants.Endianess[0]);
					}
			}
		});
		
		// category
		textCategory.addModifyListener(new ModifyListener(){
		@Override
		public void modifyText(ModifyEvent e) {
			// Writes to the board only for user edits; while updateInfo fills the field,
			// validModify is false and the model is left as it is.
			if (validModify) {
				currentBoard.setCategory(textCategory.getText());
			} 
			// Runs even while updateInfo fills the field, so the message area follows every
			// category change.
			reportError();
		}
		});
		
		textCategory.addKeyListener(new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Pressing Ctrl enables the clipboard actions, so shortcuts work in this field without
			// waiting for validateMenuActions.
			if (e.keyCode == SWT.CTRL) {
				setTextActionEnabled(true);
			}
			// Enter moves on to the next field instead of being typed; doit = false stops the key
			// reaching the text.
			if (e.character == SWT.CR) {
				e.doit = false;
				comboInherits.setFocus();
			}
		}
		});
		
		// name
		textName.addModifyListener(new ModifyListener(){
		@Override
		public void modifyText(ModifyEvent e) {
			String s = textName.getText();
			// Writes the new name and recomputes messages only for user edits, since the name can
			// affect which board errors are reported.
			if (validModify) {
				currentBoard.setName(s);
				reportError();
			} 
		}
		});
		
		textName.addKeyListener(new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.CTRL) {
				setTextActionEnabled(true);
			} 
			
			if (e.character == SWT.CR) { 
				e.doit = false;
				// Enter moves focus to the category field and selects its text, so typing replaces
				// it.
				textCategory.setFocus();
				textCategory.selectAll();
			} 
		}
		});
		
		// description
		textDesc.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e) {
			if (validModify) {
				// The description belongs to the active board; the datasheet below is stored on
				// targetBoard instead.
				currentBoard.setDescription(textDesc.getText());
			}
		}}
		);
		
		textDesc.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.CTRL) {
				setTextActionEnabled(true);
			}
			
			if (e.character == SWT.CR) {
				e.doit = false;
				textDatasheet.setFocus();
			}
		}}
		);
		
		// datasheet
		textDatasheet.addModifyListener(new ModifyListener(){
		public void modifyText(ModifyEvent e) {
			if (validModify) {
				// The datasheet is saved on targetBoard, not on the active board, so switching
				// boards leaves it unchanged.
				targetBoard.setDatasheet(textDatasheet.getText());
			} 
		}}
		);
		
		textDatasheet.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.CTRL) {
				setTextActionEnabled(true);
			} 
			
			if (e.character == SWT.CR) { 
				e.doit = false;
				listIncludes.setFocus();
			}
		}}
		);
		
		// trustzone
		btnTrustEnable.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
					// TrustZone support is stored as the first TrustZone constant; no support is
					// stored as DefauleTrustZone, the value updateInfo compares against.
					if (btnTrustEnable.getSelection()) {
						  currentBoard.setTrustZone(IGUIConstants.TrustZone[0]);
					} else {
						currentBoard.setTrustZone(IGUIConstants.DefauleTrustZone);
					}
			}
		});

		btnTrustDisable.addSelectionListener(new SelectionAdapter(){
			@Override 
			public void widgetSelected(SelectionEvent e) {
					if (btnTrustDisable.getSelection()) { 
						currentBoard.setTrustZone(IGUIConstants.DefauleTrustZone);
					} else { 
						currentBoard.setTrustZone(IGUIConstants.TrustZone[0]);
					} 
			} 
		});

		// power domain
		btnPowerEnable.addSelectionListener(new SelectionAdapter(){
			@Override 
			public void widgetSelected(SelectionEvent e) { 
					// Besides storing the flag, the power handlers redraw the configuration,
					// memory and peripheral statistics, because getRefPowerDomain and
					// updateConfigurationInfo show power-domain data only while support is on.
					if (btnPowerEnable.getSelection()) { 
						  currentBoard.setPowerDomainSupport(IGUIConstants.PowerDomain[0]);
					} else { 
						currentBoard.setPowerDomainSupport(IGUIConstants.DefaulePowerDomain);
					} 
					
					// statistic
					updateConfigurationInfo(stConfig, currentBoard);
					updateStatisticInfo(stMemory, strMemoryInfo, strMemoryInfo1, currentBoard.getMemory());
					updateStatisticInfo(stPeripheral, strPeripheralInfo, strPeripheralInfo1, currentBoard.getPeripherals());
					
					// The statistics texts may change their number of lines, so the right column
					// is laid out again and the scrolled form reflowed to update the scroll bars.
					compRight.layout();
					
					form.reflow(true);
			} 
		});

		btnPowerDisable.addSelectionListener(new SelectionAdapter(){ 
			@Override 
			public void widgetSelected(SelectionEvent e) { 
					if (btnPowerDisable.getSelection()) { 
						currentBoard.setPowerDomainSupport(IGUIConstants.DefaulePowerDomain);
					} else { 
						currentBoard.setPowerDomainSupport(IGUIConstants.PowerDomain[0]);
					} 
					// statistic
					updateConfigurationInfo(stConfig, currentBoard);
					updateStatisticInfo(stMemory, strMemoryInfo, strMemoryInfo1, currentBoard.getMemory());
					updateStatisticInfo(stPeripheral, strPeripheralInfo, strPeripheralInfo1, currentBoard.getPeripherals());
					
					compRight.layout();
					
					form.reflow(true);
			} 
		});
		
		// list 
		listIncludes.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
					// A row index within includeFiles shows that file's full path as the tooltip;
					// an index outside it clears the tooltip.
					int idx = listIncludes.getSelectionIndex();
					
					if(idx < 0) {
						return;
					} else if(idx < includeFiles.size()) {
						listIncludes.setToolTipText(includeFiles.get(idx).getPath());
					} else {
						listIncludes.setToolTipText(null);
					}
					
					btnIncRemove.setEnabled(listIncludes.getSelectionIndex() != -1);
			}
		});

		// add include file
		btnAdd.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The file dialog starts in the folder that holds the board XML file.
				String fstr = boardXmlFile.getParent();
				File initialFile = new File(fstr);
				
				
				// open the file dialog
				FileSelectDialog dlg = new FileSelectDialog(btnAdd.getShell(),initialFile, TargetType.Device);
				dlg.open();
				
				File file = dlg.getSelectFile();
				
				if (null == file) {
					return;
				}
				
				// check if the file is already added
				File[] files = targetBoard.getIncludeFiles();
				for (int j=0; j<files.length; j++) {
					if (files[j].equals(file)) {
						// just change the select to here
						updateIncludeList();
						listIncludes.select(includeFiles.indexOf(files[j]));
						listIncludes.setToolTipText(files[j].getPath());
						return;
					}
				}
				
				// try to add (may be a loop)
				try {
					// The model can reject the file, for example when including it would make a
					// loop; the loop message then shows for three seconds before reportError
					// restores the normal message.
					targetBoard.addIncludeFile(file);
					reportError();
				} catch (Exception e1) {
					reportTempError(Messages.getString("OverViewTab.IncludeFileLoops")); //$NON-NLS-1$
				}
				
				// update include file list
				updateIncludeList();
				// Refreshes the list and the inheritance combo in both cases, since the combo is
				// rebuilt from targetBoard.getAllBoards.
				updateInheritsID(currentBoard);
			}
		});

		// remove include file
		btnIncRemove.addSelectionListener(new SelectionAdapter(){
			@Override 
			public void widgetSelected(SelectionEvent e) { 
					// check if there is selection
					int idx = listIncludes.getSelectionIndex();
					
					if (idx < 0) {
						return;
					}
					
					// Because includeFiles and listIncludes share one sorted order, the selected
					// row index names the file to drop from the model.
					File file = includeFiles.remove(idx);
					
					// remove from the target
					targetBoard.removeIncludeFile(file);
					
					File[] files = targetBoard.getIncludeFiles();
					if (files.length > 0) {
						listIncludes.select(0);
						listIncludes.setToolTipText(files[0].getPath());
					} else {
						listIncludes.setToolTipText(null);
					}
					
					reportError();
					updateIncludeList();
					updateInheritsID(currentBoard);
			} 
		});
		
		// add click listener on the left to text
		compLeft.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent e) { 
				textName.setFocus();
			} 
		}); 

		// share the table width equally between the columns
		table.addControlListener(new ControlAdapter() {
			// Guards against re-entry: setting the column widths can raise another resize event,
			// which is ignored while this flag is false.
			private boolean valid = true;
			@Override
			public void controlResized(ControlEvent e) {
				if(!valid) return;
				valid = false;
				Rectangle r = table.getClientArea();
				int width = r.width;
				// Splits the client width evenly over the four columns, dropping the remainder;
				// for example, a width of 403 gives each column 100 pixels and leaves 3 unused.
				int w = width/4;
				colUniqueId.setWidth(w);
				colName.setWidth(w);
				colAddr.setWidth(w);
				colLib.setWidth(w);
				valid = true;
			}
		});
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Edit and Remove are usable only while a row is selected.
				btnPerEdit.setEnabled(table.getSelectionCount() > 0);
				btnPerRemove.setEnabled(table.getSelectionCount() > 0);
			}
		});

		btnPerAdd.addSelectionListener(new SelectionAdapter(){ 
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the table and a false flag for add; afterwards the table is
				// rebuilt from the model whatever the dialog did, with no row selected.
				ImportPeripheralDialog dialog = new ImportPeripheralDialog(compPer.getShell(), 
						boardXmlFile.getParent(), table, false,sourceFile);
				dialog.open();
				
				updateImportPerLib(-1);
			}
		});
		
		btnPerRemove.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Nothing to remove when no row is selected.
				if(table.getSelectionIndices().length==0) return;

				// The library is removed through the active board of the TargetBoard that
				// DataFactory returns for the editor's file, using the id found at the selected
				// row of currentBoard's library list.
				TargetBoard target = DataFactory.createTargetBoard(sourceFile);

				BoardData curentBoard = target.getActiveBoard();
				
				int i = table.getSelectionIndex();
				// Row i maps to libs[i] because updateImportPerLib fills the table in
				// getAllLibrary order.
				PeripheralLib[] libs = (PeripheralLib[]) currentBoard.getAllLibrary(TargetDataType.PeripheralLib);
				curentBoard.removeLibraryData(TargetDataType.PeripheralLib, libs[i].getId());				
				
				int index = -1;
				
				// Chooses the row to select after removal: the first row if the first was removed,
				// else the row that moved into the removed position, else the new last row. With
				// five rows, removing row 2 selects row 2 and removing row 4 selects row 3; when
				// no rows remain the index stays -1.
				int[] indexs = table.getSelectionIndices();
				int delIndex = indexs[0];
				table.remove(indexs[0]);
				
				int count = table.getItemCount();
				if(count>0) {

					if (delIndex ==0) {
						index = 0;
					} else if (delIndex <= count-1) {
						index = delIndex;
					} else {
						index = count-1;
					}
				}
				
				// Messages are recomputed before the table is rebuilt with the chosen selection.
				reportError();

				// update
				updateImportPerLib(index);
			}
		});
		
		btnPerEdit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) { 
				// Same dialog as Add, with the flag set to true for editing the selected row; the
				// table is rebuilt afterwards and messages are recomputed.
				ImportPeripheralDialog dialog = new ImportPeripheralDialog(compPer.getShell(), 
						boardXmlFile.getParent(), table, true,sourceFile);
				dialog.open();

				reportError();
				
				updateImportPerLib(-1);
			} 
		});
	}

	private void createToolTip(Control c,String text) {		
		// Uses a JFace tooltip shown 10 pixels right of and below the pointer, which can hold the
		// wrapped multi-line text from Tools.wrap.
		DefaultToolTip toolTip = new DefaultToolTip(c);			
		toolTip.setShift(new Point(10,10));
	    toolTip.setText(text);		
	}
	
	private void reportTempError(String errMsg) {
		// Shows the message now and, after 3000 ms on the UI thread, calls reportError, which
		// replaces it with the board's current error or warning state.
		setErrorMessage(errMsg);
		
		// 3 secs
		compLeft.getDisplay().timerExec(3000, new Runnable() {
			@Override
			public void run() {
				reportError();
			}
		});
	}
	
	/**
	 * Create the contents of the right part of the tab page.
	 * 
	 * @param comp the parent
	 */
	private void createRightContents(Composite comp) {

		// right part
		compRight = new Composite(comp, SWT.NONE);
		// Right column with a 400 pixel width hint. Each section has a title bar, a link line and,
		// except Outline, a read-only StyledText with statistics.
		compRight.setBackground(colorWhite);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 400;
		compRight.setLayoutData(gridData);
		
		// memory block
		final Section secMemory = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secMemory.setText(Messages.getString("OverviewTab.MemoryBlocks"));
		
		// One listener serves all six links; it tells them apart by the href of the clicked
		// anchor.
		LinkSelectionListener linkListener = new LinkSelectionListener();
		
		Link linkMemory = new Link(compRight,SWT.NONE);
		String strMemory = Messages.getString("OverViewTab.DetailMemory"); //$NON-NLS-1$
		// Turns the localized message's anchors into anchors whose hrefs are these names, in the
		// order the anchors appear in the message.
		strMemory = convertLink(strMemory, new String[] {strLinkMemory, strLinkMemory_Graphic, strLinkMemory_Table});
		linkMemory.setText(strMemory);
		linkMemory.setBackground(colorWhite);
		
		stMemory = new StyledText(compRight, SWT.WRAP);	
		// Disabled so the statistics text cannot be edited or focused; updateStatisticInfo and
		// updateConfigurationInfo set its contents.
		stMemory.setEnabled(false);
		
		// Peripherals
		final Section secPeri = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secPeri.setText(Messages.getString("OverviewTab.Peripherals"));
		
		Link linkPeripheral = new Link(compRight,SWT.NONE);
		
		String strPeri = Messages.getString("OverViewTab.DetailPeripheral"); //$NON-NLS-1$
		strPeri = convertLink(strPeri, new String[] {strLinkPeripheral, strlinkP_Graphic, strLinkP_Table});
		linkPeripheral.setText(strPeri);
		linkPeripheral.setBackground(colorWhite);
		
		stPeripheral = new StyledText(compRight, SWT.WRAP);	
		stPeripheral.setEnabled(false);
		
		// Register and Bit Fields
		final Section secRegister = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secRegister.setText(Messages.getString("OverviewTab.RegisAndBit"));
		
		Link linkRegister = new Link(compRight,SWT.NONE);
		String strRegis = Messages.getString("OverViewTab.DetailRegister"); //$NON-NLS-1$
		strRegis = convertLink(strRegis, new String[] {strLinkRegister});
		linkRegister.setText(strRegis);
		linkRegister.setBackground(colorWhite);
		
		stRegister = new StyledText(compRight, SWT.WRAP);	
		stRegister.setEnabled(false);
		
		// Enumerations
		final Section secEnum = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secEnum.setText(Messages.getString("OverviewTab.Enumerations"));
	
		Link linkEnum = new Link(compRight,SWT.NONE);
		String strEnum = Messages.getString("OverViewTab.DetailEnumeration"); //$NON-NLS-1$
		strEnum = convertLink(strEnum, new String[] {strLinkEnum});
		linkEnum.setText(strEnum); 
		linkEnum.setBackground(colorWhite);

		stEnum = new StyledText(compRight, SWT.WRAP);	
		stEnum.setEnabled(false);

		// Tools Configuration Information
		final Section secToolsInfo = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secToolsInfo.setText(Messages.getString("OverviewTab.ToolsInfo"));
		
		Link linkToolsInfo = new Link(compRight,SWT.NONE);
		String strToolsInfo = Messages.getString("OverViewTab.DetailToolsInfo"); //$NON-NLS-1$
		strToolsInfo = convertLink(strToolsInfo, new String[] {strLinkToolsInfo});
		linkToolsInfo.setText(strToolsInfo);
		linkToolsInfo.setBackground(colorWhite);
		
		stConfig = new StyledText(compRight, SWT.WRAP);	
		stConfig.setEnabled(false);
		
		// Outline
		final Section secOutline = toolkit.createSection(compRight,ExpandableComposite.TITLE_BAR);
		secOutline.setText(Messages.getString("OverViewTab.Outline"));

		Link linkOutline = new Link(compRight,SWT.NONE);
		String strOutline= Messages.getString("OverViewTab.DetailOutline"); //$NON-NLS-1$
		strOutline = convertLink(strOutline, new String[] {strLinkOutline});
		linkOutline.setText(strOutline); 
		linkOutline.setBackground(colorWhite);

		compRight.setLayout(new FormLayout());
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 4);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secMemory.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(secMemory, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkMemory.setLayoutData(formData);
		
		// indent separates a statistics block from the next section title; indent2 separates a
		// link line from the statistics below it.
		int indent = 18;
		int indent2 = 8;
		
        // statistics
        formData = new FormData();
        formData.top = new FormAttachment(linkMemory, indent2);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(98, 0);
        stMemory.setLayoutData(formData);
        
        // Peripherals
		formData = new FormData();
		formData.top = new FormAttachment(stMemory, indent);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secPeri.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(secPeri, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkPeripheral.setLayoutData(formData);
        
        // statistics
        formData = new FormData();
        formData.top = new FormAttachment(linkPeripheral, indent2);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(98, 0);
        stPeripheral.setLayoutData(formData);
                
		// Register and Bit Fields
		formData = new FormData();
		formData.top = new FormAttachment(stPeripheral, indent);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secRegister.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(secRegister, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkRegister.setLayoutData(formData);
       
        // statistics
        formData = new FormData();
        formData.top = new FormAttachment(linkRegister, indent2);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(98, 0);
        stRegister.setLayoutData(formData);
		
		// Enumerations
		formData = new FormData();
		formData.top = new FormAttachment(stRegister, indent);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secEnum.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(secEnum, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkEnum.setLayoutData(formData);
		
        // statistics
        formData = new FormData();
        formData.top = new FormAttachment(linkEnum, indent2);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(98, 0);
        stEnum.setLayoutData(formData);
		
		// Tools Configuration Information
		formData = new FormData();
		formData.top = new FormAttachment(stEnum, indent);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secToolsInfo.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(secToolsInfo, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkToolsInfo.setLayoutData(formData);
       
        // statistics
        formData = new FormData();
        formData.top = new FormAttachment(linkToolsInfo, indent2);
        formData.left = new FormAttachment(0, 10);
        formData.right = new FormAttachment(98, 0);
        stConfig.setLayoutData(formData);
        
		// Outline
		formData = new FormData();
		formData.top = new FormAttachment(stConfig, indent);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		secOutline.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(secOutline, 2);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(98, 0);
		linkOutline.setLayoutData(formData);
       
		// Every link shares the listener, so adding a link needs a new href constant and a
		// matching branch in jumpLink.
		linkMemory.addSelectionListener(linkListener);
		linkPeripheral.addSelectionListener(linkListener);
		linkRegister.addSelectionListener(linkListener);
		linkEnum.addSelectionListener(linkListener);
		linkToolsInfo.addSelectionListener(linkListener);
		linkOutline.addSelectionListener(linkListener);
        
        // Clicking empty space in either column moves focus to the name field.
        compRight.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                textName.setFocus();
            }
        }); 
	} 
	
	// turns each "<a>" of the message into a link tag with the matching href
	private String convertLink(String src, String[] hrefs) {

		// Splits the message on an opening anchor in lower or upper case. For "See <a>memory</a>
		// page" and hrefs {"Memory"} the pieces are "See " and "memory</a> page", and the result
		// is "See <a href=\"Memory\">memory</a> page".
		String[] ss = src.split("<a>|<A>");
		
		StringBuilder sb = new StringBuilder();

		// Each piece except the last is followed by an anchor with the next href, so the message
		// should hold one anchor per href.
		for (int i=0; i<ss.length && i<hrefs.length; i++) {
			sb.append(ss[i] + "<a href=\"" +hrefs[i] + "\">");
		}

		// The text after the last anchor is appended once more at the end.
		sb.append(ss[ss.length-1]);

		return sb.toString().trim();
	}

	@Override
	public void setJumpListener(IJumpListener listener) {
		this.jumpListener = listener;
		super.setJumpListener(listener); 
	}
	
	/**
	 * Rebuilds includeFiles from targetBoard's include files, sorts it by the File natural order
	 * (path comparison) and refills listIncludes with file names only; removeAll also clears the
	 * list selection.
	 */
	private void updateIncludeList() {
		File[] files = targetBoard.getIncludeFiles();
		
		if (null == includeFiles) {
			includeFiles = new ArrayList<>();
		} else {
			includeFiles.clear();
		}
		
		// The model array is copied into the list field so it can be sorted without touching the
		// model.
		for (File file : files) {
			includeFiles.add(file);
		}
		
		// sort
		Collections.sort(includeFiles);
		
		// update list
		listIncludes.removeAll();
		// The remove button ends up enabled only if a row is still selected, which after removeAll
		// above is never the case until the user picks a row.
		for (File file : includeFiles) {
			listIncludes.add(file.getName());
		}
		
		// check the remove button
		btnIncRemove.setEnabled(listIncludes.getItemCount() > 0 && -1 != listIncludes.getSelectionIndex());
	}

	/**
	 * Clears the table and adds one row per PeripheralLib of currentBoard with its id, name, base
	 * address and library file name; an index of 0 or more selects that row, and -1 leaves no
	 * selection.
	 */
	private void updateImportPerLib(int index) {
		PeripheralLib[] libs = (PeripheralLib[]) currentBoard.getAllLibrary(TargetDataType.PeripheralLib);
		String uniqueId;
		String name;
		String address;
		String fileName;
		table.removeAll();
		for (PeripheralLib lib : libs) {
			fileName = lib.getLibrary().getName();
			uniqueId = lib.getId();
			name = lib.getName();
			address = lib.getBaseAddress();
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] {uniqueId,name,address,fileName});
		}
		
		if(index>=0) {
			table.setSelection(index);
		}
		
		// Edit and Remove follow the resulting selection, so they are disabled after a rebuild
		// with index -1.
		btnPerEdit.setEnabled(table.getItemCount()>0 && table.getSelectionCount()>0);
		btnPerRemove.setEnabled(table.getItemCount()>0 && table.getSelectionCount()>0);
	}
	
	/**
	 * We have updated, so pass up any warnings or errors to the user
	 */
	private void reportError() {
		// if the board has an error or more, report the first one
		if (currentBoard.hasError()) {
			// Only the first board error is shown, even when there are several.
			ErrorType[] errs = currentBoard.getErrors();
			setErrorMessage ( ErrorMessages.getErrorMsg(errs[0]));
			return;
		}
		// Target-level errors are checked only when the board has none; with neither, the warning
		// text is shown, and it is null when there are no warnings.
		String err = targetBoard.getError();
		if (err == null) {
			String warning = getWarning();
			setWarningMessage(warning);
		} else {
			setErrorMessage(err);
		}
	}
	
	/**
	 * Joins the limit warnings for memory, peripherals and enumerations into one sentence. With
	 * memory and enumeration warnings the text is the "can only have" text, the memory limit, ",
	 * ", the enumeration limit and a final "."; with no warnings the result is null.
	 */
	private String getWarning() {
		StringBuffer sb = new StringBuffer();
		buildWarning(sb, TargetDataType.Memory);
		buildWarning(sb, TargetDataType.Peripheral);
		buildWarning(sb, TargetDataType.Enum);
		String warning = sb.toString();
		// A period is added only when the text contains a comma, as it does when two or more
		// warnings were joined.
		if(warning.contains(",")) { //$NON-NLS-1$
			warning = warning+"."; //$NON-NLS-1$
		}
		return warning.isEmpty() ? null : warning;
	}
	
	/**
	 * Maps the three data types that have limits to their warning text; any other type gives null.
	 */
	private String getMessage(TargetDataType dataType) {
		switch(dataType) {
			case Enum:
				return Messages.getString("WarningMessages.Limit_Enumeration");
			case Peripheral:
				return Messages.getString("WarningMessages.Limit_Peripheral");
			case Memory:
				return Messages.getString("WarningMessages.Limit_Memory");
			default:
				break;
		}
		
		return null;
	}
	
	/**
	 * The first warning added starts with the shared "can only have" text; each later one is
	 * joined with ", ".
	 */
	private void buildWarning(StringBuffer sb, TargetDataType dataType) {
		if (currentBoard.hasWarning(dataType)) {
			String warning = getMessage(dataType);
			if(sb.length() == 0) {
				sb.append(Messages.getString("WarningMessages.Can_Only_Have")); //$NON-NLS-1$
			} else {
				sb.append(", ");
			}
			sb.append(warning);
		}
	}

	@Override
	protected void initFontColor( Composite parent ) {
		// Sets the colors and font used by the rest of the page; colorLabel may be null, in which
		// case labels keep their default foreground.
		Display display = parent.getDisplay();
		colorLabel = Images.getColor(Images.ColorType.colorLabel);
		colorWhite = display.getSystemColor(SWT.COLOR_WHITE);
		// colorRed holds the system dark magenta; it highlights the numbers in the statistics
		// texts.
		colorRed = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);	
		systemFont = display.getSystemFont();
	}
	
	/**
	 * Sets the label colors only; the font is left unchanged.
	 */
	private void setLabelColorFont(Label label) {
		label.setBackground(colorWhite);
		
		if (null != colorLabel) {
			label.setForeground(colorLabel);
		}
	}

	@Override
	protected String getTitle() {
		return Messages.getString("OverViewTab.Title"); //$NON-NLS-1$
	}

	@Override
	protected String getHelpContextID() {
		return "com.belbelio.targetconfigurationeditor.docs.help_overview";
	}
	
	/**
	 * Turns a null model value into an empty string, since Text.setText does not take null.
	 */
	private String getString(String s) {
		return s == null ?"" : s;
	}
	
	/**
	 * On a board switch the fields, the inheritance combo and the message area are refreshed, in
	 * that order.
	 */
	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		updateInfo(newBoard);
		updateInheritsID(newBoard);
		reportError();
	}
	
	@Override
	public void setFocus() {
		
		// Refreshes every field from the model whenever the page gets focus, so edits made on
		// other pages show up here.
		updateInfo(currentBoard);
		
		// Undo and redo stay disabled on this page; the executor's undo and redo do nothing.
		redoAction.setEnabled(false);
		undoAction.setEnabled(false);
		
		if (null != textName ) {
			textName.setFocus();
		}
		
	}

	@Override
	public void validateMenuActions() {
		// we allow cut/copy/paste for the text boxes
		boolean b = getActiveItem() != null;
		setTextActionEnabled(b);
	}
	
	private void setTextActionEnabled(boolean enabled) {
		cutAction.setEnabled(enabled);	
		pasteAction.setEnabled(enabled);	
		copyAction.setEnabled(enabled);
		deleteAction.setEnabled(enabled);
		selectAllAction.setEnabled(enabled);
	}
	
	// The action executor
	private class OverViewActionExecutor implements ITREActionExecutor {

		/**
		 * cut, copy, paste and selectAll apply to the focused text field and do nothing when none
		 * has focus.
		 */
		public void cut() {
			Text text = getActiveItem();
			if (text != null) {
				text.cut();
			}
		}

		public void copy() {
			Text text = getActiveItem();
			if (text != null) {
				text.copy();
			}
		}

		public void paste() {
			Text text = getActiveItem();
			if (text != null) {
				text.paste();
			}
		}

		/**
		 * Undo, redo, selectCol, selectRow and insert are left empty; the page disables undo and
		 * redo in setFocus.
		 */
		public void undo() {
			// do nothing
		}

		public void redo() {
			// do nothing
		}

		/**
		 * Deletes the selected range of the focused field and puts the caret at its start; with an
		 * empty text or no selection it returns without change. For "abcdef" with selection (2,4)
		 * the result is "abef" with the caret at 2.
		 */
		public void delete() {
			Text text = getActiveItem();
			if (text != null) {
				String s = text.getText();
				if (Tools.isEmpty(s)) {
					return;
				}
				
				Point p = text.getSelection();
				if (p.x == p.y) {
					return;
				}
				
				// setText fires the field's modify listener, so the deletion is written to the
				// model like a typed edit.
				text.setText(s.substring(0,p.x)+s.substring(p.y));
				text.setSelection(p.x, p.x);
			}
		}

		public void selectAll() {
			Text text = getActiveItem();
			if (text != null) {
				text.selectAll();
			}
		}

		public void selectCol() {
			// do nothing
		}

		public void selectRow() {
			// do nothing
		}

		public void insert() {
			// do nothing	
		}
	}

	@Override
	public ITREActionExecutor getActionExecutor() {
		return executor;
	}
	
	/**
	 * Copies the board into the widgets; a null board is ignored. validModify is off during the
	 * copy so the modify listeners do not write these values back.
	 */
	private void updateInfo(BoardData newBoard) {
		
		if(newBoard == null) return;
		
		validModify = false;
		
		// peripheral libraries have no statistics or general information to show
		if (null != targetBoard 
			    && targetBoard.getType() != TargetType.PeripheralLib) {
			
			// Statistics and fields are filled only when targetBoard exists and is not a
			// peripheral library; for a library only the layout is refreshed.
			TargetData[] datas = newBoard.getAllDataOfType(TargetDataType.Memory);
			updateStatisticInfo(stMemory, strMemoryInfo, strMemoryInfo1, datas);
			
			datas = newBoard.getAllDataOfType(TargetDataType.Peripheral);
			updateStatisticInfo(stPeripheral, strPeripheralInfo, strPeripheralInfo1, datas);
			
			datas = newBoard.getAllDataOfType(TargetDataType.Register);
			updateStatisticInfo(stRegister, strRegisterInfo, strRegisterInfo1, datas);
			
			datas = newBoard.getAllDataOfType(TargetDataType.Enum);
			updateStatisticInfo(stEnum, strEnumerationInfo, strEnumerationInfo1, datas);
			
			updateConfigurationInfo(stConfig, newBoard);
			
			String cate = newBoard.getCategory();
			textCategory.setText(getString(cate));
			
			String name = newBoard.getName();
			textName.setText(getString(name));
			
			String desc = newBoard.getDescription();
			textDesc.setText(getString(desc));

			// endian to show
			String enidaness = newBoard.getEndianess();
			// getEndianess, getTrustZone and getPowerDomainSupport must not return null, since
			// equals is called on them; anything other than the Defaule value checks the opposite
			// radio.
			boolean littleEndian = enidaness.equals(IGUIConstants.DefauleEndianess);
			btnEndianLittle.setSelection(littleEndian);
			btnEndianBig.setSelection(!littleEndian);
			
			// trustzone
			String tustZone = newBoard.getTrustZone();
			boolean trustZoneUnsupported = tustZone.equals(IGUIConstants.DefauleTrustZone);
			btnTrustDisable.setSelection(trustZoneUnsupported);
			btnTrustEnable.setSelection(!trustZoneUnsupported);
			
			// power domain
			String powerDomain = newBoard.getPowerDomainSupport();
			boolean powerDomainUnsupported = powerDomain.equals(IGUIConstants.DefaulePowerDomain);
			btnPowerDisable.setSelection(powerDomainUnsupported);
			btnPowerEnable.setSelection(!powerDomainUnsupported);
			
			// include list
			updateIncludeList();
			
			// The datasheet comes from targetBoard, matching where its modify listener stores it.
			String datasheet = targetBoard.getDatasheet();
			textDatasheet.setText(getString(datasheet));
			
			updateImportPerLib(-1);
		}
		// Turned back on only after all fields are filled, so later modify events count as user
		// edits.
		validModify = true;
		compRight.layout();
	}

	/**
	 * Builds the text and its highlighted number ranges into fresh buffers and applies them only
	 * if the widget still exists and is not disposed.
	 */
	private void updateStatisticInfo(StyledText text, String[] infos, String[] infos1, TargetData[] datas) {
		
		ArrayList<StyleRange> ranges = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		constructDispalyString(ranges, sb, infos, infos1, datas);
		
		if (null != text && !text.isDisposed() ) {
			// update the information
			text.setText( sb.toString());
			
			// Style ranges are set only when there is one or more, after setText has replaced the
			// old text.
			if (ranges.size() > 0) {
				text.setStyleRanges(ranges.toArray(new StyleRange[0]));
			}
		}
	}
	
	/**
	 * Appends one line to sb: the total count, then each nonzero extra count with its text, ending
	 * with a period. Every number gets a colored StyleRange whose start adds sb's current length,
	 * so ranges stay correct when several lines are built into one buffer.
	 */
	private void constructDispalyString(ArrayList<StyleRange> ranges, StringBuffer sb, String[] infos, String[] infos1,
			TargetData[] datas) {
		int len = infos.length;
		// One slot per info entry plus a last slot for power-domain references. With two entries
		// the values are total, errors, references; with three they are total, errors,
		// unreferenced, references.
		int[] values = new int[len+1];
		values[0] = datas.length;
		values[1] = getErrorCounts(datas);
		// The unreferenced count exists only for three-entry arrays, and getUnreferencedData is
		// called only on a non-empty array because it reads datas[0].
		if (len > 2) {
			if (datas.length == 0) {
				values[2] = 0;
			}
			if (datas.length > 0) {
				values[2] = getUnreferencedData(datas);
			}
		}
		values[len] = getRefPowerDomain(datas);
		
		StringBuffer sb1 = new StringBuffer();
		sb1.append(strPrefix+" ");
		for (int i = 0; i < len+1; i++) {
			int num = values[i];
			// The total is always printed, even when it is 0; every other count is skipped when it
			// is 0.
			if (i != 0) {
				if (num == 0) {
					continue;
				}
			}
			
			String info = null;
			
			if (i != len) {
				info = infos[i];
				// A count of exactly 1 uses the singular text from infos1.
				if (1 == num) {
					info = infos1[i];
				}
			} else { // the last value counts the power domain references
				// datas[0] is read only for a nonzero reference count, which getRefPowerDomain
				// returns only for a non-empty array, so the index is in range here.
				if (datas[0] instanceof PeripheralData) {
					info = infoRefPerPowerDomain;
				} else if (datas[0] instanceof IMemoryData) {
					info = infoRefMemoryPowerDomain;
				}
			}
			
			String s = Integer.toString(num);
			
			// The total is written as number then text; each later count as text then number and a
			// comma. With 5 items and 1 error the line is the prefix, "5", the total text, the
			// error text, then "1," which becomes "1." below.
			if (i == 0) {
				ranges.add(new StyleRange(sb.length()+sb1.length(), s.length(), colorRed, null));
				sb1.append(s+" "+info+" ");
			} else {
				sb1.append(info+" ");
				ranges.add(new StyleRange(sb.length()+sb1.length(),  s.length(), colorRed, null));
				sb1.append(s+", ");
			}
		}
		
		// Replaces the trailing comma with a period; when only the total is shown there is no
		// comma and nothing changes.
		String message = sb1.toString().trim();
		if (message.endsWith(",")) {
			message = message.substring(0, message.lastIndexOf(",")) + ".";
		}
		
		sb.append(message);
	}
	
	/**
	 * Builds the configuration block: map rule statistics if the board has any, power-domain
	 * statistics if supported, a debug line if the ARM config or monitor is set, and a "no
	 * configuration" line when none of these apply; lines are separated by CR LF.
	 */
	private void updateConfigurationInfo( StyledText text, BoardData newBoard) {
		
		StringBuffer sb = new StringBuffer();
		
		ArrayList<StyleRange> ranges = new ArrayList<>();
		
		MapRuleData[] mps = newBoard.getMapRules();
		
		// Map rules are listed only when the board has one or more; an empty array adds nothing.
		if (mps.length > 0) {
			constructDispalyString(ranges, sb, strMapRuleInfo, strMapRuleInfo1, newBoard.getMapRules());
		}
		
		// Power-domain statistics appear only while the board's flag means supported, which is why
		// the power radio handlers redraw this block.
		if (Tools.supportPowerDomain(newBoard.getPowerDomainSupport())) {
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			constructDispalyString(ranges, sb, strPowerDomainInfo, strPowerDomainInfo1, newBoard.getPowerDomain());
		}
		
		if (newBoard.getARMConfig().isSet() || newBoard.getMonitor().isSet()) {
			
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			
			sb.append(strPrefix+" ");
			sb.append(infoDebug);
		}
		
		// An empty buffer here means no map rules, no power-domain support and no debug settings.
		if (sb.length() == 0) {
			sb.append(strPrefix+" ");
			sb.append(infoNoConfiguration);
		}
		
		if (null != text && !text.isDisposed() ) { 
			text.setText( sb.toString());
			if (ranges.size() > 0) {
				text.setStyleRanges(ranges.toArray(new StyleRange[0]));
			}
		}
		
	}
	
	/**
	 * Counts the items that reference a power domain. It returns 0 for an empty array, when the
	 * current board does not support power domains, or when the first item is not IMemoryData; the
	 * first item decides the type for the whole array.
	 */
	private int getRefPowerDomain(TargetData[] datas) {
		
		if (datas.length == 0) {
			return 0;
		}
		
		// support
		if (!Tools.supportPowerDomain(currentBoard.getPowerDomainSupport())) {
			return 0;
		}
		
		// only IMemoryData
		if (!(datas[0] instanceof IMemoryData)) {
			return 0;
		}
		
		int count = 0;
		// Every item is cast to IMemoryData, so the array must hold only that kind once the first
		// item passes the check.
		for (TargetData data : datas) {
			if (((IMemoryData)data).getRefPowerDomain() != null) {
				count++;
			}
		}
		
		return count;
	}
	
	// inherits
	private void updateInheritsID(BoardData bd) {
		
		// Rebuilds the parent combo as an empty "no parent" entry followed by every named board
		// except the current one and any board whose inheritance chain reaches the current one.
		// With A current, B inheriting A and C inheriting nothing, the entries are "" and C.
		BoardData[] bds = targetBoard.getAllBoards();
		
		int sel = -1;
		
		comboInherits.removeAll();
		inheritList.clear();
		comboInherits.add("");
		
		BoardData b;
		
		// The current board's stored parent; its entry becomes the selection, otherwise no entry
		// is selected.
		BoardData bd1 = currentBoard.getInheritsBoard();

		for (int i=0; i<bds.length; i++) {
			// skip the current board
			if (currentBoard == bds[i]) {
				continue;
			}
			
			// Walks this board's chain of parents: reaching currentBoard drops the board, since
			// choosing it would make a loop; reaching the end of the chain adds the board unless
			// its name is empty.
			b = bds[i].getInheritsBoard();
			while (true) {
				if (b == null) {
					String name = bds[i].getName();

					if( Tools.isEmpty(name)) break;

					comboInherits.add(name);
					inheritList.add(bds[i]);
					if (bd1 == bds[i]) {
						sel = comboInherits.getItemCount() - 1;
					}
					
					break;
				} else {
					if (currentBoard == b) {
						// ignore boards that inherit from the current board
						break;
					}
				}
				
				// Moves one level up; the loop ends only when the chain hits null or currentBoard.
				b = b.getInheritsBoard();
			} 
		}
		
		if (sel >= 0) {
			comboInherits.select(sel);
		}
	}

	@Override
	protected String getDescription() {
		return Messages.getString("OverviewTab.textDescription");
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Overview;
	}
	
	/**
	 * Counts items with an error; a PowerDomain without its own error still counts once if any of
	 * its support rules has an error, and the inner break keeps each item to one count.
	 */
	private int getErrorCounts(TargetData[] datas) {
		int cnt = 0;
		for (TargetData data : datas) {
			if (data.hasError()) {
				cnt++;
			} else if (data instanceof PowerDomain) {
				// check if there are on/off error
				for (SupportRule sl : ((PowerDomain)data).getSupportRule()) {
					if (sl.hasError()) {
						cnt++;
						break;
					}
				}
			}
		}
		return cnt;
	}
	
	/**
	 * Counts items nothing refers to, using the first item's type for the whole array: registers
	 * without a peripheral, power domains without referenced data, map rules without referenced
	 * memory, and enumerations no bit field uses. The caller passes only non-empty arrays; other
	 * types count 0.
	 */
	private int getUnreferencedData(TargetData[] datas) {
		
		TargetDataType type = datas[0].getDataType();
		int count = 0;	
		
		if (type.equals(TargetDataType.Register)) {
			for (TargetData t : datas) {
				if (t instanceof RegisterData) {
					RegisterData reg = (RegisterData)t;		
					if (reg.getRefPeripheral() == null) {
						count++;
					}
				}
			}
		}
		
		if (type.equals(TargetDataType.PowerDomain)) {
			for (TargetData t : datas) {
				if (t instanceof PowerDomain) {
					PowerDomain pd = (PowerDomain)t;		
					if (pd.getRefData().length == 0) {
						count++;
					}
				}
			}
		}
		
		if (type.equals(TargetDataType.MapRule)) {
			for (TargetData t : datas) {
				if (t instanceof MapRuleData) {
					MapRuleData mp = (MapRuleData)t;		
					if (mp.getRefMemory().length == 0) {
						count++;
					}
				}
			}
		}
		
		if (type.equals(TargetDataType.Enum)) {
			
			// check if there is any enumeration
			if (currentBoard.getEnumerations().length == 0) {
				return count;
			}
			
			// Each enumeration is compared against every bit field of the current board, so the
			// work grows with enumerations times bit fields; the flag is reset for each
			// enumeration.
			boolean hasNoRef = true;

			for (TargetData t : datas) {
				if (t instanceof EnumerationData) {
					EnumerationData enu = (EnumerationData)t;		
					hasNoRef = true;
					
					for (BitFieldData bit : currentBoard.getBitFields()) {
						if (null != bit.getEnumeration() && bit.getEnumeration().equals(enu)) {
							hasNoRef = false;
							break;
						}
					}
					
					if (hasNoRef) {
						count++;
					}
				}
			}
		}
		
		return count;
	}
	
    /**
     * Returns the first of the four text fields that has keyboard focus, or null when focus is
     * elsewhere; every executor method and validateMenuActions depend on this.
     */
    private Text getActiveItem() {
		for (Text t : textList) {
			if (t.isFocusControl()) {
				return t;
			}
		}
		return null;
	}
    
    /**
     * Opens the page named by the clicked anchor's href through the jump listener; the Outline
     * link instead opens the workbench's content outline view.
     */
    private class LinkSelectionListener extends SelectionAdapter {

        public void widgetSelected(SelectionEvent e) {
            // For an anchor with an href, SWT's Link puts that href in the event text, which is
            // why the href constants are compared here.
            String str = e.text;
            jumpLink(str);
        }

        private void jumpLink(String str) {
            // Each href matches one page; an href that matches none does nothing.
            if (str.equals(strLinkMemory)) {
                jumpListener.jumpToPage(TargetPageType.Memory, null);
            }
            
            if (str.equals(strLinkMemory_Graphic)) {
                jumpListener.jumpToPage(TargetPageType.Memory_Graphic, null);
            }
            
            if (str.equals(strLinkMemory_Table)) {
                jumpListener.jumpToPage(TargetPageType.Memory_Table, null);
            }
            
            if (str.equals(strlinkP_Graphic)) {
                jumpListener.jumpToPage(TargetPageType.Peripheral_Graphic, null);
            }
            
            if (str.equals(strLinkPeripheral)) {
                jumpListener.jumpToPage(TargetPageType.Peripheral, null);
            }
            
            if (str.equals(strLinkP_Table)) {
                jumpListener.jumpToPage(TargetPageType.Peripheral_Table, null);
            }
            
            if (str.equals(strLinkEnum)) {
                jumpListener.jumpToPage(TargetPageType.Enumeration, null);
            }

            if (str.equals(strLinkRegister)) {
                jumpListener.jumpToPage(TargetPageType.Register, null);
            }
            
            if (str.equals(strLinkToolsInfo)) {
                jumpListener.jumpToPage(TargetPageType.Configuration, null);
            }
            
            if (str.equals(strLinkOutline)) {
                // Opens the standard outline view in the active workbench page; a failure to
                // create the view is logged and the page stays as it was.
                IWorkbenchPage activePage = Activator.getDefault()
                        .getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    activePage.showView("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
                } catch (PartInitException e1) {
                    Log.error(e1.getLocalizedMessage(), e1);
                }
            }
        }
    }
}
