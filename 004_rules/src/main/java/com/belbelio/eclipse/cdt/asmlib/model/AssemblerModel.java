/*
 * Builds the list of labels, areas and macros of an assembly source once, when the model is
 * constructed. parse splits the text into logical lines with their start offsets and finds the
 * syntax from the first directive. It then tokenises each line with that syntax and records
 * components, with document offsets computed by adding up token lengths. A MACRO prototype sits on
 * the following line, so a flag carries that wait across lines, and inMacro keeps body labels out
 * until MEND or .ENDM. The results are published together under the object's lock, and the getters
 * read them under the same lock.
 */
package com.belbelio.eclipse.cdt.asmlib.model;

import com.belbelio.eclipse.cdt.asmlib.rules.AsmToken;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The structure of an assembly source: its labels, areas (sections) and macros in document order.
 */
public class AssemblerModel {

    /** The assembler syntax: ARM's armasm, the GNU assembler, or not known. */
    public enum AsmMode {
        ARMASM, GAS, UNKNOWN
    }

    /** The instruction set the source is written for. */
    public enum InstSet {
        AARCH32, AARCH64, UNKNOWN
    }

    /**
     * Replaced as a whole array by parse. Until then it is empty.
     */
    private AsmModelComponent[] components = new AsmModelComponent[0];
    private AsmMode asmMode = AsmMode.UNKNOWN;

