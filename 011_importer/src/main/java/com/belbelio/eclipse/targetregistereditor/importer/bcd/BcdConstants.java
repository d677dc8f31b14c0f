/*
 * Holds the string keys and integer codes that the BCD importer classes in this package share:
 * section tag names, field names, token type codes, a few literal values, the platform line
 * separator and two localized button labels. Classes get them by implementing or naming the
 * interface. It has no methods, and its only state is these constants, which are fixed once the
 * interface has been initialized.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

/**
 * Package-private, so only classes in this package can see it. Every field in an interface is
 * implicitly public, static and final, so the explicit static modifiers below change nothing.
 */
interface BcdConstants {

	/**
	 * Each String here is set from a literal and is implicitly final, so it is a compile-time
	 * constant that javac copies into each class that uses it. Reading these never triggers
	 * initialization of the interface. Changing a value means recompiling every class that uses
	 * it. The $NON-NLS-1$ markers tell Eclipse's externalization tooling not to report these
	 * literals as untranslated text.
	 */
	static String tagAdvInfo = "Advanced_Information" ; //$NON-NLS-1$
	static String tagMemory = "Memory_block" ; //$NON-NLS-1$
	static String tagPeripheral = "Peripherals" ; //$NON-NLS-1$
	static String tagBitField = "bit_fields" ; //$NON-NLS-1$
	static String tagRegister = "Register" ; //$NON-NLS-1$
	static String tagEnumeration = "Register_enum" ; //$NON-NLS-1$
	static String tagMapRule = "Map_rule" ; //$NON-NLS-1$
	static String tagArmConfig = "ARM_config" ; //$NON-NLS-1$
	static String tagRegister_window = "Register_window" ; //$NON-NLS-1$
	static String tagConcat_Register = "Concat_Register" ; //$NON-NLS-1$
	static String tagVectors = "Vectors" ; //$NON-NLS-1$
	static String tagSemihosting = "Semihosting" ; //$NON-NLS-1$
	static String tagRegister_Pos_Len = "Register_Pos_Len" ; //$NON-NLS-1$
	static String tagCross_trigger = "Cross_trigger" ; //$NON-NLS-1$
	static String tagAttributes = "Attributes" ; //$NON-NLS-1$
	static String tagMonitor = "Monitor" ; //$NON-NLS-1$
	static String tagApplication_Load = "Application_Load" ; //$NON-NLS-1$
	static String tagRTOS = "RTOS" ; //$NON-NLS-1$
	static String tagStack_Heap = "Stack_Heap" ; //$NON-NLS-1$
	static String tagComments = "comments" ; //$NON-NLS-1$


