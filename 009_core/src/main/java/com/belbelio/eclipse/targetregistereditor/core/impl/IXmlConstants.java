/*
 * Collects the string literals used as XML element and attribute names, plus a few attribute
 * values and file extensions, so code in this package can use one spelling for each. The interface
 * is package-private, so only this package sees the constants, which are implicitly public, static
 * and final. The values are case-sensitive XML names that mix lowercase_underscore and camelCase
 * styles, so each value must match the file text exactly, and changing a value changes the format
 * that is read and written.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

/**
 * Defines all xml tags constants.
 *
 */
interface IXmlConstants {

    public static final String tagBoards = "boards";

    /**
     * Names for the peripheral and memory library elements.
     */
    public static final String tagPerLib = "peripheralLib";
    public static final String tagMemLib = "memoryLib";

    /**
     * Namespace declaration attributes; the xsi prefix is part of the string, so these match only
     * the prefixed form.
     */
    public static final String tagXmlns = "xmlns";
    public static final String tagXmlns_xsi = "xmlns:xsi";

    /**
     * The XML Schema instance attribute that pairs a namespace with a schema location; it also
     * carries its prefix.
     */
    public static final String tagXsi_schemaLocation = "xsi:schemaLocation";
    /**
     * Declared as Object rather than String; equals comparisons against strings work, but using
     * them where a String is required needs toString or a cast.
     */
    public static final Object tagCMSISVendor = "ARM";
    public static final Object tagCMSISVendorID = "ARM";

    /**
     * The value spells "splited" exactly, and files must use this spelling.
     */
    public static final String tagIsSplited = "is_splited";
    public static final String tagImport = "import";
    public static final String tagLibrary = "library";
    public static final String tagBase = "base";
    public static final String tagInclude = "include";
    public static final String tagBoard = "board";
    /**
     * Mixed styles: "gui_name" uses an underscore while "inheritsId" uses camelCase; both must
     * match the file exactly.
     */
    public static final String tagGuiName = "gui_name";
    public static final String tagInheritsId = "inheritsId";
    public static final String tagCategory = "category";
    public static final String tagLanguage = "language";
    public static final String tagId = "id";
    public static final String tagName = "name";
    public static final String tagTz_World = "tz_world";
    public static final String tagDescription = "description";

    public static final String tagMemory = "memory";
    /**
     * Same value as tagBaseAddr below; both resolve to "base_addr", and changing one alone would
     * split them.
     */
    public static final String tagBaseId = "base_addr";
    public static final String tagOffset = "offset";
    public static final String tagSize = "size";
    public static final String tagLowBit = "low_bit";
    public static final String tagHighBit = "high_bit";
    public static final String tagWidth = "width";
    public static final String tagAccess = "access";
    public static final String tagType = "type";
    /**
     * "enable_rule" and "controlId" sit next to each other but follow different naming styles.
     */
    public static final String tagEnable_rule = "enable_rule";
    public static final String tagControlId = "controlId";
    public static final String tagMask = "mask";
    public static final String tagValue = "value";

    public static final String tagParameters = "parameters";
    public static final String tagContexts = "contexts";
    public static final String tagParam = "param";

    public static final String tagPeripheral = "peripheral";
    public static final String tagRegister = "register";
    /**
     * camelCase element names; "bitField" and "enumItem" differ from the underscore style used by
     * the memory tags.
     */
    public static final String tagBitField = "bitField";
    public static final String tagEnumerations = "enumerations";
    public static final String tagEnumeration = "enumeration";
    public static final String tagEnumItem = "enumItem";
    public static final String tagValues = "values";
    public static final String tagNumber = "number";
    public static final String tagCpu = "cpu";
    public static final String tagAllowed = "allowed";
    public static final String tagTools = "tools";
    public static final String tagTool = "tool";
    public static final String tagCmdline = "cmdline";
    public static final String tagFile = "file";
    public static final String tagTrigger = "trigger";
    /**
     * The value is "enumerationId", not "enumId" as the constant name might suggest.
     */
    public static final String tagEnumId = "enumerationId";
    /**
     * The constant keeps its name as spelled; the value is "wait_states".
     */
    public static final String tagWaitWtates = "wait_states";

