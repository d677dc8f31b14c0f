/*
 * Shared string tokens for reading and writing C headers: preprocessor and C keywords,
 * punctuation, comment markers in the Configuration Wizard style named by the head text, type
 * words, and suffixes for derived names. Interface fields are implicitly public static final, so
 * implementing classes can use them without qualification.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

public interface CHeadConstants {

	/*===== syntax token =============================*/

	static String tab = "  ";

	// modifiar
	static String define = "#define";
	static String ifndef = "#ifndef";
	static String ifdef = "#ifdef";
	static String typedef = "typedef";
	static String struct = "struct";
	static String sfrcc = "__SFRCC__";
	static String modarm = "MODARM";

	static String pragma = "#pragma";
	static String include = "#include";
	static String endif = "#endif";

	// symbol
	static String H = "H";
	static String underline = "_";
	static String equals = "=";
	static String comma = ",";
	static String blkStart = "{";
	static String blkEnd = "}";
	static String semicolon = ";";
	static String quotation = "\"";
	static String left_shift = "<<";

	static String define_start = "(*((";
	static String variable_end = "*)";
	static String value_end = "))";
	static String bracket_start = "(";
	static String bracket_end = ")";
	static String pointer = "*";

	/*===== line format marker ========================*/

	static String blank = " ";
	/**
	 * Lines end with a carriage return followed by a line feed.
	 */
	static String newline = "\r\n";
	static String annotation = "//";
	static String note_start = "/* ";
	static String note_end = " */";

	/**
	 * Paired angle-bracket markers that open and close sections inside comment annotations.
	 */
	static String g_start = "<g>";
	static String g_end = "</g>";

	static String h_start = "<h>";
	static String h_end = "</h>";

	static String i = "<i>";

	/**
	 * Joined with two bit numbers, these make a range marker: "<o." + "4" + ".." + "7" + ">" gives
	 * "<o.4..7>".
	 */
	static String bit_start = "<o.";
	static String bit_end = ">";
	static String double_dot = "..";

	/**
	 * Placed around a value, these make an entry marker: "<" + "1" + "=>" gives "<1=>".
	 */
	static String enum_start = "<";
	static String enum_end = "=>";

	/**
	 * Access markers: read only, write only and read-write, plus a marker for hiding.
	 */
	static String read_only = "<r>";
	static String write_only = "<w>";
	static String read_write = "<rw>";
	static String hide = "<hide>";

	static String b_start = "<b>";
	static String m = "<m>";
	static String b_end = "</b>";

	/*===== element attribute =============================*/

	static String s_volatile = "volatile";
	/**
	 * Words that can appear in declarations of types and storage.
	 */
	static String s_short = "short";
	static String s_long = "long";
	static String s_char = "char";
	static String s_data = "sdata";
	static String s_unsigned = "unsigned";

	static String unsupport = "unsupported size";
	static String bits = "bits";
	static String s_enum = "enum";

	/*===== attributes ===================================================*/
	static String Bitfields = "_Bitfields";
	/**
	 * Suffixes appended to a name to build a derived name; for example, REG plus "_Mask" gives
	 * REG_Mask.
	 */
	static String mask = "_Mask";
	static String shft = "_Shft";

	/**
	 * Head line text in the Configuration Wizard annotation style.
	 */
	static String head = "*** <<< Use Configuration Wizard in Context Menu >>> ***";
}