	/**
	 * Same rules as the tag names above. These are key names rather than section names, and
	 * several share words with tags, such as fieldRegister and tagRegister, so take care to use
	 * the right group.
	 */
	static String fieldBOARD = "BOARD" ; //$NON-NLS-1$
	static String fieldDescription = "description" ; //$NON-NLS-1$
	static String fieldStart = "start" ; //$NON-NLS-1$
	static String fieldLength = "length" ; //$NON-NLS-1$
	static String fieldNames = "names" ; //$NON-NLS-1$
	static String fieldBase = "base" ; //$NON-NLS-1$
	static String fieldGui_name = "gui_name" ; //$NON-NLS-1$
	static String fieldRead_only = "read_only" ; //$NON-NLS-1$
	static String fieldEnum = "enum" ; //$NON-NLS-1$
	static String fieldPosition = "position" ; //$NON-NLS-1$
	static String fieldSize = "size" ; //$NON-NLS-1$
	static String fieldLine = "line" ; //$NON-NLS-1$
	static String fieldEndianess = "endianess" ; //$NON-NLS-1$
	static String fieldCommands = "commands" ; //$NON-NLS-1$
	static String fieldAccess = "access" ; //$NON-NLS-1$
	static String fieldFlash_type = "flash_type" ; //$NON-NLS-1$
	static String fieldRegister = "register" ; //$NON-NLS-1$
	static String fieldMask = "mask" ; //$NON-NLS-1$
	static String fieldValue = "value" ; //$NON-NLS-1$
	static String fieldOn_equal = "on_equal" ; //$NON-NLS-1$
	static String fieldUpdate_rule = "update_rule" ; //$NON-NLS-1$
	static String fieldType = "type" ; //$NON-NLS-1$
	static String fieldWrite_only = "write_only" ; //$NON-NLS-1$
	static String fieldVolatile = "volatile" ; //$NON-NLS-1$
	static String fieldBoardChip_name = "boardChip_name" ; //$NON-NLS-1$
	static String fieldCHIP = "CHIP" ; //$NON-NLS-1$
	static String fieldTop_memory = "top_memory" ; //$NON-NLS-1$
	static String fieldVector_catch = "vector_catch" ; //$NON-NLS-1$
	static String fieldReset = "Reset" ; //$NON-NLS-1$
	static String fieldUndefined = "Undefined" ; //$NON-NLS-1$
	static String fieldP_Abort = "P_Abort" ; //$NON-NLS-1$
	static String fieldD_Abort = "D_Abort" ; //$NON-NLS-1$
	static String fieldAddress = "Address" ; //$NON-NLS-1$
	static String fieldError = "Error" ; //$NON-NLS-1$
	static String fieldEnabled = "enabled" ; //$NON-NLS-1$
	static String fieldRegister_base = "register_base" ; //$NON-NLS-1$
	static String fieldRegister_length = "register_length" ; //$NON-NLS-1$
	static String fieldWait_states = "wait_states" ; //$NON-NLS-1$
	static String fieldSigned = "signed" ; //$NON-NLS-1$
	static String fieldTrig_in_ena = "trig_in_ena" ; //$NON-NLS-1$
	static String fieldTrig_in_dis = "trig_in_dis" ; //$NON-NLS-1$
	static String fieldTrig_out_ena = "trig_out_ena" ; //$NON-NLS-1$
	static String fieldTrig_out_dis = "trig_out_dis" ; //$NON-NLS-1$
	static String fieldInternal = "internal" ; //$NON-NLS-1$
	static String fieldAccess_size = "access_size" ; //$NON-NLS-1$
	static String fieldMemory_type = "memory_type" ; //$NON-NLS-1$
	static String fieldLow_name = "low_name" ; //$NON-NLS-1$
	static String fieldLow_mask = "low_mask" ; //$NON-NLS-1$
	static String fieldHigh_shift = "high_shift" ; //$NON-NLS-1$
	static String fieldHigh_mask = "high_mask" ; //$NON-NLS-1$
	static String fieldLow_shift = "low_shift" ; //$NON-NLS-1$
	static String fieldHigh_name = "high_name" ; //$NON-NLS-1$
	static String fieldConnect_mode = "connect_mode" ; //$NON-NLS-1$
	static String fieldDisconnect_mode = "disconnect_mode" ; //$NON-NLS-1$
	static String fieldInclude_on_load = "include_on_load" ; //$NON-NLS-1$
	static String fieldSw_bkpts = "sw_bkpts" ; //$NON-NLS-1$
	static String fieldVendor = "vendor" ; //$NON-NLS-1$
	static String fieldLoad_when = "load_when" ; //$NON-NLS-1$
	static String fieldExit_Options = "Exit_Options" ; //$NON-NLS-1$
	static String fieldRSD = "RSD" ; //$NON-NLS-1$
	static String fieldSystem_Stop = "System_Stop" ; //$NON-NLS-1$
	static String fieldStack_bottom = "stack_bottom" ; //$NON-NLS-1$
	static String fieldStack_size = "stack_size" ; //$NON-NLS-1$
	static String fieldHeap_base = "heap_base" ; //$NON-NLS-1$
	static String fieldHeap_size = "heap_size" ; //$NON-NLS-1$
	static String fieldSVC = "SVC" ; //$NON-NLS-1$
	static String fieldIRQ = "IRQ" ; //$NON-NLS-1$
	static String fieldFIQ = "FIQ" ; //$NON-NLS-1$
	static String fieldVector = "vector" ; //$NON-NLS-1$
	static String fieldArm_svc_num = "arm_svc_num" ; //$NON-NLS-1$
	static String fieldThumb_svc_num = "thumb_svc_num" ; //$NON-NLS-1$
	static String fieldBase_address = "base_address" ; //$NON-NLS-1$
	static String fieldCpu_id = "cpu_id" ; //$NON-NLS-1$
	static String fieldProperties = "properties" ; //$NON-NLS-1$
	static String fieldEvent_capture = "event_capture" ; //$NON-NLS-1$
	static String fieldSym_match = "sym_match" ; //$NON-NLS-1$
	static String fieldConfig = "config" ; //$NON-NLS-1$
	static String fieldMachine = "machine" ; //$NON-NLS-1$
	static String fieldOption = "option" ; //$NON-NLS-1$
	static String fieldClock_speed = "clock_speed" ; //$NON-NLS-1$
	static String fieldFpoint_emu = "fpoint_emu" ; //$NON-NLS-1$
	static String fieldConfig_file = "config_file" ; //$NON-NLS-1$

