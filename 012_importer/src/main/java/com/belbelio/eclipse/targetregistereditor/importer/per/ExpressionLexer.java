/*
 * Splits expression text into tokens for ExpressionParser. Each mTokens call reads one token,
 * choosing by the first character and one character of look-ahead, so two-character operators such
 * as "<<", "&&" and "!=" are matched as one token. The type of every token that is handed out is
 * kept in lastType. That state decides whether a '&' starts a hex number or is the AND operator.
 * Whitespace is skipped without touching that state.
 */
package com.belbelio.eclipse.targetregistereditor.importer.per;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;

/**
 * Lexer feeding ExpressionParser. Its token types are the ones ExpressionParser declares.
 * A number is decimal, octal (leading 0), hex with 0x, or hex with a leading '&' where an operand
 * is expected (elsewhere '&' is the AND operator). White space is skipped; a character that
 * starts no token becomes IllegalSymbol, which the parser rejects.
 */
public class ExpressionLexer extends Lexer {
    /**
     * These numbers must equal the token types ExpressionParser uses; 21 to 23 are not declared
     * here.
     */
    public static final int LogOR=4;
    public static final int LogAND=5;
    public static final int OR=6;
    public static final int XOR=7;
    public static final int AND=8;
    public static final int Comparator=9;
    public static final int SHFT_LEFT=10;
    public static final int SHFT_RIGHT=11;
    public static final int PLUS=12;
    public static final int MINUS=13;
    public static final int TIMES=14;
    public static final int DIVIDE=15;
    public static final int NOT=16;
    public static final int LogNot=17;
    public static final int Number=18;
    public static final int LPAREN=19;
    public static final int RPAREN=20;
    public static final int SYMBOL=24;
    public static final int WS=25;
    public static final int IllegalSymbol=26;
    /**
     * T__27 is '?' and T__28 is ':', the two parts of a conditional expression.
     */
    public static final int T__27=27;
    public static final int T__28=28;

    /**
     * Type of the last token handed out, used to tell a '&' hex prefix from the AND operator.
     */
    private int lastType = 0;

    public ExpressionLexer() {
    }

    public ExpressionLexer(CharStream input) {
        super(input);
    }

    public String getGrammarFileName() { return "Expression.g"; }

    public void mTokens() throws RecognitionException {
        // Both characters are read before anything is consumed, so every case can decide on
        // one-character look-ahead.
        int c = input.LA(1);
        int c2 = input.LA(2);
        switch (c) {
        case ' ': case '\t': case '\r': case '\n':
            while (isSpace(input.LA(1))) {
                input.consume();
            }
            skip();
            // Returns before lastType is set, so a space does not count as a token: in "x &1" the
            // '&' still follows the SYMBOL x and is lexed as AND.
            return;
        case '|':
            if (c2 == '|') { match("||"); type = LogOR; } else { match('|'); type = OR; }
            break;
        case '&':
            if (c2 == '&') {
                match("&&"); type = LogAND;
            } else if (isHexDigit(c2) && !afterOperand()) {
                match('&'); mDigits(true); type = Number;
            } else {
                match('&'); type = AND;
            }
            break;
        case '^': match('^'); type = XOR; break;
        case '<':
            if (c2 == '<') { match("<<"); type = SHFT_LEFT; }
            else { match('<'); if (input.LA(1) == '=') match('='); type = Comparator; }
            break;
        case '>':
            if (c2 == '>') { match(">>"); type = SHFT_RIGHT; }
            else { match('>'); if (input.LA(1) == '=') match('='); type = Comparator; }
            break;
        case '=':
            // A single '=' is not an operator in this language, so it is made IllegalSymbol for
            // the parser to reject.
            if (c2 == '=') { match("=="); type = Comparator; } else { match('='); type = IllegalSymbol; }
            break;
        case '!':
            // Without a following '=', '!' is logical NOT.
            if (c2 == '=') { match("!="); type = Comparator; } else { match('!'); type = LogNot; }
            break;
        case '+': match('+'); type = PLUS; break;
        case '-': match('-'); type = MINUS; break;
        case '*': match('*'); type = TIMES; break;
        case '/': match('/'); type = DIVIDE; break;
        case '~': match('~'); type = NOT; break;
        case '(': match('('); type = LPAREN; break;
        case ')': match(')'); type = RPAREN; break;
        case '?': match('?'); type = T__27; break;
        case ':': match(':'); type = T__28; break;
        default:
            if (c >= '0' && c <= '9') {
                // "0x1F" consumes '0' and 'x' and then the hex digits. "0x" with no digits still
                // becomes a Number whose text is "0x".
                if (c == '0' && (c2 == 'x' || c2 == 'X')) {
                    input.consume();
                    input.consume();
                    mDigits(true);
                } else {
                    // The first character is already a digit, so at least one digit is taken;
                    // decimal and leading-0 octal alike accept every digit from 0 to 9 here.
                    mDigits(false);
                }
                type = Number;
            } else if (Character.isLetter(c) || c == '_') {
                // Dots are allowed inside a symbol, so "REG.FIELD" is a single SYMBOL.
                while (Character.isLetterOrDigit(input.LA(1)) || input.LA(1) == '_' || input.LA(1) == '.') {
                    input.consume();
                }
                type = SYMBOL;
            } else {
                // Consumes exactly one character, so lexing resumes right after the unknown
                // symbol.
                matchAny();
                type = IllegalSymbol;
            }
            break;
        }
        // Recorded only for real tokens; skipped whitespace returned earlier.
        lastType = type;
    }

    private void mDigits(boolean hex) {
        while (hex ? isHexDigit(input.LA(1)) : (input.LA(1) >= '0' && input.LA(1) <= '9')) {
            input.consume();
        }
    }

    /**
     * True right after a number, ')' or symbol, where a binary operator is expected; in that case
     * '&' is AND even when a hex digit follows.
     */
    private boolean afterOperand() {
        return lastType == Number || lastType == RPAREN || lastType == SYMBOL;
    }

    private static boolean isHexDigit(int c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
