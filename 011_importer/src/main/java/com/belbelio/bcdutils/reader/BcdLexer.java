package com.belbelio.bcdutils.reader;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Lexer of BCD files. Spaces, tabs and comments (from ';' or '//' to the end of the line) are
 * dropped; a backslash ending a line is a LINE_CONTINUATION on the hidden channel, so the parser
 * reads the next line as part of this one. Quoted strings keep their quotes. Any other run of
 * characters up to a delimiter is an ID.
 */
public class BcdLexer extends Lexer {
	public static final int ID = 4;
	public static final int QUOTED_STRING = 5;
	public static final int EQUALS = 6;
	public static final int DOT = 7;
	public static final int LBRACE = 8;
	public static final int COLON = 9;
	public static final int RBRACE = 10;
	public static final int LBRACKET = 11;
	public static final int RBRACKET = 12;
	public static final int NL = 13;
	public static final int LINE_CONTINUATION = 17;
	public static final int COMMENTS = 18;
	public static final int WS = 19;

	private String filename;

	public BcdLexer() {
	}

	public BcdLexer(CharStream input) {
		super(input);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getGrammarFileName() {
		return filename;
	}

	public void mTokens() throws RecognitionException {
		int c = input.LA(1);
		switch (c) {
		case ' ':
		case '\t':
		case '\f':
			while (input.LA(1) == ' ' || input.LA(1) == '\t' || input.LA(1) == '\f') {
				input.consume();
			}
			skip();
			return;
		case '\r':
		case '\n':
			mNewLine();
			type = NL;
			return;
		case ';':
			mComment();
			return;
		case '=': input.consume(); type = EQUALS; return;
		case '.': input.consume(); type = DOT; return;
		case '{': input.consume(); type = LBRACE; return;
		case '}': input.consume(); type = RBRACE; return;
		case ':': input.consume(); type = COLON; return;
		case '[': input.consume(); type = LBRACKET; return;
		case ']': input.consume(); type = RBRACKET; return;
		case '"':
		case '\'':
			mQuotedString(c);
			type = QUOTED_STRING;
			return;
		default:
			if (c == '/' && input.LA(2) == '/') {
				mComment();
				return;
			}
			if (c == '\\' && isContinuation()) {
				input.consume();
				while (input.LA(1) == ' ' || input.LA(1) == '\t') {
					input.consume();
				}
				mNewLine();
				type = LINE_CONTINUATION;
				channel = Token.HIDDEN_CHANNEL;
				return;
			}
			do {
				input.consume();
			} while (!isDelimiter(input.LA(1)));
			type = ID;
		}
	}

	private void mNewLine() {
		if (input.LA(1) == '\r') {
			input.consume();
		}
		if (input.LA(1) == '\n') {
			input.consume();
		}
	}

	private void mComment() {
		while (input.LA(1) != '\r' && input.LA(1) != '\n' && input.LA(1) != CharStream.EOF) {
			input.consume();
		}
		skip();
	}

	/**
	 * A string ends at its closing quote or, left open, at the end of the line. A backslash keeps
	 * the next character in the string.
	 */
	private void mQuotedString(int quote) {
		input.consume();
		while (true) {
			int c = input.LA(1);
			if (c == CharStream.EOF || c == '\r' || c == '\n') {
				return;
			}
			input.consume();
			if (c == quote) {
				return;
			}
			if (c == '\\' && input.LA(1) != '\r' && input.LA(1) != '\n' && input.LA(1) != CharStream.EOF) {
				input.consume();
			}
		}
	}

	/**
	 * @return true when the backslash at LA(1) is followed only by blanks up to the end of the line
	 */
	private boolean isContinuation() {
		int i = 2;
		while (input.LA(i) == ' ' || input.LA(i) == '\t') {
			i++;
		}
		int c = input.LA(i);
		return c == '\r' || c == '\n' || c == CharStream.EOF;
	}

	private boolean isDelimiter(int c) {
		switch (c) {
		case CharStream.EOF:
		case ' ': case '\t': case '\f': case '\r': case '\n':
		case '=': case '.': case '{': case '}': case ':': case '[': case ']':
		case '"': case '\'': case ';':
			return true;
		case '/':
			return input.LA(2) == '/';
		case '\\':
			return isContinuation();
		default:
			return false;
		}
	}
}
