package com.belbelio.eclipse.cdt.asmlib.rules;

/**
 * armasm comments: a ';' runs to the end of the line. There are no multiline comments.
 */
public class CommentStartRecogniser extends AbstractCommentRecogniser {

    private static final CommentStartRecogniser INSTANCE = new CommentStartRecogniser();

    private CommentStartRecogniser() {
    }

    public static CommentStartRecogniser getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isComment(String line, int index) {
        return index < line.length() && line.charAt(index) == ';';
    }

    @Override
    public boolean isMultilineCommentStart(String line, int index) {
        return false;
    }

    @Override
    public boolean isMultilineComment(String line, int index) {
        return false;
    }
}