	/* Token types */
	int typeInvalid = 0;
	/**
	 * These are plain int constants, not an enum, so nothing stops two types from sharing a value.
	 * The values shown run from 0 to 26 with no repeats, so a new type should take an unused
	 * number such as 27.
	 */
	int typeEOR = 1;
	int typeDOWN = 2;
	int typeUP = 3;
	int typeID = 4;
	int typeQUOTED_STRING = 5;
	int typeEQUALS = 6;
	int typeDOT = 7;
	int typeLBRACE = 8;
	int typeCOLON = 9;
	int typeRBRACE = 10;
	int typeLBRACKET = 11;
	int typeRBRACKET = 12;
	int typeNL = 13;
	int typeSPACE = 14;
	int typeTAB = 15;
	int typeSLASH = 16;
	int typeLINE_CONTINUATION = 17;
	int typeCOMMENTS = 18;
	int typeWS = 19;
	int typeDQUOTE = 20;
	int typeSQUOTE = 21;
	int typeDIGIT = 22;
	int typeID_LETTER = 23;
	int typeSTRING_NL = 24;
	int typeDSTRING_LETTER = 25;
	int typeSSTRING_LETTER = 26;
	
	
	/**
	 * Literal values, unlike the key names above. They are compile-time constants too, so they are
	 * inlined into callers in the same way.
	 */
	static String valueAbsolute = "Absolute" ; //$NON-NLS-1$
	static String valuePeripheralStart = "Peripheral_start" ; //$NON-NLS-1$
	static String valueFMEPath = "Fme File Path";
	/**
	 * Typed as Object, so callers must call toString or use string concatenation to treat it as
	 * text. Its value comes from a method call, so it is not a compile-time constant. It is read
	 * once, when the interface is first initialized, and keeps the JVM property value from that
	 * moment. If the property were absent, the field would be null.
	 */
	Object newLine = System.getProperty("line.separator");
	
	/**
	 * Built during interface initialization, after newLine, by looking up two entries through
	 * Messages. Those lookups therefore run the first time newLine or Buttons is read, never when
	 * a literal constant is read. Index 0 holds the continue label and index 1 the cancel label,
	 * so any code that picks by index depends on this order. The field is final, but its array
	 * elements can still be reassigned.
	 */
	String[] Buttons = {
			Messages.getString("BCDImportWizard.Continue"),
			Messages.getString("BCDImportWizard.Cancel")
	};
}
