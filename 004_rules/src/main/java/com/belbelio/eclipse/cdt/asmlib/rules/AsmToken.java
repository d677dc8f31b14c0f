package com.belbelio.eclipse.cdt.asmlib.rules;

/**
 * A piece of an assembly line, its exact text and its classification.
 */
public class AsmToken {
    private final String text;
    private final TokenType type;

    public AsmToken(String text, TokenType type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public TokenType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + "[" + text + "]";
    }
}
