package com.belbelio.bcdutils.reader;

import java.util.ArrayList;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Parser;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Parser of BCD files. A file is a list of lines, each one of
 * <pre>
 *   [TYPE=name]            a section: BOARD, CHIP or COMPONENT
 *   key.key.key=value      a setting of the current section
 * </pre>
 * The value is the rest of the line (continued lines included); a value that is one quoted string
 * loses its quotes. Each line is handed to the BcdFileConstructor. A line that is neither is a
 * syntax error: it is reported and skipped.
 */
public class BcdParser extends Parser {
	private BcdFileConstructor constructor;
	private String filename;

	public BcdParser(BcdFileConstructor constructor, TokenStream input) {
		super(input);
		this.constructor = constructor;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getGrammarFileName() {
		return filename;
	}

	public void bcd_file() {
		while (input.LA(1) != Token.EOF) {
			int t = input.LA(1);
			if (t == BcdLexer.NL) {
				input.consume();
			} else if (t == BcdLexer.LBRACKET) {
				section();
			} else {
				setting();
			}
		}
	}

	private void section() {
		input.consume();
		Token type = input.LT(1);
		if (!expect(BcdLexer.ID, "a section type")) return;
		if (!expect(BcdLexer.EQUALS, "'='")) return;
		Token name = input.LT(1);
		if (!expect(BcdLexer.ID, "a section name")) return;
		if (!expect(BcdLexer.RBRACKET, "']'")) return;
		if (!endOfLine()) return;
		constructor.addSection(type.getText(), name.getText(), type.getLine());
	}

	private void setting() {
		int line = input.LT(1).getLine();
		ArrayList<String> path = new ArrayList<String>();
		Token key = input.LT(1);
		if (!expect(BcdLexer.ID, "a key")) return;
		path.add(key.getText());
		while (input.LA(1) == BcdLexer.DOT) {
			input.consume();
			key = input.LT(1);
			if (!expect(BcdLexer.ID, "a key after '.'")) return;
			path.add(key.getText());
		}
		if (!expect(BcdLexer.EQUALS, "'='")) return;

		StringBuffer value = new StringBuffer();
		int count = 0;
		int lastType = 0;
		int lastStop = -1;
		while (input.LA(1) != BcdLexer.NL && input.LA(1) != Token.EOF) {
			CommonToken t = (CommonToken) input.LT(1);
			if (count > 0 && t.getStartIndex() > lastStop + 1) {
				value.append(' ');
			}
			value.append(t.getText());
			lastType = t.getType();
			lastStop = t.getStopIndex();
			count++;
			input.consume();
		}
		String v = value.toString();
		if (count == 1 && lastType == BcdLexer.QUOTED_STRING) {
			v = unquote(v);
		}
		constructor.addSetting(path.toArray(new String[0]), v, line);
	}

	private String unquote(String s) {
		char q = s.charAt(0);
		s = s.substring(1);
		if (s.length() > 0 && s.charAt(s.length() - 1) == q) {
			s = s.substring(0, s.length() - 1);
		}
		return s.replace("\\" + q, String.valueOf(q)); //$NON-NLS-1$
	}

	private boolean endOfLine() {
		if (input.LA(1) == Token.EOF) {
			return true;
		}
		return expect(BcdLexer.NL, "the end of the line");
	}

	/**
	 * Consumes the next token when it has the type; otherwise reports a syntax error at it and
	 * skips the rest of its line.
	 */
	private boolean expect(int type, String what) {
		Token t = input.LT(1);
		if (t.getType() == type) {
			input.consume();
			return true;
		}
		String found = t.getType() == Token.EOF ? "the end of the file" //$NON-NLS-1$
				: t.getType() == BcdLexer.NL ? "the end of the line" : "'" + t.getText() + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		constructor.syntaxError("Syntax error: expected " + what + " but found " + found, t.getLine()); //$NON-NLS-1$ //$NON-NLS-2$
		while (input.LA(1) != BcdLexer.NL && input.LA(1) != Token.EOF) {
			input.consume();
		}
		return false;
	}
}
