package com.belbelio.eclipse.cdt.asmlib.rules;

/**
 * GNU assembler comments: '@' (AArch32) or '//' (AArch64) run to the end of the line; '/*' opens
 * a comment closed by '*&#47;'.
 */
public class GASCommentStartRecogniser extends AbstractCommentRecogniser {

    private static final GASCommentStartRecogniser INSTANCE = new GASCommentStartRecogniser();

    private GASCommentStartRecogniser() {
    }

    public static GASCommentStartRecogniser getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isComment(String line, int index) {
        // startsWith returns false instead of throwing when index is negative or too near the end,
        // so any index is accepted.
        return line.startsWith("@", index) || line.startsWith("//", index)
                || isMultilineCommentStart(line, index);
    }

    @Override
    public boolean isMultilineCommentStart(String line, int index) {
        return line.startsWith("/*", index);
    }

    @Override
    public boolean isMultilineComment(String line, int index) {
        return isMultilineCommentStart(line, index) && line.indexOf("*/", index + 2) != -1;
    }
}
