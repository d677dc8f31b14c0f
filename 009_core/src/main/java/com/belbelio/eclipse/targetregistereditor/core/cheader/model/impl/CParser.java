package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICEnum;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICExtern;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICFunction;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognitionException;

/**
 * Parser of C header files. compilationUnit reads the key file and builds its model into the
 * resource of that file: #ifndef/#ifdef/#if blocks, #include (the included header is parsed too),
 * #define flags and macros, typedef struct, typedef enum, other typedefs, extern declarations,
 * variables and function prototypes. Comments are skipped; the SFR annotations in them are read by
 * SFRParser. Constructs the model has no element for are reported as warnings and left out. A
 * declaration not terminated by ';' is reported as an error and read up to the next directive or
 * the end of its scope, where the parse goes on; it is kept as if the ';' were there. A '{' left
 * open ends the parse with a CParseException.
 */
public class CParser {

	/** "((Name *) rest)": a value cast to a pointer to a struct or type. */
	private static final Pattern POINTER_CAST = Pattern.compile("\\(\\s*\\(\\s*([A-Za-z_]\\w*)\\s*\\*\\s*\\)(.*)\\)", Pattern.DOTALL);
	/** "((type) rest)": a value cast to a type. */
	private static final Pattern TYPE_CAST = Pattern.compile("\\(\\s*\\(\\s*([A-Za-z_][\\w\\s]*?)\\s*\\)(.*)\\)", Pattern.DOTALL);
	/** "(BASE + value)": a value relative to another macro. */
	private static final Pattern BASE_ADD = Pattern.compile("\\(\\s*([A-Za-z_]\\w*)\\s*\\+\\s*(.+?)\\s*\\)", Pattern.DOTALL);
	/** "type [*]name[dims][: width]". */
	private static final Pattern DECLARATION = Pattern.compile("(.+?)\\s*(\\*)?\\s*\\b([A-Za-z_]\\w*)\\s*((?:\\[[^\\]]*\\]\\s*)*(?::\\s*\\w+\\s*)?)", Pattern.DOTALL);
	/** "return-type name (arguments)". */
	private static final Pattern FUNCTION = Pattern.compile("(.*?)\\b([A-Za-z_]\\w*)\\s*\\((.*)\\)", Pattern.DOTALL);
	private static final Pattern DEFINE = Pattern.compile("([A-Za-z_]\\w*(?:\\([^)]*\\))?)\\s*(.*)", Pattern.DOTALL);
	private static final java.util.List<String> TYPE_WORDS = java.util.Arrays.asList("volatile", "const", "unsigned", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"signed", "char", "short", "int", "long", "float", "double", "void"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	private static final Pattern INCLUDE = Pattern.compile("\"([^\"]+)\"|<([^>]+)>");

	/*===== instance variables =================================*/
	private IErrorReport report;
	private File keyFile;
	private File srcFile;
	private IResource resource;
	/** The file's text as read. */
	private String contents;
	/** The same text with every comment turned into blanks; line breaks are kept. */
	private String code;
	private int[] lineStarts;
	private int lineNo;
	/** Macros and variables whose pointer names a struct not known when they were read. */
	private ArrayList<Object[]> unresolved = new ArrayList<Object[]>();

	/*===== construction =======================================*/
	/**
	 * @param report receives warnings and errors; may be null
	 * @param keyFile the header to parse
	 * @param srcFile the file the diagnostics name
	 */
	public CParser(IErrorReport report, File keyFile, File srcFile) {
		this.report = report;
		this.keyFile = keyFile;
		this.srcFile = srcFile;
	}

	/*===== parsing ============================================*/
	/**
	 * Parses the whole key file into its resource.
	 */
	public void compilationUnit() throws RecognitionException {
		lineNo = 0;
		try {
			contents = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new CParseException(token(""), "Cannot read " + keyFile + ": " + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		code = blankComments(contents);
		ArrayList<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		for (int i = 0; i < code.length(); i++) {
			if (code.charAt(i) == '\n')
				starts.add(i + 1);
		}
		lineStarts = new int[starts.size()];
		for (int i = 0; i < lineStarts.length; i++)
			lineStarts[i] = starts.get(i);

		resource = ModelFactory.createResouce(keyFile, false);
		parseScope(0, code.length(), resource, false);
		resolvePointers();
	}

	/**
	 * Parses code[from, to) into the container. Blocks opened by #if directives nest below it.
	 */
	private void parseScope(int from, int to, IBlock container, boolean inStruct) throws RecognitionException {
		ArrayList<IBlock> stack = new ArrayList<IBlock>();
		stack.add(container);
		int pos = from;
		while (true) {
			pos = skipSpace(pos, to);
			if (pos >= to)
				break;
			lineNo = lineOf(pos);
			IBlock current = stack.get(stack.size() - 1);
			if (code.charAt(pos) == '#') {
				int end = directiveEnd(pos, to);
				String text = code.substring(pos + 1, end).replaceAll("\\\\\\r?\\n", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
				directive(text, current, stack, container);
				pos = end;
				continue;
			}
			int end = statementEnd(pos, to);
			if (end < 0) {
				error("Declaration not terminated by ';'"); //$NON-NLS-1$
				statement(pos, -end - 1, current, inStruct);
				pos = -end - 1;
				continue;
			}
			statement(pos, end, current, inStruct);
			pos = end + 1;
		}
		lineNo = lineOf(Math.max(from, to - 1));
		while (stack.size() > 1) {
			IBlock blk = stack.remove(stack.size() - 1);
			error("Missing #endif for " + blk.getStartString() + blk.getName()); //$NON-NLS-1$
			blk.setEndString("#endif"); //$NON-NLS-1$
			blk.setEndLine(lineNo);
		}
	}

	private void directive(String text, IBlock current, ArrayList<IBlock> stack, IBlock container) {
		String keyword = text.split("[\\s(\"<]", 2)[0]; //$NON-NLS-1$
		String rest = text.substring(keyword.length()).trim();
		if (keyword.equals("ifndef") || keyword.equals("ifdef") || keyword.equals("if")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IBlock blk = ModelFactory.createBlock();
			blk.setStartString("#" + keyword + " "); //$NON-NLS-1$ //$NON-NLS-2$
			blk.setName(rest);
			blk.setLinePosition(lineNo);
			add(current, blk);
			stack.add(blk);
		} else if (keyword.equals("endif")) { //$NON-NLS-1$
			if (stack.size() == 1) {
				error("#endif without #if"); //$NON-NLS-1$
				return;
			}
			IBlock blk = stack.remove(stack.size() - 1);
			blk.setEndString("#endif"); //$NON-NLS-1$
			blk.setEndLine(lineNo);
		} else if (keyword.equals("define")) { //$NON-NLS-1$
			define(rest, current);
		} else if (keyword.equals("include")) { //$NON-NLS-1$
			include(rest, current);
		} else {
			warning("Preprocessor directive not kept: #" + text); //$NON-NLS-1$
		}
	}

	private void define(String text, IBlock current) {
		Matcher m = DEFINE.matcher(text);
		if (!m.matches()) {
			error("Bad #define: " + text); //$NON-NLS-1$
			return;
		}
		String name = m.group(1);
		String value = m.group(2).trim();
		if (value.length() == 0) {
			ICElement flag = ModelFactory.createFlag();
			flag.setName(name);
			flag.setLinePosition(lineNo);
			add(current, flag);
			return;
		}
		ICMacro macro = ModelFactory.createMacro();
		macro.setName(name);
		macro.setLinePosition(lineNo);
		if (name.contains("(")) { //$NON-NLS-1$
			// A function-like macro keeps its replacement text as it is.
			macro.setValue(value);
			add(current, macro);
			return;
		}
		Matcher pm = POINTER_CAST.matcher(value);
		Matcher tm = TYPE_CAST.matcher(value);
		if (enclosed(value) && pm.matches()) {
			ICElement pointer = lookup(pm.group(1));
			if (pointer instanceof ICStruct || pointer instanceof ICType) {
				macro.setPointer(pointer);
			} else {
				macro.setPointer(placeholder(pm.group(1)));
				unresolved.add(new Object[] { macro, pm.group(1) });
			}
			value = pm.group(2).trim();
		} else if (enclosed(value) && tm.matches() && isTypeName(tm.group(1).trim())) {
			ICElement type = lookup(tm.group(1).trim());
			macro.setValueType(type instanceof ICType ? (ICType) type : placeholder(tm.group(1).trim()));
			value = tm.group(2).trim();
		}
		Matcher bm = BASE_ADD.matcher(value);
		if (enclosed(value) && bm.matches() && lookup(bm.group(1)) instanceof ICMacro) {
			macro.setBase(lookup(bm.group(1)));
			value = bm.group(2);
		}
		macro.setValue(value);
		add(current, macro);
		CParserManager.getDefault().setValue(keyFile.getName(), name, macro);
	}

	private void include(String text, IBlock current) {
		Matcher m = INCLUDE.matcher(text);
		if (!m.find()) {
			error("Bad #include: " + text); //$NON-NLS-1$
			return;
		}
		if (m.group(1) == null) {
			// System headers are not part of the model
			warning("System header not kept: #include " + text); //$NON-NLS-1$
			return;
		}
		String written = m.group(1);
		// Included headers are kept as hidden files beside the key file: ".name".
		String name = written.startsWith(".") ? written.substring(1) : written; //$NON-NLS-1$
		File dir = keyFile.getAbsoluteFile().getParentFile();
		File file = new File(dir, "." + name); //$NON-NLS-1$
		if (!file.exists()) {
			file = new File(dir, written);
		}
		CParserManager manager = CParserManager.getDefault();
		ICInclude include = manager.getParseredCInclude(name);
		if (include == null) {
			include = ModelFactory.createInclude();
			include.setName(name);
			include.setKeyFile(file);
			if (file.exists()) {
				manager.parser(include, report, file, srcFile);
			} else {
				warning("Included file not found: " + file); //$NON-NLS-1$
			}
		} else {
			ICInclude known = include;
			include = ModelFactory.createInclude();
			include.setName(name);
			include.setKeyFile(known.getKeyFile());
			include.setContents(known.getContents());
		}
		include.setLinePosition(lineNo);
		add(current, include);
	}

	/**
	 * One declaration, code[from, end] where end holds the closing ';'.
	 */
	private void statement(int from, int end, IBlock current, boolean inStruct) throws RecognitionException {
		String text = code.substring(from, end).trim();
		int brace = text.indexOf('{');
		if (brace >= 0) {
			braced(from, end, text, current, inStruct);
			return;
		}
		String flat = text.replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
		if (flat.length() == 0 || flat.matches("extern ?\"C\"")) { //$NON-NLS-1$
			return;
		}
		if (!inStruct && flat.startsWith("typedef ")) { //$NON-NLS-1$
			typedef(flat.substring(8).trim(), current);
		} else if (!inStruct && flat.startsWith("extern ")) { //$NON-NLS-1$
			extern(flat.substring(7).trim(), current);
		} else if (!inStruct && flat.endsWith(")")) {
			function(flat, current);
		} else if (flat.contains("=") || flat.contains("(")) { //$NON-NLS-1$ //$NON-NLS-2$
			warning("Declaration not kept: " + flat); //$NON-NLS-1$
		} else {
			variable(flat, current);
		}
	}

	/**
	 * A declaration with a body: typedef struct/union/enum, or a struct nested in a struct.
	 */
	private void braced(int from, int end, String text, IBlock current, boolean inStruct) throws RecognitionException {
		int open = code.indexOf('{', from);
		int close = matchingBrace(open, Math.min(end + 1, code.length()));
		if (close < 0) {
			throw new CParseException(token(text), "Missing '}'"); //$NON-NLS-1$
		}
		String head = code.substring(from, open).replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		String name = code.substring(Math.min(close + 1, end), end).replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		boolean typedef = head.equals("typedef") || head.startsWith("typedef "); //$NON-NLS-1$ //$NON-NLS-2$
		if (head.contains("(")) { //$NON-NLS-1$
			warning("Function body not kept: " + head); //$NON-NLS-1$
			return;
		}
		if (typedef) {
			head = head.substring(7).trim();
		} else if (!inStruct) {
			warning("Declaration without typedef not kept: " + head + " {...} " + name); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (head.equals("enum") || head.startsWith("enum ")) { //$NON-NLS-1$ //$NON-NLS-2$
			ICEnum em = ModelFactory.createEnum();
			em.setName(name);
			em.setLinePosition(lineNo);
			em.setEnumParameter(head.substring(4).trim());
			em.setEnumValue(enumBody(contents.substring(open + 1, close)));
			add(current, em);
			CParserManager.getDefault().setValue(keyFile.getName(), name, em);
			return;
		}
		ICStruct struct = ModelFactory.createStruct();
		struct.setName(name);
		struct.setStartString(head);
		struct.setLinePosition(lineNo);
		if (inStruct) {
			current.addChild(struct);
		} else {
			add(current, struct);
			CParserManager.getDefault().setValue(keyFile.getName(), name, struct);
		}
		parseScope(open + 1, close, struct, true);
		lineNo = lineOf(close);
		struct.setEndLine(lineNo);
	}

	private void typedef(String text, IBlock current) {
		Matcher m = DECLARATION.matcher(text);
		if (text.contains("(") || !m.matches() || m.group(4).length() > 0) { //$NON-NLS-1$
			warning("Type definition not kept: typedef " + text); //$NON-NLS-1$
			return;
		}
		ICType type = ModelFactory.createType();
		type.setName(m.group(3));
		type.setTypeString(m.group(2) == null ? m.group(1) : m.group(1) + " *"); //$NON-NLS-1$
		type.setLinePosition(lineNo);
		add(current, type);
		CParserManager.getDefault().setValue(keyFile.getName(), type.getName(), type);
	}

	private void extern(String text, IBlock current) {
		Matcher m = DECLARATION.matcher(text);
		if (text.contains("(") || !m.matches()) { //$NON-NLS-1$
			warning("Declaration not kept: extern " + text); //$NON-NLS-1$
			return;
		}
		ICExtern ext = ModelFactory.createExtern();
		ext.setName(m.group(3) + m.group(4).trim());
		ext.setLinePosition(lineNo);
		String typeName = m.group(1).trim();
		if (m.group(2) != null) {
			ICElement pointer = lookup(typeName);
			ext.setPointer(pointer != null ? pointer : placeholder(typeName));
		} else {
			ext.setType(type(typeName));
		}
		add(current, ext);
	}

	private void function(String text, IBlock current) {
		Matcher m = FUNCTION.matcher(text);
		if (!m.matches() || m.group(1).trim().length() == 0) {
			warning("Declaration not kept: " + text); //$NON-NLS-1$
			return;
		}
		ICFunction f = ModelFactory.createFunction();
		f.setReturnType(m.group(1).trim());
		f.setName(m.group(2));
		f.setArguments(m.group(3).trim());
		f.setLinePosition(lineNo);
		add(current, f);
	}

	private void variable(String text, IBlock current) {
		Matcher m = DECLARATION.matcher(text);
		if (!m.matches()) {
			warning("Declaration not kept: " + text); //$NON-NLS-1$
			return;
		}
		ICVariable var = ModelFactory.createVariable();
		String dims = m.group(4).trim();
		var.setName(dims.length() == 0 ? m.group(3) : m.group(3) + dims);
		var.setLinePosition(lineNo);
		String typeName = m.group(1).trim();
		if (m.group(2) != null) {
			ICElement pointer = lookup(typeName);
			if (pointer == null) {
				pointer = placeholder(typeName);
				unresolved.add(new Object[] { var, typeName });
			}
			var.setPointer(pointer);
		} else {
			var.setType(type(typeName));
		}
		add(current, var);
	}

	/*===== model helpers ======================================*/
	/**
	 * Adds the element to its parent and registers it with the resource.
	 */
	private void add(IBlock parent, ICElement element) {
		parent.addChild(element);
		resource.addElement(element);
	}

	/**
	 * A name known in this file or in the files it includes.
	 */
	private ICElement lookup(String name) {
		Object value = CParserManager.getDefault().getValue(keyFile, name);
		return value instanceof ICElement ? (ICElement) value : null;
	}

	/**
	 * True for a type known here, or a type written with C's own type words or a "_t" name.
	 */
	private boolean isTypeName(String text) {
		if (lookup(text) instanceof ICType)
			return true;
		for (String word : text.split("\\s+")) { //$NON-NLS-1$
			if (!TYPE_WORDS.contains(word) && !word.endsWith("_t")) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * The known type of that name, or a new type whose name is the type text itself.
	 */
	private ICType type(String typeName) {
		ICElement known = lookup(typeName);
		if (known instanceof ICType) {
			return (ICType) known;
		}
		return placeholder(typeName);
	}

	private ICType placeholder(String typeName) {
		ICType type = ModelFactory.createType();
		type.setName(typeName);
		type.setTypeString(typeName);
		return type;
	}

	/**
	 * Links pointers that named a struct defined later in the file.
	 */
	private void resolvePointers() {
		for (Object[] entry : unresolved) {
			ICElement target = lookup((String) entry[1]);
			if (target == null)
				continue;
			if (entry[0] instanceof ICMacro) {
				((ICMacro) entry[0]).setPointer(target);
			} else {
				((ICVariable) entry[0]).setPointer(target);
			}
		}
		unresolved.clear();
	}

	/**
	 * The enumerator text between the braces, without the line break after '{' and the blanks
	 * before '}'.
	 */
	private String enumBody(String body) {
		if (body.startsWith("\r\n")) //$NON-NLS-1$
			body = body.substring(2);
		else if (body.startsWith("\n")) //$NON-NLS-1$
			body = body.substring(1);
		int end = body.length();
		while (end > 0 && Character.isWhitespace(body.charAt(end - 1)))
			end--;
		return body.substring(0, end);
	}

	/*===== scanning ===========================================*/
	/**
	 * Comments become blanks, so positions and line numbers stay those of the file.
	 */
	private static String blankComments(String text) {
		StringBuilder sb = new StringBuilder(text);
		int n = text.length();
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				i++;
				while (i < n && text.charAt(i) != c && text.charAt(i) != '\n') {
					if (text.charAt(i) == '\\')
						i++;
					i++;
				}
				i++;
			} else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/') {
				while (i < n && text.charAt(i) != '\n') {
					if (text.charAt(i) != '\r')
						sb.setCharAt(i, ' ');
					i++;
				}
			} else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2); //$NON-NLS-1$
				end = end < 0 ? n : end + 2;
				for (; i < end; i++) {
					if (text.charAt(i) != '\n' && text.charAt(i) != '\r')
						sb.setCharAt(i, ' ');
				}
			} else {
				i++;
			}
		}
		return sb.toString();
	}

	private int skipSpace(int pos, int to) {
		while (pos < to && Character.isWhitespace(code.charAt(pos)))
			pos++;
		return pos;
	}

	/**
	 * End of a directive: the line break not preceded by a backslash.
	 */
	private int directiveEnd(int pos, int to) {
		while (pos < to) {
			char c = code.charAt(pos);
			if (c == '\n') {
				int back = pos - 1;
				if (back >= 0 && code.charAt(back) == '\r')
					back--;
				if (back < 0 || code.charAt(back) != '\\')
					return pos;
			}
			pos++;
		}
		return to;
	}

	/**
	 * Index of the ';' that ends the declaration starting at pos, outside braces and parentheses,
	 * or of the '{' opening or the '}' closing an extern "C" linkage block; if there is none,
	 * -1 - the index where it stops: a directive line or to.
	 */
	private int statementEnd(int pos, int to) {
		int depth = 0;
		for (int i = pos; i < to; i++) {
			char c = code.charAt(i);
			if (c == '{' || c == '(') {
				if (c == '{' && depth == 0 && code.substring(pos, i).trim().matches("extern\\s*\"C\"")) //$NON-NLS-1$
					return i;
				depth++;
			} else if (c == '}' || c == ')') {
				if (c == '}' && depth == 0)
					return i;
				depth--;
				if (c == '}' && depth == 0 && isFunctionBody(pos, i)) {
					return i;
				}
			} else if (c == ';' && depth == 0) {
				return i;
			} else if (c == '#' && depth == 0 && atLineStart(i)) {
				return -1 - i;
			}
		}
		return -1 - to;
	}

	/**
	 * True when the braces closed at close follow a parameter list, as in "int f(void) {...}".
	 */
	private boolean isFunctionBody(int pos, int close) {
		int open = code.indexOf('{', pos);
		int i = open - 1;
		while (i >= pos && Character.isWhitespace(code.charAt(i)))
			i--;
		return open < close && i >= pos && code.charAt(i) == ')';
	}

	private boolean atLineStart(int pos) {
		for (int i = pos - 1; i >= 0; i--) {
			char c = code.charAt(i);
			if (c == '\n')
				return true;
			if (!Character.isWhitespace(c))
				return false;
		}
		return true;
	}

	private int matchingBrace(int open, int to) {
		int depth = 0;
		for (int i = open; i < to; i++) {
			char c = code.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0)
					return i;
			}
		}
		return -1;
	}

