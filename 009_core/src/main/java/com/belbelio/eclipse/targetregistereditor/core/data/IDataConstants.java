/*
 * Lists of allowed option strings for the editor's data model, with defaults, all held as
 * interface constants, which are implicitly public, static and final. Each list is a String array.
 * Many defaults are read from a list by index when the interface is initialized, so they keep the
 * string value and not the position. Nested interfaces group the options by element type. Several
 * of them reuse top-level constants or whole arrays, such as the width strings and Value_Boolean.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface IDataConstants {
	
	/**
	 * Support options that can be used for register fields. 
	 */
	public static final String[] SupportOptions = {"Supported","Unsupported"};
	/**
	 * The default is chosen by array index, so reordering SupportOptions changes it: index 1 makes
	 * "Unsupported" the default and index 0 gives SupportedOption "Supported".
	 */
	public static final String DefauleSupportOption = SupportOptions[1];
	public static final String SupportedOption = SupportOptions[0];
	
	/**
	 * reg.access and mem.access options that can be used.
	 */
	public static final String ACCESS_ReadOnly = "Read Only";
	public static final String ACCESS_WriteOnly = "Write Only";
	public static final String ACCESS_ReadWrite = "Read Write";
	public static final String[] ACCESS = {ACCESS_ReadOnly,ACCESS_WriteOnly,ACCESS_ReadWrite};
	/**
	 * Index 2 makes "Read Write" the default access.
	 */
	public static final String DefaultAccess = ACCESS[2];
	
	/**
	 * endianess option that can be used.
	 */
	public static final String Endianess_Big = "big";
	public static final String Endianess_Little = "little";
	public static final String[] Endianess = {Endianess_Big,Endianess_Little};
	/**
	 * Index 1 makes "little" the default.
	 */
	public static final String defaultEndianess = Endianess[1];
	
	/**
	 * mem.width option that can be used.
	 */
	public static final String WIDTH_1 = "1";
	public static final String WIDTH_2 = "2";
	public static final String WIDTH_4 = "4";
	public static final String WIDTH_8 = "8";
	public static final String[] WIDTH = {WIDTH_1,WIDTH_2,WIDTH_4,WIDTH_8};
	/**
	 * Widths are kept as decimal strings, and index 2 makes "4" the default.
	 */
	public static final String DefaultWidth = WIDTH[2];
	
	/**
	 * mem.access_size option that can be used.
	 */
	public static final String[] ACCESS_SIZE = {WIDTH_1,WIDTH_2,WIDTH_4,WIDTH_8};
	/**
	 * ACCESS_SIZE is a separate array with the same four strings as WIDTH, but its default at
	 * index 1 is "2", not the "4" used for width.
	 */
	public static final String DefaultAccessSize = ACCESS_SIZE[1];
	
	public static final String Value_True = "True";
	public static final String Value_False = "False";
	/**
	 * This same array object is reused by RTOS and ARMConfig. Its entries are capitalised, unlike
	 * the lowercase pairs further down.
	 */
	public static final String[] Value_Boolean = {Value_True,Value_False};
	
	/**
	 * allow the reg.state to be used.
	 */
	public static final String[] States = {"Active","Inactive","Retention","Off"};
	
	public static final String Value_Enabled = "Enabled";
	public static final String Value_Disabled = "Disabled";
	public static final String[] Value_Beabled = {Value_Enabled,Value_Disabled};
	
	/**
	 * This literal equals Value_sw_bkpts[1] only by content. It is lowercase, unlike
	 * Value_Disabled, so case-sensitive equals checks between the two sets fail.
	 */
	public static final String Default_sw_bkpts =  "disabled";
	public static final String[] Value_sw_bkpts = {"enabled","disabled"};
	
	/**
	 * Options for mem.volatile property.
	 */
	public static final String[] Volatitle = {"normal","on_read","on_write","on_both"};
	/**
	 * Index 0 makes "normal" the default.
	 */
	public static final String Volatitle_Default = Volatitle[0];
	
	public static final String[] BoardType = {"BOARD","CHIP","COMPONENT"};
	/**
	 * Index 0 makes "BOARD" the default.
	 */
	public static final String Default_BoardType =  BoardType[0];
	
	public static final String Default_Category = "Default";
	/**
	 * Unlike the width strings, the default size is a long.
	 */
	public static final long Default_Size = 4;
	
	public static final String[] AddressType = {"Non-Secure","Secure"};
	/**
	 * Index 0 makes "Non-Secure" the default.
	 */
	public static final String DefauleAddressType = AddressType[0];
	
	/**
	 * pre-defined values of cpu_setup/connect modes.
	 */
	public static final String[] conModes = {"no_reset_and_stop",
		 "no_reset_and_no_stop",
		 "reset_and_stop",
		 "reset_and_no_stop",
		 "prompt"};
	/**
	 * Both mode lists end with "prompt", and no default is defined for either.
	 */
	public static final String[] disModes = {"as_is_with_debug","as_is_without_debug","prompt"};
	
	/**
	 * configuration properties of map_rule.
	 */
	public interface MapRule {
		String TRIGGER_Init = "On Initialization";
		String TRIGGER_Request = "On Request";
		String TRIGGER_Stop = "On Stop";
		String[] TRIGGER = {TRIGGER_Init,TRIGGER_Request,TRIGGER_Stop};
		/**
		 * The default is bound to the TRIGGER_Init constant and not to an index, so reordering
		 * TRIGGER leaves it unchanged.
		 */
		String TRIGGER_Default= TRIGGER_Init;
		
	}
	
	/**
	 * configurations of memory.
	 */
	public interface Memory {
		String TYPE_RAM = "RAM";
		String TYPE_ROM = "ROM";
		String TYPE_WOM = "WOM";
		String TYPE_NOMEM = "NOMEM";
		String TYPE_AUTO = "Auto";
		String TYPE_PROMPT = "Prompt";
		String TYPE_FLASH = "Flash";
		String[] TYPE = {TYPE_RAM,TYPE_ROM,TYPE_WOM,TYPE_NOMEM,TYPE_AUTO,TYPE_PROMPT,TYPE_FLASH};
		/**
		 * This default is also bound by name to TYPE_RAM, not by position.
		 */
		String DefaultType = TYPE_RAM;
		
		String[] Access_rule ={"single","dual","dual-port"};
		String DefaultAccess_rule = Access_rule[0];
		
		String[] Shared = {"none","direct"};
		String DefaultShared = Shared[0];
		
		/**
		 * These are context identifier strings, with no default defined next to them.
		 */
		String[] Context = {"com.belbelio.rvd.flashprogrammer","com.belbelio.elipse.flashprogrammer"};
	
	}
	
	/**
	 * configurations of peripheral.
	 */
	public interface Peripheral {
		String TYPE_SERIAL = "serial";
		String TYPE_PARALLEL = "parallel";
		String TYPE_BLOCK = "block";
		String TYPE_NETWORK = "network";
		String TYPE_DISPLAY = "display";
		String TYPE_OTHER = "other";
		String[] TYPE = {TYPE_SERIAL,TYPE_PARALLEL,TYPE_BLOCK,TYPE_NETWORK,TYPE_DISPLAY,TYPE_OTHER};
		/**
		 * Index 0 makes "serial" the default peripheral type.
		 */
		String DefaultType = TYPE[0];
		
		String[] ACCESS_METHOD_Type = {"buffer","DMA","polled","other"};
	
	}
	
	/**
	 * configurations of register.
	 */
	public interface Register{
		String[] Memory_Type = {"Default","Program","Data","IO"};
		String Memory_Type_Default = Memory_Type[0];
		
		String[] Type = {"Signed", "Unsigned", "Pointer", "Float", "Double", "Label"};
		/**
		 * Index 0 gives "Default" for memory type and "Signed" for register type.
		 */
		String Type_Default = Type[0];
		
		/**
		 * This is a third array holding the same four width strings, with no default defined here.
		 */
		String[] Access_size = {WIDTH_1,WIDTH_2,WIDTH_4,WIDTH_8};
	}
	
	/**
	 * configurations of concat_register.
	 */
	public interface ConcatReg {
		
		/**
		 * This refers to the same array object as Register.Type, so a change to an element shows
		 * through both names.
		 */
		String[] Type = Register.Type; 
		String Type_Default = Register.Type_Default;
	}
	
	/**
	 * configurations of aps_load
	 */
	public interface AppLoad {
		String[] LoadSetPC = { "Normal", "None", "to_zero" };
		String LoadSetPC_Default = LoadSetPC[0];
		
		String[] LoadUsing = {"Normal", "Symbols_Only", "Shell_Command"};
		String LoadUsing_Default = LoadUsing[0];
		
	}
	
	/**
	 * configurations of logic_analyzer.
	 */
	public interface LogicAnalyzer{
		String[] Vendor = {"ARM","AGL","TEK"};
		String[] LoadWhen = {"Connect", "Image_Load","Symbol_Match","First_Use"};
		String LoadWhen_Default = LoadWhen[0];
		
	}
	
	/**
	 * configurations of rtos.
	 */
	public interface RTOS{
		String[] EventCapture = Value_Boolean;
		/**
		 * Event capture reuses Value_Boolean and defaults to "False".
		 */
		String EventCapture_Default = Value_False;
		
		String[] LoadWhen = {"connect","Image_load"};
		/**
		 * Index 1 gives "Image_load", whose case differs from LogicAnalyzer's "Image_Load".
		 */
		String LoadWhen_Default = LoadWhen[1];
		
		String[] ExitOption = {"End_on_Disconnect","End_RSD_on_Unload","End_on_Unload","Prompt_on_Unload"};
		/**
		 * Index 3 makes "Prompt_on_Unload" the default.
		 */
		String ExitOption_Default = ExitOption[3];
		
		String[] SystemStop = {"Never","Prompt","Don\ufffd\ufffdt_Prompt"};
		/**
		 * The default is the third SystemStop entry by index.
		 */
		String SystemStop_Default = SystemStop[2];
		
		String[] Rsd = {"Enable","Disable"};
		/**
		 * Index 0 makes "Enable" the default.
		 */
		String Rsd_Default = Rsd[0];
	}
	
	public interface ARMConfig {
		
		/**
		 * Semihosting, Vectors and VectorCatch all point at the shared Value_Boolean array. The
		 * semihosting default is "True".
		 */
		String[] Semihosting = Value_Boolean;
		String Semihosting_Default = Value_True;
		
		String[] Vectors = Value_Boolean;
		/**
		 * Reset, Underfined, Address, IRQ, FIQ and Error default to "True"; SVC, Pabort and Dabort
		 * default to "False".
		 */
		String Reset_Default = Value_True;
		String Underfined_Default = Value_True;
		String SVC_Default = Value_False;
		String Pabort_Default = Value_False;
		String Dabort_Default = Value_False;
		String Address_Default = Value_True;
		String IRQ_Default = Value_True;
		String FIQ_Default = Value_True;
		String Error_Default = Value_True;
		
		String[] VectorCatch = Value_Boolean;
		String VaectorCatch_Default = Value_True;
		
		/**
		 * SVC numbers and the vector default are kept as hex-formatted strings, not numeric
		 * values.
		 */
		String DefaultArm_svc_num = "0x123456";
		String DefaultThumb_svc_num = "0xab";
		
		String DefaultVector = "0x8";
	}
	
	/**
	 * configurations of Monitor.
	 */
	public interface Monitor {
		String[] Type = {"None","RealMonitor"};
		/**
		 * Index 0 makes "None" the default monitor type.
		 */
		String Type_Default = Type[0];
	}
}
