/*
 * Lists the field identifiers of the data model, from simple attributes such as Name, Base and
 * Size to whole blocks such as ARMCfg, CPUInfo and GroupView.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

/**
 * The enum value for setting.
 */
public enum DataField {
   Name,
   Inherit,
   Base,
   Offset,
   Size,
   GUIName,
   Datasheet,
   Description,
   Category,
   Width,
   Access,
   Param,
   ARMCfg,
   CPUInfo,
   AppLoad,
   ConcatReg,
   PowerDomainSupport,
   CrossTrigger,
   LogicAnalyzer,
   Monitor,
   RegisterWindow,
   RTOSConfig,
   PeripheralLib,
   MemoryLib,
   GroupView 
}