    public AssemblerModel(String source) {
        parse(source);
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public synchronized AsmModelComponent[] getComponents() {
        return components;
    }

    /**
     * Filters the components by type and keeps document order. Each call builds a new array.
     */
    public synchronized AsmArea[] getAreas() {
        return select(AsmArea.class).toArray(new AsmArea[0]);
    }

    public synchronized AsmLabel[] getLabels() {
        return select(AsmLabel.class).toArray(new AsmLabel[0]);
    }

    /** The syntax the source was found to use: ARMASM after an AREA, GAS after a '.' directive. */
    public synchronized AsmMode getAsmMode() {
        return asmMode;
    }

    /** Rebuilds the components from the source text. */
    protected void parse(String source) {
        List<String> lines = new ArrayList<String>();
        List<Integer> offsets = new ArrayList<Integer>();
        // A null source is parsed as empty text, which gives no lines, no components and mode
        // UNKNOWN.
        splitLogicalLines(source == null ? "" : source, lines, offsets);

        // The mode is found in a separate pass first because it is passed to the tokeniser for
        // every line of the main pass, including lines before the first directive.
        AsmMode mode = detectMode(lines);
        List<AsmModelComponent> found = new ArrayList<AsmModelComponent>();
        boolean inMacro = false;
        boolean macroNameNext = false;

        for (int l = 0; l < lines.size(); l++) {
            List<AsmToken> tokens = LineTokenizer.tokeniseLine(lines.get(l), InstSet.UNKNOWN, mode, false);
            // The running sum assumes the token texts concatenate back to the line, so each token
            // starts at the line offset plus the lengths of the tokens before it.
            int[] starts = new int[tokens.size()];
            int position = offsets.get(l);
            for (int t = 0; t < tokens.size(); t++) {
                starts[t] = position;
                position += tokens.get(t).getText().length();
            }

            if (macroNameNext) {
                // armasm: the line after MACRO is the prototype, '[$label] name [$params]'.
                // A word in the first column is the $label, so the name is the word after it.
                int name = nextWord(tokens, 0);
                // Index 0 means the line starts with a word, the $label. For '$l      inc $r', the
                // first call returns 0 for $l, and searching from 1 skips the spaces and returns 2
                // for inc. An indented prototype such as '        inc $r' returns 1 directly.
                if (name == 0) {
                    name = nextWord(tokens, 1);
                }
                // A blank or comment-only line finds no word, so macroNameNext stays set and the
                // next line is tried.
                if (name != -1) {
                    String text = tokens.get(name).getText();
                    found.add(new AsmMacro(text, starts[name], text));
                    macroNameNext = false;
                }
                // The prototype line, and any line waiting for one, is never scanned for labels or
                // directives.
                continue;
            }

            for (int t = 0; t < tokens.size(); t++) {
                AsmToken token = tokens.get(t);
                // Labels between MACRO or .MACRO and MEND or .ENDM are not recorded. In the test,
                // the '$l' at the start of the body line is left out for this reason.
                if (token.getType() == TokenType.LABEL && !inMacro) {
                    String name = token.getText();
                    // A GAS label token keeps its colon ('main:'). The colon is dropped from the
                    // name, while the offset still points at the name's first character.
                    if (name.endsWith(":")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    found.add(new AsmLabel(name, starts[t], name));
                } else if (token.getType() == TokenType.DIRECTIVE) {
                    // Upper-casing with the ROOT locale makes the match case-insensitive and
                    // independent of the default locale.
                    String directive = token.getText().toUpperCase(Locale.ROOT);
                    // Returns -1 when a comment or comma comes before any word, so 'AREA ; x' adds
                    // no area.
                    int next = nextWord(tokens, t + 1);
                    // The area name is the next word. In the test, '|.text|' is at offset 16,
                    // after eight spaces, AREA and four spaces.
                    if (directive.equals("AREA") || directive.equals(".SECTION")) {
                        if (next != -1) {
                            String name = tokens.get(next).getText();
                            found.add(new AsmArea(name, starts[next], name));
                        }
                    } else if (directive.equals(".TEXT") || directive.equals(".DATA")
                            || directive.equals(".BSS")) {
                        // These directives take no name, so the area is recorded under the
                        // directive's own text and offset.
                        found.add(new AsmArea(token.getText(), starts[t], token.getText()));
                    } else if (directive.equals("MACRO")) {
                        // armasm MACRO names the macro on the next line, hence the flag. GAS
                        // .MACRO names it on the same line.
                        inMacro = true;
                        macroNameNext = true;
                    } else if (directive.equals(".MACRO")) {
                        inMacro = true;
                        if (next != -1) {
                            String name = tokens.get(next).getText();
                            found.add(new AsmMacro(name, starts[next], name));
                        }
                    } else if (directive.equals("MEND") || directive.equals(".ENDM")) {
                        inMacro = false;
                    }
                    // Only the first directive on a line is examined. A label before it has
                    // already been recorded, but tokens after it are not scanned.
                    break;
                }
            }
        }

        // Parsing runs outside the lock, and only publishing takes it. Both fields are set in one
        // block, so a reader using the synchronized getters sees the components and mode of the
        // same parse.
        synchronized (this) {
            components = found.toArray(new AsmModelComponent[found.size()]);
            asmMode = mode;
        }
    }

    private <T extends AsmModelComponent> List<T> select(Class<T> kind) {
        List<T> result = new ArrayList<T>();
        for (AsmModelComponent component : components) {
            if (kind.isInstance(component)) {
                result.add(kind.cast(component));
            }
        }
        return result;
    }

    /** The first directive decides: AREA and other bare words are armasm, '.' words are GAS. */
    private static AsmMode detectMode(List<String> lines) {
        for (String line : lines) {
            // Lines are tokenised with mode UNKNOWN here, since the mode is what is being sought.
            // For example, '.section .text' gives GAS and a leading AREA gives ARMASM.
            for (AsmToken token : LineTokenizer.tokeniseLine(line, InstSet.UNKNOWN, AsmMode.UNKNOWN, false)) {
                if (token.getType() == TokenType.DIRECTIVE) {
                    return token.getText().startsWith(".") ? AsmMode.GAS : AsmMode.ARMASM;
                }
            }
        }
        // A source with no directive at all stays UNKNOWN.
        return AsmMode.UNKNOWN;
    }

    private static boolean isBlank(AsmToken token) {
        return token.getType() == TokenType.WHITESPACE;
    }

    /**
     * Registers, literals, labels and names such as '|.text|' all count as words. Only whitespace,
     * comments and a lone comma do not.
     */
    private static boolean isWord(AsmToken token) {
        TokenType type = token.getType();
        String text = token.getText();
        return type != TokenType.WHITESPACE && type != TokenType.COMMENT
                && type != TokenType.COMMENT_ERROR && !text.equals(",");
    }

    /**
     * Skips only whitespace tokens. A comment or comma met first, or the end of the tokens, gives
     * -1, and so does a start index at or past the end.
     */
    private static int nextWord(List<AsmToken> tokens, int from) {
        for (int t = from; t < tokens.size(); t++) {
            if (isWord(tokens.get(t))) {
                return t;
            }
            if (!isBlank(tokens.get(t))) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Splits source into logical lines: a backslash before a line break joins the next line,
     * the backslash and the break becoming spaces, so offsets within a line stay true.
     */
    private static void splitLogicalLines(String source, List<String> lines, List<Integer> offsets) {
        int n = source.length();
        int start = 0;
        while (start < n) {
            StringBuilder line = new StringBuilder();
            int i = start;
            while (i < n) {
                char c = source.charAt(i);
                // A backslash right before CR, LF or CRLF joins the lines, and each removed
                // character becomes a space. The logical line therefore keeps the length of its
                // source span: a, backslash, CR, LF, b becomes 'a   b', so offsets after the join
                // stay exact.
                if (c == '\\' && i + 1 < n && (source.charAt(i + 1) == '\n' || source.charAt(i + 1) == '\r')) {
                    line.append(' ');
                    i++;
                    if (i < n && source.charAt(i) == '\r') {
                        line.append(' ');
                        i++;
                    }
                    if (i < n && source.charAt(i) == '\n') {
                        line.append(' ');
                        i++;
                    }
                    continue;
                }
                // A lone CR, a lone LF or CRLF ends the line, and the break characters are not
                // kept in it.
                if (c == '\n' || c == '\r') {
                    break;
                }
                line.append(c);
                i++;
            }
            lines.add(line.toString());
            offsets.add(start);
            // CRLF is consumed as one break. A trailing break adds no empty last line, because the
            // loop stops once start reaches the end.
            if (i < n && source.charAt(i) == '\r') {
                i++;
            }
            if (i < n && source.charAt(i) == '\n') {
                i++;
            }
            start = i;
        }
    }
}
