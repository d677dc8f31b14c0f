/*
 * Edits the ARM debug settings of the current board through an SWT form tab: semihosting on or off
 * with its three numbers, seven vector-catch flags, top of memory with stack and heap placement,
 * and a monitor type with an option string. createContents builds the four sections and only then
 * attaches the listeners, so defaults written into widgets while building raise no events.
 * updateInfo copies a board's Monitor and ARMConfig into the widgets with validModify cleared;
 * after that, each widget listener writes user edits straight back into those model objects.
 * Numeric fields pass through changeData, which parses the entry, turns it into a 0x-prefixed hex
 * string, records any parse error per field in errMap, recolours that field's label and sends one
 * error message to the owning ConfigurationTab. Cut, copy, paste, delete and select-all commands
 * arrive through the inner executor and act on whichever listed Text has keyboard focus.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.actions.ITREActionExecutor;
import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds widget references, the model objects they edit and the per-field error state; every widget
 * field stays null until createContents runs.
 */
public class ARMDebugEntry extends TargetTab implements IGUIConstants {

	/**
	 * Set in initFontColor; colorRed marks a label whose field holds an invalid number and
	 * colorLabel restores it.
	 */
	private Color colorLabel, colorRed,colorWhite;
	private ARMConfig armConfig;
	private Button btnSemiEnable, btnSemiDisable;
	private Text textVector, textThrum;

	private Text txtARMSvcNo;
	private Button btnReset, btnUndefined, btnPabort, btnDabort, btnIrq,
			btnFiq, btnSVC;
	private CCombo comboType;
	private Text textOption, textHeapBase, textTopOfMemory, textStackBottom,
			textStackSize, textHeapSize;
	/**
	 * Parts of armConfig cached by updateInfo for the board last shown.
	 */
	private ARMConfig.Semihosting semihosting;
	private ARMConfig.StackHeap stackHeap;
	private ARMConfig.Vectors vectors;
	/**
	 * Monitor of the board last shown; the combo and option listeners write into it directly.
	 */
	private Monitor monitor;
	/**
	 * One constant per numeric text field that changeData validates; each is mapped to its caption
	 * in errLabels and keys its entry in errMap.
	 */
	private enum FieldType{
		Semi_vector,Semi_thumb_num,Semi_ARM_num,Top_memory,Stack_bottom,Stack_size,Heap_base,Heap_size
	}

	/**
	 * False while updateInfo fills the widgets, so the modify events raised by setText do not
	 * write the loaded values back; updateInfo sets it true at the end, and only then do user
	 * edits reach the model.
	 */
	private boolean validModify = false;

	/**
	 * Routes editor-wide edit commands to whichever text field of this tab has focus.
	 */
	private ToolsInfoActionExecutor executor = new ToolsInfoActionExecutor();
	/**
	 * Field to current error; a key is present only while that field's text fails to parse or is
	 * negative, and is removed once the text is valid or empty.
	 */
	private HashMap<FieldType, ErrorType> errMap;
	/**
	 * Caption that turns red when its field is invalid; filled by the section builders, so
	 * reportError(FieldType, ErrorType) needs createContents to have run first.
	 */
	private HashMap<FieldType, Label> errLabels;
	/**
	 * The nine Text widgets that the edit actions may target; the monitor combo is not among them.
	 */
	private ArrayList<Text> textList;
	/**
	 * Pixel width of the thumb SVC caption in the system font, used as widthHint for every label
	 * in the semihosting and stack/heap sections so their label columns match.
	 */
	private int width;
	/**
	 * Owning tab that shows the single error message and is asked to refresh its text edit
	 * actions.
	 */
	private ConfigurationTab config;
	/**
	 * Only config is stored here; the widgets are built later by createContents.
	 */
	public ARMDebugEntry(File dsoFile, Composite c,
			ConfigurationTab config) {
		super(dsoFile, c, false, false);
		this.config=config;
		
	}

	/**
	 * Records or clears one field's error and colours its caption: a null errType removes the
	 * entry and restores colorLabel, any other value is stored and paints the caption red. The
	 * message in the owning tab is updated separately by the no-argument reportError.
	 */
	private void reportError(FieldType type,ErrorType errType){
		if(errType==null){
			this.errMap.remove(type);
			errLabels.get(type).setForeground(colorLabel);
		}else{
			this.errMap.put(type, errType);
			errLabels.get(type).setForeground(colorRed);
		}
	}
	/**
	 * Parses a number typed by the user and reports the outcome for the given field, returning 0
	 * when the text is empty or unparsable. Long.decode accepts decimal, 0x, 0X or # hex and
	 * leading-zero octal, so "4096" and "0x1000" both give 4096 while "010" gives 8. A negative
	 * result is returned as it is but flagged as Address_Negative.
	 */
	private long getLongValue(String strVal,FieldType type){
		long val=0;
		ErrorType err=null;
		// Empty text is not an error: val stays 0 and err stays null, which clears any earlier
		// error of this field.
		if(Tools.isEmpty(strVal)){
			
		}else{
			try{
				val=Long.decode(strVal);
				if(val<0){
					err=ErrorType.Address_Negative;
				}
			}catch(NumberFormatException e1){
				// retry as hex without prefix
				try{
					// Text that fails the first decode is tried as bare hex, so "ff" gives 255 and
					// "1A00" gives 6656; text that is not hex either, such as "zz", leaves val at
					// 0 with Address_BadFormat.
					val=Long.decode("0x"+strVal);				
				}catch(NumberFormatException e){
					err=ErrorType.Address_BadFormat;
				}
				
			}
		}
	
		// Reached on every path, so a valid entry clears a previous error of this field.
		reportError(type,err);
		return val;	
	}
	/**
	 * Sets up the error maps, caption width and text list before any section is built, because the
	 * builders fill errLabels and textList. The page grid has two equal columns, so semihosting
	 * and vectors share the first row and stack/heap and monitor the second. Listeners are
	 * attached only after every widget exists, so the heap size default written while building
	 * raises no modify event.
	 */
	@Override
	protected Composite createContents(Composite parent) {
		this.errMap=new HashMap<FieldType, ErrorType>();
		this.errLabels=new HashMap<FieldType, Label>();
		// Measures the thumb SVC caption including its colon; createSectionSemi and
		// createSectionStack use the result as the label widthHint.
		this.width=this.getStringWidth(Messages
				.getString("ARMConfigurationTab.ThumbSvcNum")+":", parent.getDisplay().getSystemFont());
		this.textList=new ArrayList<Text>();
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 30;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);



