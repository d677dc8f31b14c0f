package com.belbelio.eclipse.cdt.asmlib.rules;

/**
 * Tells where comments start in a line of one assembler syntax.
 */
public abstract class AbstractCommentRecogniser {

    /** True when a comment of any kind starts at index of line. */
    public abstract boolean isComment(String line, int index);

    /** True when a multiline comment opens at index of line, closed or not. */
    public abstract boolean isMultilineCommentStart(String line, int index);

    /** True when a multiline comment opens at index of line and is closed later in line. */
    public abstract boolean isMultilineComment(String line, int index);
}
