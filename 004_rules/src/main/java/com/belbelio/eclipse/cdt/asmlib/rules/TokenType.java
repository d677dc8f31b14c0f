package com.belbelio.eclipse.cdt.asmlib.rules;

/**
 * The classification given to each token of an assembly line.
 */
public enum TokenType {
    UNDEFINED,
    WHITESPACE,
    COMMENT,
    COMMENT_ERROR,
    LABEL,
    PRE_PROC,
    QUOTED_STRING,
    INSTRUCTION,
    DEPRECATED_INSTRUCTION,
    DIRECTIVE,
    REGISTER,
    LITERAL
}