		createSectionSemi(parent);
		createSectionVector(parent);
		createSectionStack(parent);
		createSectionMonitor(parent);
		addWidegtsListeners();

		// Clicking empty page space moves focus to the semihosting enable button, away from any
		// text field, so the edit actions stop targeting that field.
		parent.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				btnSemiEnable.setFocus();
			}

		});
		return parent;
	}

	/**
	 * Builds the semihosting section: a row holding the enable and disable buttons, then three
	 * rows each with a caption and a text field spanning the two remaining columns. Each text
	 * field joins textList and each caption is registered in errLabels under its FieldType, which
	 * later validation relies on.
	 */
	private Section createSectionSemi(Composite comp) {
		// create section
		// ********************SEMIHOSTING Settings****************
		Section secSemihosting = this.toolkit.createSection(comp,
				ExpandableComposite.TITLE_BAR);
		secSemihosting.setText(Messages
				.getString("ARMConfigurationTab.Semihosting"));

		// create the composite in section
		Composite compSemihosting = this.toolkit.createComposite(secSemihosting);
		// create label
		Label labelSemihosting = new Label(compSemihosting, SWT.FLAT);
		labelSemihosting.setText(Messages
				.getString("ARMConfigurationTab.Semihosting") + ":");
		// Each tooltip string is passed through Tools.wrap once and reused for the caption and for
		// its text field.
		String tooltipSemihosting=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting"));
		this.createToolTip(labelSemihosting, tooltipSemihosting);
		setLabelColor(labelSemihosting);
		// create radio button group
		// semihosting radio buttons

		btnSemiEnable = new Button(compSemihosting, 17);
		btnSemiEnable.setText(Messages
				.getString("ARMConfigurationTab.Enable"));
		String tooltipSemiEnable=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting_Enable"));
		this.createToolTip(this.btnSemiEnable, tooltipSemiEnable);
		btnSemiEnable.setBackground(colorWhite);
		
		// Both buttons feed one enabled flag in the model: enable stores its own selection,
		// disable stores the inverse of its own, and updateSemiHosting selects exactly one of
		// them.
		btnSemiDisable = new Button(compSemihosting, 17);
		String tooltipSemiDisable=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting_Disable"));
		this.createToolTip(this.btnSemiDisable, tooltipSemiDisable);
		btnSemiDisable.setText(Messages
				.getString("ARMConfigurationTab.Disable"));
		btnSemiDisable.setBackground(colorWhite);
		
		
		
		Label labelVector = new Label(compSemihosting, SWT.FLAT);
		labelVector.setText(Messages
				.getString("ARMConfigurationTab.Vector"));
		String tooltipVector=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting_Vectors"));
		this.createToolTip(labelVector, tooltipVector);
		setLabelColor(labelVector);
		// Registered so that changeData can turn this caption red when the vector field does not
		// parse.
		this.errLabels.put(FieldType.Semi_vector, labelVector);
		
		textVector=new Text(compSemihosting, SWT.NONE|SWT.BORDER);
		this.setTextColor(this.textVector);
		// add tooltip
		this.createToolTip(textVector, tooltipVector);
		textList.add(textVector);
		
		//row 2
		
		Label labelThrum = new Label(compSemihosting, SWT.FLAT);
		labelThrum.setText(Messages
				.getString("ARMConfigurationTab.ThumbSvcNum")+":");
		
		 String tooltipThrum=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting_ThumbSvcNum"));		
		this.createToolTip(labelThrum, tooltipThrum);
		setLabelColor(labelThrum);
		this.errLabels.put(FieldType.Semi_thumb_num, labelThrum);
		
		textThrum=new Text(compSemihosting, SWT.NONE|SWT.BORDER);
		this.setTextColor(this.textThrum);
		// add tooltip
		this.createToolTip(textThrum,tooltipThrum);
		textList.add(textThrum);
		
		
		// row 3
		Label labelARMSvcNo = new Label(compSemihosting, SWT.FLAT);
		labelARMSvcNo.setText(Messages
				.getString("ARMConfigurationTab.ARMSvcNo")+":");
		setLabelColor(labelARMSvcNo);
		String tooltipARMSvcNo=Tools.wrap(Messages.getString("TIP_ToolsInfo_Semihosting_ARMSvcNum"));
		this.createToolTip(labelARMSvcNo, tooltipARMSvcNo);
		this.errLabels.put(FieldType.Semi_ARM_num, labelARMSvcNo);
		
		txtARMSvcNo=new Text(compSemihosting, SWT.NONE|SWT.BORDER);
		this.setTextColor(this.txtARMSvcNo);
		// add tooltip
		this.createToolTip(txtARMSvcNo,tooltipARMSvcNo);
		textList.add(txtARMSvcNo);
		

		secSemihosting.setClient(compSemihosting);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		secSemihosting.setLayoutData(gd);

		// gridlayout for section compSemihosting

		GridLayout semiGdLayout = new GridLayout();
		// Three columns: the caption and two buttons in the first row, while each text field below
		// spans two columns beside its caption.
		semiGdLayout.numColumns = 3;
		semiGdLayout.verticalSpacing = 10;

		compSemihosting.setLayout(semiGdLayout);

		// locate the items

		// row 1
		gd = new GridData();
		// Fixed caption width keeps this column aligned with the stack/heap section.
		gd.widthHint=width;
		labelSemihosting.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;		
		btnSemiEnable.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;		
		btnSemiDisable.setLayoutData(gd);
		
		//row 2
		gd = new GridData();
		gd.widthHint=width;
		labelVector.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;		
		textVector.setLayoutData(gd);
		
		//row3
		gd = new GridData();
		gd.widthHint=width;
		labelThrum.setLayoutData(gd);
		
		gd=new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;		
		textThrum.setLayoutData(gd);
		
		//row4
		gd = new GridData();
		gd.widthHint=width;
		labelARMSvcNo.setLayoutData(gd);
		
		gd=new GridData();
		gd.horizontalSpan=2;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;		
		txtARMSvcNo.setLayoutData(gd);



		// A click on empty section space moves focus to the enable button, away from the text
		// fields.
		compSemihosting.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				btnSemiEnable.setFocus();
			}

		});
		
		return secSemihosting;
	}

	/**
	 * Builds the vector-catch section of seven buttons, each with its own tooltip; the listeners
	 * in addWidegtsListeners mirror their selection into ARMConfig.Vectors, and updataVectors sets
	 * them back from the model.
	 */
	private Section createSectionVector(Composite comp) {
		// create section
		// *********************Vectors *****************
		Section secVector = this.toolkit.createSection(comp,
				ExpandableComposite.TITLE_BAR);
		secVector.setText(Messages
				.getString("ARMConfigurationTab.Vectors"));

		// create the composite in section
		Composite compCheck = this.toolkit.createComposite(secVector);
		btnReset = new Button(compCheck, 33);
		btnReset.setBackground(colorWhite);
		String strReset = Messages
				.getString("ARMConfigurationTab.Reset");
		btnReset.setText(strReset);
		// add tooltip
		String strTipReset=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_Reset"));
		this.createToolTip(btnReset, strTipReset);
		btnUndefined = new Button(compCheck, 33);
		btnUndefined.setBackground(colorWhite);
		String strUndefined = Messages
				.getString("ARMConfigurationTab.Undefined");
		btnUndefined.setText(strUndefined);
		String strTipUndefined=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_Undefined"));
		this.createToolTip(btnUndefined, strTipUndefined);

		btnPabort = new Button(compCheck, 33);
		btnPabort.setBackground(colorWhite);
		String strPabort = Messages
				.getString("ARMConfigurationTab.PAbort");
		btnPabort.setText(strPabort);
		String strTipPabort=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_PrefetchAbort"));
		this.createToolTip(btnPabort, strTipPabort);

		btnDabort = new Button(compCheck, 33);
		btnDabort.setBackground(colorWhite);
		String strDabort = Messages
				.getString("ARMConfigurationTab.DAbort");
		btnDabort.setText(strDabort);
		String strTipDabort=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_DataAbort"));
		this.createToolTip(btnDabort, strTipDabort);
		// row 2

		btnIrq = new Button(compCheck, 33);
		btnIrq.setBackground(colorWhite);
		String strIrq = Messages.getString("ARMConfigurationTab.IRQ");
		btnIrq.setText(strIrq);
		String strTipIrq=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_IRQ"));
		this.createToolTip(btnIrq, strTipIrq);

		btnFiq = new Button(compCheck, 33);
		btnFiq.setBackground(colorWhite);
		String strFiq = Messages.getString("ARMConfigurationTab.FIQ");
		btnFiq.setText(strFiq);
		String strTipFIQ=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_FIQ"));
		this.createToolTip(btnFiq, strTipFIQ);

		btnSVC = new Button(compCheck, 33);
		btnSVC.setBackground(colorWhite);
		String strSVC = Messages.getString("ARMConfigurationTab.SVC");
		btnSVC.setText(strSVC);
		String strTipSVC=Tools.wrap(Messages.getString("TIP_ToolsInfo_Vectors_SVC"));
		this.createToolTip(btnSVC, strTipSVC);

		secVector.setClient(compCheck);

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		secVector.setLayoutData(gd);

		// gridlayout for section checkbuttons
		GridLayout checkGdLayout = new GridLayout();
		// Two columns, so the seven buttons fill four rows, the last one holding only SVC.
		checkGdLayout.numColumns = 2;
		checkGdLayout.verticalSpacing = 10;

		compCheck.setLayout(checkGdLayout);

		// locate the items
		// row 1
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnReset.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnUndefined.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnPabort.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnDabort.setLayoutData(gd);

		// row 2
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnIrq.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnFiq.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		btnSVC.setLayoutData(gd);

		// Clicking empty section space focuses the reset button.
		compCheck.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				btnReset.setFocus();
			}
		});

		return secVector;
	}


	/**
	 * Builds the monitor section: a read-only combo of the types from IGUIConstants, preset to the
	 * default type, and a free-text option field. The option is stored as typed and never
	 * validated, so it has no FieldType or error label.
	 */
	private Section createSectionMonitor(Composite comp) {
		// create section
		// ********************Monitor****************
		Section secMonitor = this.toolkit.createSection(comp,
				ExpandableComposite.TITLE_BAR);
		secMonitor.setText(Messages
				.getString("ARMConfigurationTab.Monitor"));

		// create the composite in section
		Composite compMonitor = this.toolkit.createComposite(secMonitor);
		// create label
		Label labelType = new Label(compMonitor, SWT.FLAT);
		String strType = Messages.getString("ARMConfigurationTab.Type");
		labelType.setText(strType + ":");
		String strTipType=Tools.wrap(Messages.getString("TIP_ToolsInfo_Monitor_Type"));
		this.createToolTip(labelType, strTipType);
		
		setLabelColor(labelType);

		//row 1
		comboType=new CCombo(compMonitor, SWT.FLAT|SWT.BORDER|SWT.READ_ONLY);
		comboType.setBackground(colorWhite);
		comboType.setItems(IGUIConstants.MONITOR_TYPE);
		comboType.setText(IGUIConstants.Default_Monitor_Type);
		// The combo takes a plain native tooltip instead of the JFace one from createToolTip.
		comboType.setToolTipText(strTipType);
		
		Label labelOption = new Label(compMonitor, SWT.FLAT);
		String strOption = Messages.getString("ARMConfigurationTab.Option");
		labelOption.setText(strOption + ":");
		String strTipOption=Tools.wrap(Messages.getString("TIP_ToolsInfo_Monitor_Option"));
		this.createToolTip(labelOption, strTipOption);
		
		setLabelColor(labelOption);
		
		textOption = new Text(compMonitor, SWT.NONE | SWT.BORDER);
		
		this.setTextColor(this.textOption);
		// add tooltip
		this.createToolTip(textOption,strTipOption);
		// Added so that the edit actions reach the option field; the combo stays out of textList.
		textList.add(textOption);
		
		secMonitor.setClient(compMonitor);

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		secMonitor.setLayoutData(gd);

		// gridlayout for section compMonitor

		GridLayout monitorGdLayout = new GridLayout();
		monitorGdLayout.numColumns =2; 
		monitorGdLayout.verticalSpacing = 10;

		compMonitor.setLayout(monitorGdLayout);

		// locate the items

		// row 1
		gd = new GridData();
		gd.horizontalAlignment=SWT.FILL;
		gd.verticalAlignment=SWT.FILL;
		gd.grabExcessHorizontalSpace=true;
		comboType.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textOption.setLayoutData(gd);

		
		// Clicking empty section space moves focus to the type combo.
		compMonitor.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				comboType.setFocus();				
			}
		});
		
		return secMonitor;
	}

	/**
	 * Builds the stack and heap section: five caption/text rows for top of memory, stack bottom,
	 * stack size, heap base and heap size. Each caption is registered in errLabels and each text
	 * in textList, so validation and the edit actions reach all five.
	 */
	private Section createSectionStack(Composite comp) {
		// create section
		// **********************StackHeap***********************
		Section secStackHeap = this.toolkit.createSection(comp,
				ExpandableComposite.TITLE_BAR);
		secStackHeap.setText(Messages
				.getString("ARMConfigurationTab.StackHeap"));

		// create the composite in section
		Composite compStackHeap = this.toolkit.createComposite(secStackHeap);
		// create label
		Label labelTopOfMemory = new Label(compStackHeap, SWT.FLAT);
		labelTopOfMemory.setText(Messages
				.getString("ARMConfigurationTab.TopMemory")+":");
		setLabelColor(labelTopOfMemory);
		String tooltipTopMemory=Tools.wrap(Messages.getString("TIP_ToolsInfo_Top_of_Memory"));
		this.createToolTip(labelTopOfMemory, tooltipTopMemory);
		this.errLabels.put(FieldType.Top_memory, labelTopOfMemory);
		textTopOfMemory = new Text(compStackHeap, SWT.BORDER | SWT.NONE);
		this.setTextColor(this.textTopOfMemory);
		// add tooltip
		this.createToolTip(this.textTopOfMemory, tooltipTopMemory);
		this.textList.add(textTopOfMemory);
		
		// row 2
		Label labelStackBottom = new Label(compStackHeap, SWT.FLAT);
		labelStackBottom.setText(Messages
				.getString("ARMConfigurationTab.StackBottom")+":");
		setLabelColor(labelStackBottom);
		String tooltipStackBottom=Tools.wrap(Messages.getString("TIP_ToolsInfo_Stack_Bottom"));
		this.createToolTip(labelStackBottom, tooltipStackBottom);
		
		this.errLabels.put(FieldType.Stack_bottom, labelStackBottom);

		textStackBottom = new Text(compStackHeap, SWT.BORDER | SWT.NONE);
		this.setTextColor(this.textStackBottom);
		// add tooltip
		this.createToolTip(this.textStackBottom,tooltipStackBottom);
		this.textList.add(textStackBottom);
		
		// row 3
		Label labelStackSize = new Label(compStackHeap, SWT.FLAT);
		labelStackSize.setText(Messages
				.getString("ARMConfigurationTab.StackSize")+":");
		setLabelColor(labelStackSize);
		String tooltipStackSize=Tools.wrap(Messages.getString("TIP_ToolsInfo_Stack_Size"));
		this.createToolTip(labelStackSize, tooltipStackSize);
		this.errLabels.put(FieldType.Stack_size, labelStackSize);

		textStackSize = new Text(compStackHeap, SWT.BORDER | SWT.NONE);
		this.setTextColor(this.textStackSize);
		// add tooltip
		this.createToolTip(this.textStackSize, tooltipStackSize);
		this.textList.add(textStackSize);
		
		// row 4
		Label labelHeapBase = new Label(compStackHeap, SWT.FLAT);
		labelHeapBase.setText(Messages
				.getString("ARMConfigurationTab.HeapBase")+":");
		setLabelColor(labelHeapBase);
		String tooltipHeapBase=Tools.wrap(Messages.getString("TIP_ToolsInfo_Heap_Base"));
		this.createToolTip(labelHeapBase, tooltipHeapBase);
		this.errLabels.put(FieldType.Heap_base, labelHeapBase);
		

		textHeapBase = new Text(compStackHeap, SWT.BORDER | SWT.NONE);
		this.setTextColor(this.textHeapBase);
		// add tooltip
		this.createToolTip(this.textHeapBase, tooltipHeapBase);
		textList.add(textHeapBase);
		
		// row 5
		Label labelHeapSize = new Label(compStackHeap, SWT.FLAT);
		labelHeapSize.setText(Messages
				.getString("ARMConfigurationTab.HeapSize")+":");
		setLabelColor(labelHeapSize);
		String tooltipHeapSize=Tools.wrap(Messages.getString("TIP_ToolsInfo_Heap_Size"));
		this.createToolTip(labelHeapSize, tooltipHeapSize);
		this.errLabels.put(FieldType.Heap_size, labelHeapSize);
		

		textHeapSize = new Text(compStackHeap, SWT.BORDER | SWT.NONE);
		this.setTextColor(this.textHeapSize);
		// Default shown before a board is loaded; no listener exists yet, so it never reaches the
		// model, and updateStackHeap replaces it with "" when the board has no heap size set.
		textHeapSize.setText("0x4000");
		// add tooltip
		this.createToolTip(this.textHeapSize,tooltipHeapSize);
		textList.add(textHeapSize);
		
		secStackHeap.setClient(compStackHeap);

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		secStackHeap.setLayoutData(gd);

		// gridlayout for section compStackHeap

		GridLayout stackGdLayout = new GridLayout();
		// Two columns: the fixed-width caption and its field taking the remaining width.
		stackGdLayout.numColumns = 2;
		stackGdLayout.verticalSpacing = 10;

		compStackHeap.setLayout(stackGdLayout);

		// locate the items
		// text top memory
		gd = new GridData();
		gd.widthHint=width;
		labelTopOfMemory.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textTopOfMemory.setLayoutData(gd);

		// row 2 Stack bottom
		gd = new GridData();
		gd.widthHint=width;
		labelStackBottom.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textStackBottom.setLayoutData(gd);

		// row 3 StackSize
		gd = new GridData();
		gd.widthHint=width;
		labelStackSize.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textStackSize.setLayoutData(gd);
		// row 4 HeapBase
		gd = new GridData();
		gd.widthHint=width;
		labelHeapBase.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textHeapBase.setLayoutData(gd);
		// row5 Heapsize
		gd = new GridData();
		gd.widthHint=width;
		labelHeapSize.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		textHeapSize.setLayoutData(gd);

		// Clicking empty section space focuses the top-of-memory field.
		compStackHeap.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				textTopOfMemory.setFocus();
			}
		});

		return secStackHeap;
	}

	/**
	 * Wires every widget to the model objects held in armConfig and monitor, which updateInfo or
	 * refreshData must set before any listener fires, since the listeners use them unchecked.
	 * Numeric text fields share one pattern: the modify listener runs changeData and writes its
	 * hex result only while validModify is true, a focus listener re-sends the current error
	 * message, and a key listener reacts to Ctrl and makes Enter jump to the next field of the
	 * same section.
	 */
	private void addWidegtsListeners() {
		// *******************semihosting************************************
		this.btnSemiEnable.addSelectionListener(new SelectionAdapter() {
			// Stores the enable button's state and re-sends the status message, so an error from
			// another field stays visible.
			public void widgetSelected(SelectionEvent e) {
				armConfig.Semihosting().setEnabled(btnSemiEnable.getSelection());
				reportError();
			}
		});

		this.btnSemiDisable.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Inverted so that selecting disable stores false; with the paired enable listener
				// the flag stays consistent whichever button fires.
				armConfig.Semihosting().setEnabled(!(btnSemiDisable.getSelection()));
				reportError();
			}
		});

		this.textVector.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textVector.getText();
			
				// The normalised text, for example "4096" becoming "0x1000", is what reaches the
				// model; the field itself keeps the text as typed.
				text=changeData(text,FieldType.Semi_vector);
			
				// Skipped while updateInfo is loading values, so a load never writes back into the
				// model.
				if(validModify){
					armConfig.Semihosting().setVector(text);
				}
			}
		});
		// Gaining focus re-sends the current first error to the owning tab.
		this.textVector.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textVector.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// A Ctrl press makes the owning tab call setTextActionEnable, as
				// validateMenuActions also does.
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				// Enter is swallowed through doit=false and moves focus to the thumb SVC field
				// with its text selected, so typing replaces it.
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textThrum.setFocus();
					textThrum.selectAll();
					
				}
			}
		});
		
		this.textThrum.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textThrum.getText();
			
				text=changeData(text,FieldType.Semi_thumb_num);
				
				if(validModify){
					armConfig.Semihosting().setThumb_svc_num(text);
				}
			}
		});
		this.textThrum.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textThrum.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				if (e.character == SWT.CR) {
					e.doit=false;
					
					txtARMSvcNo.setFocus();
					txtARMSvcNo.selectAll();
					
				}
			}
		});
		
		this.txtARMSvcNo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=txtARMSvcNo.getText();
			
				text=changeData(text,FieldType.Semi_ARM_num);
				
				if(validModify){
					armConfig.Semihosting().setArm_svc_num(text);
				}
			}
		});
		this.txtARMSvcNo.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		// Last field of the semihosting section: only Ctrl is handled, so Enter does not move
		// focus on.
		this.txtARMSvcNo.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
			}
		});
		// **************vectors setting ******************************************
		this.btnReset.addSelectionListener(new SelectionAdapter(){
			// Each vector button writes its own flag and refreshes the message; setSelection calls
			// in updataVectors raise no selection event, so loading does not reach these
			// listeners.
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setReset(btnReset.getSelection());
				reportError();
			}
		});
		this.btnUndefined.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setUndefined(btnUndefined.getSelection());
				reportError();
			}
		});
		this.btnPabort.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setP_Abort(btnPabort.getSelection());
				reportError();
			}
		});
		this.btnDabort.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setD_Abort(btnDabort.getSelection());
				reportError();
			}
		});
		this.btnIrq.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setIRQ(btnIrq.getSelection());
				reportError();
			}
		});
		this.btnFiq.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setFIQ(btnFiq.getSelection());
				reportError();
			}
		});
		this.btnSVC.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				armConfig.Vectors().setSVC(btnSVC.getSelection());
				reportError();
			}
		});
		
		// *****************Stack Heap******************************************
		this.textTopOfMemory.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textTopOfMemory.getText();
			
				text=changeData(text,FieldType.Top_memory);
				
				if(validModify){
					// Top of memory is kept on ARMConfig itself, not on its StackHeap part like
					// the other four fields of this section.
					armConfig.setTopMemory(text);
				}
			}
		});
		this.textTopOfMemory.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textStackBottom.setFocus();
					textStackBottom.selectAll();
					
				}
			}
		});
		this.textTopOfMemory.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textStackBottom.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textStackBottom.getText();
			
				text=changeData(text,FieldType.Stack_bottom);
				
				if(validModify){
					armConfig.StackHeap().setStackBottom(text);
				}
			}
		});
		this.textStackBottom.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});

		this.textStackBottom.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textStackSize.setFocus();
					textStackSize.selectAll();
					
				}
			}
		});
		this.textStackSize.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textStackSize.getText();
			
				text=changeData(text,FieldType.Stack_size);
				
				if(validModify){
					armConfig.StackHeap().setStackSize(text);
				}
			}
		});
		this.textStackSize.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textStackSize.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textHeapBase.setFocus();
					textHeapBase.selectAll();
					
				}
			}
		});
		
		this.textHeapBase.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textHeapBase.getText();
			
				text=changeData(text,FieldType.Heap_base);
				
				if(validModify){
					armConfig.StackHeap().setHeapBase(text);
				}
			}
		});
		this.textHeapBase.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textHeapBase.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textHeapSize.setFocus();
					textHeapSize.selectAll();
					
				}
			}
		});
		this.textHeapSize.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String text=textHeapSize.getText();
			
				text=changeData(text,FieldType.Heap_size);
				
				if(validModify){
					armConfig.StackHeap().setHeapSize(text);
				}
			}
		});
		this.textHeapSize.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textHeapSize.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}
			}
		});
		//********************************Monitor section*************************************************
		this.comboType.addSelectionListener(new SelectionAdapter(){
			// Stores the chosen type straight into monitor, with no validation and no validModify
			// check.
			public void widgetSelected(SelectionEvent e) {
				String s=comboType.getText();
				
				monitor.setType(s);
			
			}
		});
		this.comboType.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.comboType.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {					
				// Enter in the combo moves focus to the option field with its text selected; the
				// combo has no Ctrl handling.
				if (e.character == SWT.CR) {
					e.doit=false;
					
					textOption.setFocus();
					textOption.selectAll();
					
				}
			}
		});
		
		this.textOption.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String option=textOption.getText();
				
				// only set option
				if (validModify) {
					// The option is stored exactly as typed, with no parsing and no error
					// tracking.
					monitor.setOption(option);
				}
			}
		});
		this.textOption.addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				reportError();
			}
		});
		this.textOption.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.keyCode==SWT.CTRL){
					config.setTextActionEnable();
				}				
			}
		});

		
	}

	/**
	 * Returns the pixel width of string in font by summing each character's advance width from a
	 * GC on a hidden label; an empty string gives 0. The GC and the temporary Shell are disposed
	 * before returning, and disposing the Shell also disposes its Label.
	 */
	private int getStringWidth(String string,Font font){
		int width=0;
		Shell shell=new Shell();
		Label label=new Label(shell,SWT.NONE);
		label.setFont(font);
		GC gc=new GC(label);
		for(int i=0;i<string.length();i++){
			char c=string.charAt(i);
			width+=gc.getAdvanceWidth(c);
		}
		gc.dispose();
		
		shell.dispose();
		return width;
	}
	
	/**
	 * Attaches a JFace tooltip showing text, shifted 10 pixels right and down from the pointer
	 * position.
	 */
	private void createToolTip(Control c,String text){
		DefaultToolTip toolTip = new DefaultToolTip(c);
	toolTip.setText(text);
	toolTip.setShift(new Point(10, 10));

	}
	/**
	 * Validates one numeric field and returns the text to store: "" for empty input, otherwise
	 * "0x" plus the hex of the parsed value, so "4096", "0x1000" and "#1000" all become "0x1000".
	 * Parse errors are recorded inside getLongValue, which then leaves the value at 0.
	 */
	private String changeData(String _text,FieldType type){
		String text=_text;
		try{
			// Empty text clears this field's error here, because getLongValue is not called for
			// it.
			if(Tools.isEmpty(text)){
				text="";
			
				reportError(type,null);
			}else{
				long l=getLongValue(text,type);
				String s=Long.toHexString(l);
				// Long.toHexString yields lowercase digits without leading zeros, so 255 becomes
				// "0xff".
				text="0x"+s;
			}
		}catch(NumberFormatException e){
			return text;
		}finally{
			// Runs on every path, so the owning tab's message matches errMap after each edit.
			reportError();
		}
		
		return text;
	}
	
	@Override
	public void boardChanged(BoardData oldBoard, BoardData newBoard) {

	}

	/**
	 * Switches the tab to newBoard and reloads every widget from it; newBoard must not be null,
	 * since getARMConfig is called on it before updateInfo's null check.
	 */
	protected void refreshData(BoardData newBoard) {
		this.currentBoard = newBoard;
		this.armConfig=currentBoard.getARMConfig();
		activeBoardChanged(newBoard);
	}

	/**
	 * Any switch of the active board reloads all widgets.
	 */
	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		updateInfo(newBoard);
	}


	@Override
	protected String getDescription() {
		return Messages.getString("ARMConfigurationTab.Description"); 
	}

	

	/**
	 * Edit actions are enabled through the owning tab each time menus are validated.
	 */
	@Override
	public void validateMenuActions() {
		config.setTextActionEnable();
	}

	/**
	 * Taking focus reloads every widget from the current board, so a field where "4096" was typed
	 * shows the stored "0x1000" afterwards.
	 */
	@Override
	public void setFocus() {
		updateInfo(this.currentBoard);

	}

	/**
	 * Sends one error message to the owning tab, or null to clear it when errMap is empty. HashMap
	 * iteration order is unspecified, so when several fields are invalid, which message shows is
	 * not tied to the order of the fields.
	 */
	private void reportError(){
		Iterator<ErrorType> iterator=this.errMap.values().iterator();
		if(iterator.hasNext()){
			ErrorType err=iterator.next();
			config.reportError(ErrorMessages.getErrorMsg(err));
		}else{
			config.reportError(null);
		}
	}
	/**
	 * Takes the caption colour from Images and the white and red colours from the Display's system
	 * colours.
	 */
	@Override
	protected void initFontColor(Composite parent) {
		Display display = parent.getDisplay();

		this.colorLabel = Images.getColor(Images.ColorType.colorLabel);
		this.colorWhite = display.getSystemColor(SWT.COLOR_WHITE);
		this.colorRed = display.getSystemColor(SWT.COLOR_RED);
	}

	/**
	 * Loads all widgets from newBoard; a null board leaves them unchanged. validModify is cleared
	 * first, so the modify events raised by each setText only validate and colour captions, and it
	 * is set again at the end so later user edits reach the model.
	 */
	private void updateInfo(BoardData newBoard) {
		if (newBoard == null) {
			return;
		}
		this.validModify = false;
		this.monitor = newBoard.getMonitor();
		updateMonitor(monitor);
		
		this.armConfig = newBoard.getARMConfig();
		
		// The parts are cached in fields so they belong to the same armConfig that the listeners
		// write into.
		this.semihosting = armConfig.Semihosting();
		updateSemiHosting(this.semihosting);
		this.stackHeap = armConfig.StackHeap();
		updateStackHeap(this.stackHeap);
		this.vectors = armConfig.Vectors();
		updataVectors(this.vectors);

		// An unset top of memory shows as an empty field, which changeData treats as valid.
		if (armConfig.isSetTopMemory()) {
			textTopOfMemory.setText(armConfig.getTopMemory());
		} else {
			textTopOfMemory.setText("");
		}
		this.validModify = true;
	}

	/**
	 * Selects exactly one of the two semihosting buttons and shows each unset number as "", which
	 * clears that field's error during the load.
	 */
	private void updateSemiHosting(ARMConfig.Semihosting semihosting){
		boolean isEnabled=semihosting.isEnabled();
		if(isEnabled){
			this.btnSemiEnable.setSelection(true);
			this.btnSemiDisable.setSelection(false);
		}else{
			this.btnSemiDisable.setSelection(true);
			this.btnSemiEnable.setSelection(false);
		}
		
		String vector="";
		if(semihosting.isSetVector()){
			vector=semihosting.getVector();
		}
		this.textVector.setText(vector);
		
		String arm_svc_num="";
		if(semihosting.isSetArm_svc_num()){
			arm_svc_num=semihosting.getArm_svc_num();
		}
		this.txtARMSvcNo.setText(arm_svc_num);
		
		String thumb_svc_num="";
		if(semihosting.isSetThumb_svc_num()){
			thumb_svc_num=semihosting.getThumb_svc_num();
		}
		this.textThrum.setText(thumb_svc_num);
	}
	/**
	 * Each unset value shows as "", which also replaces the initial "0x4000" heap size default.
	 */
	private void updateStackHeap(ARMConfig.StackHeap stackHeap){
		if(stackHeap.isSetHeapBase()){
			this.textHeapBase.setText(stackHeap.getHeapBase());
		}else{
			this.textHeapBase.setText("");
		}
		if(stackHeap.isSetStackBottom()){
			this.textStackBottom.setText(stackHeap.getStackBottom());
		}else{
			this.textStackBottom.setText("");
		}
		if(stackHeap.isSetStackSize()){
			this.textStackSize.setText(stackHeap.getStackSize());
		}else{
			this.textStackSize.setText("");
		}
		if(stackHeap.isSetHeapSize()){
			this.textHeapSize.setText(stackHeap.getHeapSize());
		}else{
			this.textHeapSize.setText("");
		}
	}
	/**
	 * An empty type falls back to the default monitor type and an empty option to "", so the combo
	 * does not show a blank type.
	 */
	private void updateMonitor(Monitor monitor){
		String type=monitor.getType();
		if(Tools.isEmpty(type)){
			type=IGUIConstants.Default_Monitor_Type;
		}
		this.comboType.setText(type);
		String option=monitor.getOption();
		if(Tools.isEmpty(option)){
			option="";
		}
		this.textOption.setText(option);
	}
	/**
	 * Copies each of the seven vector flags into its button.
	 */
	private void updataVectors(ARMConfig.Vectors vectors){
		if(vectors.isReset()){
			this.btnReset.setSelection(true);
		}else{
			this.btnReset.setSelection(false);
		}
		if(vectors.isUndefined()){
			this.btnUndefined.setSelection(true);
		}else{
			this.btnUndefined.setSelection(false);
		}
		if(vectors.isP_Abort()){
			this.btnPabort.setSelection(true);
		}else{
			this.btnPabort.setSelection(false);
		}
		if(vectors.isD_Abort()){
			this.btnDabort.setSelection(true);
		}else{
			this.btnDabort.setSelection(false);
		}
		if(vectors.isIRQ()){
			this.btnIrq.setSelection(true);
		}else{
			this.btnIrq.setSelection(false);
		}
		if(vectors.isFIQ()){
			this.btnFiq.setSelection(true);
		}else{
			this.btnFiq.setSelection(false);
		}
		if(vectors.isSVC()){
			this.btnSVC.setSelection(true);
		}else{
			this.btnSVC.setSelection(false);
		}
	}
	private void setTextColor(Text text){
		text.setBackground(this.colorWhite);
	}
	/**
	 * White background to match the form; the foreground is set only when Images supplied a
	 * caption colour.
	 */
	private void setLabelColor(Label label){
		label.setBackground(this.colorWhite);
		if(this.colorLabel!=null){
			label.setForeground(colorLabel);
		}
	}
	@Override
	protected String getTitle() {
		return Messages.getString("TitleToolsInfo");
	}

	/**
	 * Returns no help context ID for this tab.
	 */
	@Override
	protected String getHelpContextID() {
		return null;
	}

	/**
	 * Places this tab among the configuration pages.
	 */
	@Override
	public TargetPageType getPageType() {
		return TargetPageType.Configuration;
	}

	/**
	 * Returns the executor created with this tab, so commands use this tab's text list.
	 */
	@Override
	public ITREActionExecutor getActionExecutor() {
		return executor;
	}

	/**
	 * True only while one of the nine listed Text fields has keyboard focus; focus on the combo or
	 * a button counts as not focused.
	 */
	protected boolean isFocused() {
		if(getActiveItem()!=null){
			return true;
		}
		
		return false;
	}
	/**
	 * Returns the first field in textList that holds focus, or null when none does.
	 */
	private Text getActiveItem(){
		
		for(Text item:textList){
			if(item.isFocusControl()){
				return item;
			}
		}
		return null;
	}

	/**
	 * Edit command handler for this tab; cut, copy, paste, delete and select-all act only on the
	 * focused text field and do nothing when none is focused.
	 */
	private class ToolsInfoActionExecutor implements ITREActionExecutor{

		@Override
		public void cut() {
			Text text=getActiveItem();
			if(text!=null){
				text.cut();
			}
		}

		@Override
		public void copy() {
			Text text=getActiveItem();
			if(text!=null){
				text.copy();
			}
			
		}

		/**
		 * Removes the selected range by rebuilding the text; empty text or an empty selection
		 * leaves the field as it is.
		 */
		@Override
		public void delete() {
			Text textItem=getActiveItem();
			if(textItem!=null){								
				if(!Tools.isEmpty(textItem.getText())){
					String s=textItem.getText();
					
					// x is the selection start and y its end; for "0x1234" with 2..4 selected the
					// result is "0x34" with the caret at 2.
					Point p=textItem.getSelection();
					
					if(p.x==p.y){
						return;
					}
					
					// setText fires the field's modify listener, so the shortened value is
					// validated and stored like typed input.
					textItem.setText(s.substring(0, p.x)+s.substring(p.y));	
					textItem.setSelection(p.x,p.x);
				}
			}
			
		}

		@Override
		public void insert() {
						
		}

		/**
		 * Pasted text goes through the field's modify listener like typed text.
		 */
		@Override
		public void paste() {
			Text text=getActiveItem();
			if(text!=null){
				text.paste();
			}
		}

		@Override
		public void redo() {
			
		}

		@Override
		public void selectAll() {
			Text text=getActiveItem();
			if(text!=null){
				text.selectAll();
			}
		}

		@Override
		public void selectCol() {
			
			
		}

		@Override
		public void selectRow() {
			
			
		}

		@Override
		public void undo() {
			
			
		}
		
	}
}
