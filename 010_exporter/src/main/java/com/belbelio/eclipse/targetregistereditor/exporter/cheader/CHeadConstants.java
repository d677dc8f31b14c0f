/*
 * String fragments for composing C header text: preprocessor keywords, punctuation, C type
 * keywords, name suffixes for bitfields, banner and note lines, and angle-bracket tags that pair
 * with the "Configuration Wizard" banner in head. Every field is a compile-time constant except
 * the last three labels, which come from the message bundle.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

public interface CHeadConstants {
	/**
	 * CRLF line ending; newline below holds the same value, so either gives identical output.
	 */
	public static final String NewLine = "\r\n";
	
	/**
	 * Two spaces, not a tab character, so indentation built from it is space-based.
	 */
	public static final String tab = "  ";

	/**
	 * Fields without an explicit modifier are still public static final, because they are declared
	 * in an interface.
	 */
	static final String define = "#define";
	static final String ifndef = "#ifndef";
	static final String ifdef = "#ifdef";
	static final String typedef = "typedef";
	static final String struct = "struct";
	public static final String sfrcc = "__SFRCC__";
	public static final String modarm = "MODARM";
	static final String pragma = "#pragma";
	static final String include = "#include";
	static final String endif = "#endif";

	static final String H = "H";
	static final String underline = "_";
	static final String equals = "=";
	static final String comma = ",";
	static final String blkStart = "{";
	static final String blkEnd = "}";
	static final String semicolon = ";";
	static final String quotation = "\"";
	static final String left_shift = "<<";
	/**
	 * With a type between the first two and an address between the last two, these three join into
	 * a cast-and-dereference, for example "(*((volatile unsigned long*)0x40000000))".
	 */
	static final String define_start = "(*((";
	static final String variable_end = "*)";
	static final String value_end = "))";
	static final String bracket_start = "(";
	static final String bracket_end = ")";
	static final String pointer = "*";
	static final String blank = " ";
	static final String newline = "\r\n";
	static final String annotation = "//";
	static final String note_start = "/* ";
	static final String note_end = " */";

	// Struct Tag Annotation
	public static final String g_start = "<g>";
	public static final String g_end = "</g>";
	static final String h_start = "<h>";
	static final String h_end = "</h>";
	static final String i = "<i>";
	/**
	 * Bit-range tag pieces: "<o." + "0" + ".." + "3" + ">" gives "<o.0..3>".
	 */
	static final String bit_start = "<o.";
	static final String bit_end = ">";
	static final String double_dot = "..";
	/**
	 * An enum entry tag is built as "<" + value + "=>", for example "<1=>".
	 */
	static final String enum_start = "<";
	static final String enum_end = "=>";
	static final String read_only = "<r>";
	static final String write_only = "<w>";
	static final String read_write = "<rw>";
	static final String hide = "<hide>";

	static final String b_start = "<b>";
	static final String m = "<m>";
	static final String b_end = "</b>";

	// Memory
	static final String s_volatile = "volatile";
	static final String s_int = "int";
	static final String s_long = "long";
	static final String s_char = "char";
	static final String s_data = "sdata";
	static final String s_unsigned = "unsigned";

	static final String unsupport = "unsupported size";
	
	// Bitfield
	static final String bits = "bits";
	static final String s_enum = "enum";
	/**
	 * Suffixes appended to a register or field name, for example a name plus "_Mask" or "_Shft".
	 */
	static final String Bitfields = "_Bitfields";
	static final String mask = "_Mask";
	static final String shft = "_Shft";

	public static final String head = "*** <<< Use Configuration Wizard in Context Menu >>> ***";
	
	public static final String note ="***** Note: some of the original data was not picked. *****";
	
	public static final String comment_begin = "/*------------------------";

	public static final String comment_end = "------------------------*/";

	public static final String UndefinedName = "<Undefined>";

	/**
	 * Resolved from the message bundle when the interface is first initialized, so they hold the
	 * text for the locale active at that moment.
	 */
	public static final String memory = Messages.getString("LabelProvider.Memory");
	public static final String peripheral = Messages.getString("LabelProvider.Peripheral");
	public static final String register = Messages.getString("LabelProvider.Register");

	public static final String add = " + ";
}
