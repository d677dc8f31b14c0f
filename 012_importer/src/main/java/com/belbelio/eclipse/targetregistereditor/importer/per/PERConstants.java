/*
 * Holds shared string constants: a set of lowercase keyword words with a semicolon marker and a
 * single space, two spellings of the endianness labels, the platform line separator, and localized
 * texts loaded through Messages. All values are fixed once, when the interface is first
 * initialized.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

public interface PERConstants {

	/**
	 * Read from the JVM once at initialization, so it is "\n" or "\r\n" depending on the platform.
	 */
	public static final String newLine = System.getProperty("line.separator");

	public static final String group = "group";
	public static final String line = "line";
	public static final String bit = "bit";
	public static final String bitfld = "bitfld";
	public static final String hexmask = "hexmask";
	public static final String eventfld = "eventfld";
	public static final String blank = " ";
	public static final String config = "config";
	public static final String width = "width";
	public static final String base = "base";
	public static final String endian = "endian";
	public static final String RGroup = "rgroup";
	public static final String HGroup = "hgroup";
	public static final String WGroup = "wgroup";
	public static final String WSGroup = "wsgroup";
	public static final String tree = "tree";
	public static final String TreeEnd = "tree.end";
	public static final String comment = ";";
	public static final String textLine = "textline";
	public static final String ReadOnly = "Read Only";
	public static final String WriteOnly = "Write Only";

	/**
	 * Endianness comes in two spellings, the uppercase short pair here and the lowercase words
	 * below.
	 */
	public static final String PEREndianBig = "BE";
	public static final String PEREndianLittle = "LE";
	public static final String Endianess_Big = "big";
	public static final String Endianess_Little = "little";
	public static final String hide = "hide";
	public static final String SetClrFld = "setclrfld";
	public static final String If = "if";
	public static final String ElIf = "elif";
	public static final String sIf = "sif";
	public static final String Else = "else";
	public static final String endIf = "endif";

	/**
	 * Resolved through Messages only once, at interface initialization.
	 */
	public static final String baseAddrErrorMsg = Messages.getString("ErrorMessages.BaseAddrError"); //$NON-NLS-1$

	/**
	 * Index 0 holds the continue text and index 1 the cancel text.
	 */
	public static final String[] Buttons = new String[]{
			Messages.getString("PERWizard.Continue"), Messages.getString("PERWizard.Cancel") //$NON-NLS-1$ //$NON-NLS-2$
	};
}
