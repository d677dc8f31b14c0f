/*
 * Shared outline constants: localized labels for the board's category nodes, read once through
 * Messages, an ordered array of those labels, and a help context id.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

interface IOutlineConstants {
	int default_Length = 3;
	
	/**
	 * Each label is looked up by its key when the interface is initialized.
	 */
	String boardChild_Memory      = Messages.getString("IOutlineConstants.Memory");
	String boardChild_MapRule      = Messages.getString("IOutlineConstants.MapRule");
	String boardChild_Peripheral     = Messages.getString("IOutlineConstants.Peripheral");
	String boardChild_Register    = Messages.getString("IOutlineConstants.Register");
	String boardChild_ConcatRegister= Messages.getString("IOutlineConstants.ConcatenateRegister");
	String boardChild_Enumerations= Messages.getString("IOutlineConstants.Enumeration");
	String boardChild_Configuration= Messages.getString("IOutlineConstants.Configuration");
	String boardChild_ToolsInfo = Messages.getString("IOutlineConstants.ToolsInfo");
	String boardChild_PowerDomain = Messages.getString("IOutlineConstants.PowerDomain");
	
	/**
	 * Label order: Memory, MapRule, Peripheral, Register, Enumeration, Concat Register,
	 * Configuration.
	 */
	String[] childrenOfBoard = {boardChild_Memory,
						   	    boardChild_MapRule,
						   		boardChild_Peripheral,
						   		boardChild_Register,
								boardChild_Enumerations,
								boardChild_ConcatRegister,
								boardChild_Configuration};
	
	/**
	 * Help context id for the outline.
	 */
	String helpOutline = "com.belbelio.targetconfigurationeditor.docs.help_outline";//$NON-NLS-1$
}
