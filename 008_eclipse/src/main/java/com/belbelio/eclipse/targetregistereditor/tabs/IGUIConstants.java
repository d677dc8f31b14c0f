/*
 * Holds shared constants for the register editor screens: choice lists whose labels Messages
 * supplies when the interface is first initialized, default values picked from those lists by
 * index, Eclipse help context ids, and fixed display strings. Fields declared without modifiers
 * are still public static final because they sit in an interface. The defaults below read fixed
 * positions, so reordering an array changes which label they return.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

/**
 * Define constant values for register editor user interface.
 * 
 * For example display string value.
 * 
 */
public interface IGUIConstants {
	/** The separator, used in ids strings */
	public static final String SEPARATOR = ","; //$NON-NLS-1$
	
	/**
	 * Three labels from the keys ACSS.RO, ACSS.WO and ACSS.RW, in that order.
	 */
	public static final String[] ACCESS = { 
		Messages.getString("ACSS.RO"), Messages.getString("ACSS.WO"), Messages.getString("ACSS.RW") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};
	
	/**
	 * Key suffixes grow as powers of two, so index i holds the label for key Width.(2^i): index 0
	 * is Width.1, index 3 is Width.8.
	 */
	public static final String[] WIDTH = {
		Messages.getString("Width.1"), Messages.getString("Width.2"), Messages.getString("Width.4"), Messages.getString("Width.8") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	/**
	 * Same four-entry, power-of-two layout as WIDTH, read from the AccessSize keys.
	 */
	public static final String[] ACCESS_SIZE = { 
		Messages.getString("AccessSize.1"), Messages.getString("AccessSize.2"), Messages.getString("AccessSize.4"), Messages.getString("AccessSize.8") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};
	
	/**
	 * Index 0 is the NonSecure label, index 1 the Secure label.
	 */
	public static final String[] ADDRESS_TYPE = { 
		Messages.getString("AddressType.NonSecure"), //$NON-NLS-1$
		Messages.getString("AddressType.Secure") //$NON-NLS-1$
	};
	
	public static final String[] Prefix = {
		Messages.getString("BlockGraphic.N"), Messages.getString("BlockGraphic.S") //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	public static final String[] Endianess = { 
		Messages.getString("Endianess_Big"), Messages.getString("Endianess_Little") //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	/**
	 * Index 1, the Endianess_Little label; Java rejects a forward reference here, so this line
	 * must stay below the array.
	 */
	String DefauleEndianess = Endianess[1];
	
	public static final String[] TRIGGER = { 
		Messages.getString("MapRule.TRIGGER_Init"), //$NON-NLS-1$
		Messages.getString("MapRule.TRIGGER_Request"), //$NON-NLS-1$
		Messages.getString("MapRule.TRIGGER_Stop")}; //$NON-NLS-1$
	
	/**
	 * Literal text, not looked up through Messages, so these four labels are never translated.
	 */
	public static final String[] States = {"Active", "Inactive", "Retention", "Off"};
	
	/**
	 * Seven entries; the trailing comma adds no element.
	 */
	public static final String[] MEMORY_TYPE = { 
		Messages.getString("Memory.TYPE_RAM"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_ROM"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_WOM"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_NOMEM"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_AUTO"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_PROMPT"), //$NON-NLS-1$
		Messages.getString("Memory.TYPE_FLASH"), //$NON-NLS-1$
	};
	
	public static final String[] FILTER_TYPE = { 
		Messages.getString("GUI.AddressType"), //$NON-NLS-1$
		Messages.getString("GUI.PowerDomain") //$NON-NLS-1$
	};
	
	public static final String[] MONITOR_TYPE = { 
		Messages.getString("IGUIConstants.MonitorNone"), //$NON-NLS-1$
		Messages.getString("IGUIConstants.MonitorReal") //$NON-NLS-1$
	};
	
	/**
	 * Index 0, the MonitorNone label.
	 */
	String Default_Monitor_Type = MONITOR_TYPE[0];
	
	public static final String[] Context = {
		Messages.getString("IGUIConstants.RVD"), //$NON-NLS-1$
		Messages.getString("IGUIConstants.Eclipse") //$NON-NLS-1$
	};
	
	public static final String[] TrustZone =  { 
		Messages.getString("OverViewTab.TrustSupport"), //$NON-NLS-1$
		Messages.getString("OverViewTab.TrustUnsupport") //$NON-NLS-1$
	};
	
	/**
	 * Index 1, the TrustUnsupport label.
	 */
	String DefauleTrustZone = TrustZone[1];
	
	public static final String[] PowerDomain =  {
		Messages.getString("OverViewTab.PowerSupport"), //$NON-NLS-1$
		Messages.getString("OverViewTab.PowerUnsupport") //$NON-NLS-1$
	};
	
	/**
	 * Index 1, the PowerUnsupport label.
	 */
	String DefaulePowerDomain = PowerDomain[1];
	
	/** the context help for editors:context */
	public final String helpContextBitField = "com.belbelio.targetconfigurationeditor.docs.help_bitfield"; //$NON-NLS-1$
	
	/**
	 * Every help id shares the prefix com.belbelio.targetconfigurationeditor.docs and differs only
	 * in the page suffix after it.
	 */
	public final String helpContextEnumeration = "com.belbelio.targetconfigurationeditor.docs.help_enumeration"; //$NON-NLS-1$
	
	public final String helpContextMemory = "com.belbelio.targetconfigurationeditor.docs.help_memory_graphic"; //$NON-NLS-1$
	
	public final String helpContextMemoryTable = "com.belbelio.targetconfigurationeditor.docs.help_memory_table"; //$NON-NLS-1$
	
	public final String helpContextOverview = "com.belbelio.targetconfigurationeditor.docs.help_overview"; //$NON-NLS-1$
	
	public final String helpContextGroupView = "com.belbelio.targetconfigurationeditor.docs.help_groupView"; //$NON-NLS-1$
	
	public final String helpContextPeripheralGraphic = "com.belbelio.targetconfigurationeditor.docs.help_peripheral_graphic"; //$NON-NLS-1$
	
	/**
	 * help page for duplicate peripheral dialog.
	 */
	public final String helpContextDupPeripheralGraphic="com.belbelio.targetconfigurationeditor.docs.help_dupperipheral"; //$NON-NLS-1$
	
	/**
	 * help page for import library dialog.
	 */
	public final String helpImportPeripheralLibraryDialog="com.belbelio.targetconfigurationeditor.docs.help_importperipherallib"; //$NON-NLS-1$

	public final String helpContextParaMemory = "com.belbelio.targetconfigurationeditor.docs.help_memory_context"; //$NON-NLS-1$
	
	public final String helpContextPeripheralTable = "com.belbelio.targetconfigurationeditor.docs.help_peripheral_table"; //$NON-NLS-1$
	
	public final String helpContextRegister = "com.belbelio.targetconfigurationeditor.docs.help_register"; //$NON-NLS-1$
	
	public final String helpContextConcatRegister = "com.belbelio.targetconfigurationeditor.docs.help_concat_register"; //$NON-NLS-1$
	
	public final String helpContextConfiguration = "com.belbelio.targetconfigurationeditor.docs.help_configuration"; //$NON-NLS-1$
	
	public final String helpContextBoardAction = "com.belbelio.targetconfigurationeditor.docs.help_set_board";  //$NON-NLS-1$

	public final String helpPreference = "com.belbelio.targetconfigurationeditor.docs.help_preference"; //$NON-NLS-1$
	
	/**
	 * Id of the Eclipse help view contributed by org.eclipse.help.ui.
	 */
	public final String HelpView_ID = "org.eclipse.help.ui.HelpView"; //$NON-NLS-1$
	
	/**
	 * Both placeholders are bracketed literals and, unlike the arrays above, are not localized.
	 */
	public final String UndefinedName = "<Undefined>"; //$NON-NLS-1$
	
	public final String DefaultEmpty = "<Empty>"; //$NON-NLS-1$
	
	public final String FixedMapRule = "Fixed"; //$NON-NLS-1$
	
	public final String None = "None"; //$NON-NLS-1$
	
	public final String ViewAllMemory = "View All Memory"; //$NON-NLS-1$
	
	public final String ViewAllPeripheral = "View All Peripherals"; //$NON-NLS-1$
	
	/**
	 * Plain English values, not read through Messages.
	 */
	public static final String valueAbsolute = "Absolute"; //$NON-NLS-1$
	
	public static final String valueExpression = "Expression"; //$NON-NLS-1$
	
	public static final String ConditionalData = "Conditional data"; //$NON-NLS-1$
}