    public static final String tagShared = "shared";
    public static final String tagSharedId = "sharedId";
    public static final String tagAccessSize = "access_size";
    public static final String tagAccessRule = "access_rule";
    public static final String tagVolatile = "volatile";
    public static final String tagNoSwBkpts = "no_sw_bkpts";
    public static final String tagInternal = "internal";
    public static final String tagMemory_type = "memory_type";
    public static final String tagAccessMethod = "access_method";
    public static final String tagMethodName = "method_name";
    public static final String tagStart = "start";
    public static final String tagLength = "length";
    public static final String tagSigned = "signed";
    public static final String tagConcatReg = "concat_reg";
    public static final String tagRegWindow = "reg_window";
    // architecture tags
    public static final String tagAppLoad = "app_load";
    public static final String tagArmCfg = "arm_cfg";
    /**
     * Constant name starts with a lowercase letter after "tag"; the value is "logic_analyzer".
     */
    public static final String taglogicAnalyzer = "logic_analyzer";
    public static final String tagCrossTrigger = "cross_trigger";
    public static final String tagRtosCfg = "rtos_cfg";
    public static final String tagMonitor = "monitor";
    public static final String tagLoadCommand = "load_command";
    public static final String tagLoadSetPc = "load_set_pc";
    public static final String tagLoadUsing = "load_using";
    public static final String tagIncludeOnLoad = "include_on_load";
    /**
     * Paired high and low mask, name and shift names.
     */
    public static final String tagHighMask = "high_mask";
    public static final String tagHighName = "high_name";
    public static final String tagHighShift = "high_shift";
    public static final String tagLowMask = "low_mask";
    public static final String tagLowName = "low_name";
    public static final String tagLowShift = "low_shift";
    public static final String tagLine = "line";
    public static final String tagStackHeap = "stack_heap";
    public static final String tagVectors = "vectors";
    public static final String tagSemihosting = "semihosting";
    public static final String tagArmulator = "armulator";
    public static final String tagProperties = "properties";
    public static final String tagTopMemory = "top_memory";
    public static final String tagVectorCatch = "vector_catch";
    public static final String tagStackBottom = "stack_bottom";
    public static final String tagStackSize = "stack_size";
    public static final String tagHeapBase = "heap_base";
    public static final String tagHeapSize = "heap_size";
    /**
     * Element names for the reset, undefined, svc, abort, irq and fiq entries of the vector table.
     */
    public static final String tagReset = "reset";
    public static final String tagUndefined = "undefined";
    public static final String tagSvc = "svc";
    public static final String tagPAbort = "p_abort";
    public static final String tagDAbort = "d_abort";
    public static final String tagAddress = "address";
    public static final String tagIrq = "irq";
    public static final String tagFiq = "fiq";
    public static final String tagError = "error";
    public static final String tagEnabled = "enabled";
    public static final String tagVector = "vector";
    public static final String tagArmSvcNum = "arm_svc_num";
    public static final String tagThumbSvcNum = "thumb_svc_num";
    public static final String tagClockSpeed = "clock_speed";
    public static final String tagFpointEmu = "fpoint_emu";
    public static final String tagConfigFile = "config_file";
    public static final String tagSymMatch = "sym_match";
    public static final String tagVendor = "vendor";
    public static final String tagMachine = "machine";
    public static final String tagConfig = "config";
    // RTOS tags
    public static final String tagLoadWhen = "load_when";
    // cross trigger
    public static final String tagTrigInEna = "trig_in_ena";
    public static final String tagTrigInDis = "trig_in_dis";
    public static final String tagTrigOutEna = "trig_out_ena";
    public static final String tagTrigOutDis = "trig_out_dis";
    public static final String tagEvents = "events";
    /**
     * Same value as tagBaseId; either constant matches the same name.
     */
    public static final String tagBaseAddr = "base_addr";
    public static final String tagCpuId = "cpu_id";
    public static final String tagExitOptions = "exit_options";
    public static final String tagRsd = "rsd";
    // logic analyzer
    public static final String tagSystemStop = "system_stop";
    public static final String tagEventCapture = "event_capture";
    /**
     * Eight numbered names, event0 to event7; any further index would need its own constant.
     */
    public static final String tagEvent0 = "event0";
    public static final String tagEvent1 = "event1";
    public static final String tagEvent2 = "event2";
    public static final String tagEvent3 = "event3";
    public static final String tagEvent4 = "event4";
    public static final String tagEvent5 = "event5";
    public static final String tagEvent6 = "event6";
    public static final String tagEvent7 = "event7";
    public static final String tagOption = "option";

    /**
     * The value keeps the spelling "endianess".
     */
    public static final String tagEndianess = "endianess";
    public static final String tagSw_bkpts = "sw_bkpts";
    public static final String tagTrustZone = "trustzone";
    public static final String tagAddressType = "address_type";

    public static final String tagConnectMode = "connect_mode";
    public static final String tagDisconnectMode = "disconnect_mode";
    public static final String tagExternalData = "external_data";
    public static final String tagPowerDomainSupport = "power_domain_support";
    public static final String tagPowerDomainID = "power_domain_id";
    public static final String tagPowerDomain = "power_domain";
    public static final String tagWakeUpCondition = "wakeup_condition";
    public static final String tagStates = "states";
    public static final String tagConditional = "conditional";
    public static final String tagView = "view";
    public static final String tagLink = "link";
    /**
     * Same value "file" as tagFile; both match the same name.
     */
    public static final String tagGroupViewFile = "file";
    public static final String tagGroupView = "group_view";
    public static final String tagGroupItem = "group_item";

    // --- to support map rules
    public static final String tagResetValue = "reset_value";
    public static final String tagResetMask = "reset_mask";

    // --- file attribute values
    public static final String valueAbsolute = "Absolute";

    // --- external files
    // peripheral.h
    public static final String externalCHead = ".h";
    public static final String externalCMSIS = ".xml";
    public static final String externalCMSISSVD = ".svd";
    public static final String externalTVF = ".tvf";

}