	/**
	 * True when the '(' at the start of the text is closed by its last character.
	 */
	private static boolean enclosed(String text) {
		if (!text.startsWith("(") || !text.endsWith(")")) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
				if (depth == 0)
					return i == text.length() - 1;
			}
		}
		return false;
	}

	/** 1-based line of the position. */
	private int lineOf(int pos) {
		int lo = 0;
		int hi = lineStarts.length - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (lineStarts[mid] <= pos)
				lo = mid;
			else
				hi = mid - 1;
		}
		return lo + 1;
	}

	private CommonToken token(String text) {
		CommonToken t = new CommonToken(0, text);
		t.setLine(lineNo);
		t.setCharPositionInLine(0);
		return t;
	}

	private void warning(String message) {
		if (report != null)
			report.printWarning(message, srcFile, lineNo);
	}

	private void error(String message) {
		if (report != null)
			report.printError(message, srcFile, lineNo);
	}

	/*===== state ==============================================*/
	/**
	 * Forgets the symbols and includes of this parse.
	 */
	public void clearMap() {
		CParserManager.getDefault().clearMap();
	}

	public int getCurrentLineNo() {
		return lineNo;
	}

	/**
	 * The text of the key file, as read by compilationUnit.
	 */
	public String getContents() {
		return contents;
	}
}
