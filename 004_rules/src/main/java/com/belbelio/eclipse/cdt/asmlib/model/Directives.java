/*
 * Decides whether the token at a given index of a line's token list starts a directive, and how
 * many tokens that directive spans. Single-word directives are looked up case-insensitively in one
 * set per syntax. armasm multi-word forms are matched word by word, with exactly one whitespace
 * token between words. ARMASM mode uses only the armasm tables and GAS mode only the GAS set.
 * UNKNOWN, or a null mode, uses both.
 */
package com.belbelio.eclipse.cdt.asmlib.model;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.AsmMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The directives of armasm and of the GNU assembler. A few armasm directives are more than one
 * word (FRAME PUSH, FRAME STATE REMEMBER, ...).
 */
public final class Directives {

    /**
     * The names are stored upper-case, and lookups upper-case the token first, so 'area' matches
     * AREA.
     */
    private static final Set<String> ARMASM = new HashSet<String>(Arrays.asList(
            "ALIAS", "ALIGN", "ARM", "AREA", "ASSERT", "ATTR", "CN", "CODE16", "CODE32", "COMMON",
            "CP", "DATA", "DCB", "DCD", "DCDO", "DCDU", "DCFD", "DCFDU", "DCFS", "DCFSU", "DCI",
            "DCQ", "DCQU", "DCW", "DCWU", "DN", "ELIF", "ELSE", "END", "ENDFUNC", "ENDIF", "ENDP",
            "ENTRY", "EQU", "EXPORT", "EXPORTAS", "EXTERN", "FIELD", "FILL", "FN", "FUNCTION",
            "GBLA", "GBLL", "GBLS", "GET", "GLOBAL", "IF", "IMPORT", "INCBIN", "INCLUDE", "INFO",
            "KEEP", "LCLA", "LCLL", "LCLS", "LTORG", "MACRO", "MAP", "MEND", "MEXIT", "NOFP", "OPT",
            "PRESERVE8", "PROC", "QN", "RELOC", "REQUIRE", "REQUIRE8", "RLIST", "RN", "ROUT",
            "SETA", "SETL", "SETS", "SN", "SPACE", "SUBT", "THUMB", "THUMBX", "TTL", "WEND",
            "WHILE"));

    /** Multi-word armasm directives, longest first so the longest form wins. */
    private static final String[][] ARMASM_MULTI = {
        { "FRAME", "STATE", "REMEMBER" },
        { "FRAME", "STATE", "RESTORE" },
        { "FRAME", "UNWIND", "ON" },
        { "FRAME", "UNWIND", "OFF" },
        { "FRAME", "ADDRESS" },
        { "FRAME", "POP" },
        { "FRAME", "PUSH" },
        { "FRAME", "REGISTER" },
        { "FRAME", "RESTORE" },
        { "FRAME", "SAVE" },
        { "FRAME", "RETURN" },
    };

    /**
     * GAS names keep their leading '.', so a bare word never matches this set and a dotted word
     * never matches the armasm one.
     */
    private static final Set<String> GAS = new HashSet<String>(Arrays.asList(
            ".ALIGN", ".ARCH", ".ARCH_EXTENSION", ".ARM", ".ASCII", ".ASCIZ", ".BALIGN", ".BSS",
            ".BYTE", ".CANTUNWIND", ".CFI_ENDPROC", ".CFI_STARTPROC", ".CODE", ".COMM", ".CPU",
            ".DATA", ".DOUBLE", ".EABI_ATTRIBUTE", ".ELSE", ".ELSEIF", ".END", ".ENDFUNC", ".ENDIF",
            ".ENDM", ".ENDR", ".EQU", ".EQUIV", ".ERR", ".ERROR", ".EXITM", ".EXTERN", ".FILE",
            ".FILL", ".FLOAT", ".FNEND", ".FNSTART", ".FPU", ".FUNC", ".GLOBAL", ".GLOBL", ".HIDDEN",
            ".HWORD", ".IDENT", ".IF", ".IFDEF", ".IFNDEF", ".INCBIN", ".INCLUDE", ".INST", ".INT",
            ".IRP", ".IRPC", ".LCOMM", ".LOCAL", ".LONG", ".LTORG", ".MACRO", ".OCTA", ".ORG",
            ".P2ALIGN", ".PERSONALITY", ".POOL", ".POPSECTION", ".PREVIOUS", ".PROTECTED",
            ".PUSHSECTION", ".QUAD", ".REPT", ".REQ", ".SECTION", ".SET", ".SHORT", ".SINGLE",
            ".SIZE", ".SKIP", ".SPACE", ".STRING", ".SYNTAX", ".TEXT", ".THUMB", ".THUMB_FUNC",
            ".TYPE", ".UNREQ", ".WARNING", ".WEAK", ".WORD", ".ZERO"));

    private Directives() {
    }

    /**
     * How many tokens from index form a directive: the words and the whitespace tokens between
     * them (1 for a one-word directive); -1 when the token at index starts none.
     */
    public static int isValidDirective(List<String> tokens, int index, AsmMode mode) {
        // A null list or an index outside the list gives -1 rather than an exception.
        if (tokens == null || index < 0 || index >= tokens.size()) {
            return -1;
        }
        String word = tokens.get(index).toUpperCase(Locale.ROOT);
        // Both flags are true for UNKNOWN or null. For example, ALIGN is then accepted through the
        // armasm set and .ALIGN through the GAS set.
        boolean armasm = !AsmMode.GAS.equals(mode);
        boolean gas = !AsmMode.ARMASM.equals(mode);
        if (armasm) {
            // Multi-word forms are tried before the single-word set. FRAME alone is in neither
            // set, so a FRAME not followed by a known word gives -1.
            for (String[] multi : ARMASM_MULTI) {
                int spanned = matchWords(tokens, index, multi);
                if (spanned > 0) {
                    return spanned;
                }
            }
            if (ARMASM.contains(word)) {
                return 1;
            }
        }
        if (gas && GAS.contains(word)) {
            return 1;
        }
        return -1;
    }

    /**
     * Each word after the first must be preceded by exactly one separator token that is non-empty
     * and made only of characters trim removes. Two separate space tokens, or an empty token, fail
     * the match. The result is the number of tokens consumed: for 'frame', ' ', 'state', ' ',
     * 'remember' from 0, position ends at 5, so the result is 5.
     */
    private static int matchWords(List<String> tokens, int index, String[] words) {
        int position = index;
        for (int w = 0; w < words.length; w++) {
            if (w > 0) {
                if (position >= tokens.size() || !tokens.get(position).trim().isEmpty()
                        || tokens.get(position).isEmpty()) {
                    return -1;
                }
                position++;
            }
            // Words compare case-insensitively. Running out of tokens part way through fails the
            // whole form.
            if (position >= tokens.size()
                    || !tokens.get(position).toUpperCase(Locale.ROOT).equals(words[w])) {
                return -1;
            }
            position++;
        }
        return position - index;
    }
}
