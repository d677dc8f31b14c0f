/*
 * Checks the line tokeniser on armasm and GAS lines, on deprecated, unknown and suffixed
 * mnemonics, and on the string-only overload with its parallel type array. It also drives the
 * scanner-based tokeniser across an unclosed block comment. describe drops whitespace tokens so
 * that expectations list only TYPE:text pairs.
 */
package com.belbelio.eclipse.cdt.asmlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.cdt.asmlib.model.ARMInstructionSet;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.AsmMode;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;
import com.belbelio.eclipse.cdt.asmlib.rules.AsmToken;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.junit.jupiter.api.Test;

class LineTokenizerTest {

    private static String describe(List<AsmToken> tokens) {
        return tokens.stream().filter(t -> t.getType() != TokenType.WHITESPACE)
                .map(t -> t.getType() + ":" + t.getText()).collect(Collectors.joining(" "));
    }

    @Test
    void armasmLine() {
        // Punctuation such as ',', '[' and ']' comes back as UNDEFINED tokens, and the ';' comment
        // runs to the end of the line as one token.
        assertEquals("LABEL:loop INSTRUCTION:LDR REGISTER:r0 UNDEFINED:, UNDEFINED:[ REGISTER:r1"
                + " UNDEFINED:, LITERAL:#4 UNDEFINED:] COMMENT:; c",
                describe(LineTokenizer.tokeniseLine("loop    LDR r0, [r1, #4] ; c", InstSet.UNKNOWN,
                        AsmMode.ARMASM, false)));
    }

    @Test
    void gasLine() {
        assertEquals("LABEL:label: INSTRUCTION:ldr REGISTER:x0 UNDEFINED:, UNDEFINED:[ REGISTER:x1"
                + " UNDEFINED:] COMMENT:// c",
                describe(LineTokenizer.tokeniseLine("label: ldr x0, [x1] // c", InstSet.AARCH64,
                        AsmMode.GAS, false)));
    }

    @Test
    void deprecatedAndUnknownMnemonics() {
        // SWI is classed as DEPRECATED_INSTRUCTION and its operand 0 as UNDEFINED.
        assertEquals("DEPRECATED_INSTRUCTION:SWI UNDEFINED:0",
                describe(LineTokenizer.tokeniseLine("    SWI 0", InstSet.UNKNOWN, AsmMode.ARMASM, false)));
        assertEquals("SVC", ARMInstructionSet.getCurrentVersion("SWI"));
        // An unknown mnemonic becomes UNDEFINED, yet its register operand is still recognised.
        assertEquals("UNDEFINED:FROB REGISTER:r0",
                describe(LineTokenizer.tokeniseLine("    FROB r0", InstSet.UNKNOWN, AsmMode.ARMASM, false)));
    }

    @Test
    void conditionAndFlagSuffixes() {
        // Condition and flag suffixes, a data type after a dot and 'b.ne' are accepted in either
        // case. The unknown suffix 'xx' is not.
        assertEquals(true, ARMInstructionSet.isValidInstruction("addeqs"));
        assertEquals(true, ARMInstructionSet.isValidInstruction("VADD.F32"));
        assertEquals(true, ARMInstructionSet.isValidInstruction("b.ne"));
        assertEquals(false, ARMInstructionSet.isValidInstruction("addxx"));
    }

    @Test
    void includeSplitsAfterClosingBracket() {
        // The line is split at spaces and also right after '>', so 'c' becomes its own token.
        assertEquals(List.of("#include", " ", "<a", " ", "b>", "c"),
                LineTokenizer.tokeniseLine("#include <a b>c"));
    }

    @Test
    void oldCallShapesKeepTheLineAndAlignTypes() {
        // The joined string tokens must give back the line exactly. getLineTokenTypes returns one
        // type per token in the same order, with the comma typed UNDEFINED.
        String[] tokens = LineTokenizer.tokeniseLine("x     MOV r1, #2").toArray(new String[0]);
        assertEquals("x     MOV r1, #2", String.join("", tokens));
        assertEquals(List.of(TokenType.LABEL, TokenType.WHITESPACE, TokenType.INSTRUCTION,
                TokenType.WHITESPACE, TokenType.REGISTER, TokenType.UNDEFINED, TokenType.WHITESPACE,
                TokenType.LITERAL), List.of(LineTokenizer.getLineTokenTypes(tokens)));
    }

    @Test
    void unclosedCommentAtEndOfFileKeepsTokenPlaces() {
        String text = "  mov r0, r1 /* open\nstill open";
        int[] offset = { 0 };
        // read keeps advancing offset even after returning EOF, and unread steps it back, so
        // offset always shows how far the tokeniser has consumed.
        ICharacterScanner scanner = new ICharacterScanner() {
            public char[][] getLegalLineDelimiters() { return new char[][] { { '\n' } }; }
            public int getColumn() { return -1; }
            public int read() { return offset[0]++ < text.length() ? text.charAt(offset[0] - 1) : EOF; }
            public void unread() { offset[0]--; }
        };
        LineTokenizer tokenizer = new LineTokenizer(false);
        // Each call must consume exactly the characters of the token it returns, with a line break
        // shown as a space in the token text, so token places stay aligned with the text.
        while (offset[0] < text.length()) {
            int start = offset[0];
            AsmToken token = tokenizer.getNextToken(scanner, AsmMode.GAS, InstSet.UNKNOWN);
            assertEquals(text.substring(start, offset[0]).replace('\n', ' '), token.getText());
        }
    }
}
