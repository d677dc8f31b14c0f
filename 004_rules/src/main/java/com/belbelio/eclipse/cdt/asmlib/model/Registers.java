/*
 * Checks whether a token names a register. The token is upper-cased once and tested against fixed
 * name sets and whole-token patterns for the chosen instruction set. UNKNOWN accepts a name that
 * is valid in either set. A range is split at its first '-', and both ends are checked against the
 * same set.
 */
package com.belbelio.eclipse.cdt.asmlib.model;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Register names of AArch32 (core, VFP/NEON, status and coprocessor registers) and AArch64
 * (X, W, SIMD/FP registers with an optional arrangement or lane).
 */
public final class Registers {

    /**
     * matches() must cover the whole token, so R16 fails instead of matching R1. R, Q, P and C run
     * from 0 to 15, and S and D from 0 to 31.
     */
    private static final Pattern AARCH32_NUMBERED = Pattern.compile(
            "R([0-9]|1[0-5])|A[1-4]|V[1-8]|S([0-9]|[12][0-9]|3[01])|D([0-9]|[12][0-9]|3[01])"
            + "|Q([0-9]|1[0-5])|P([0-9]|1[0-5])|C([0-9]|1[0-5])");

    private static final Set<String> AARCH32_NAMED = new HashSet<String>(Arrays.asList(
            "SP", "LR", "PC", "SB", "SL", "FP", "IP", "APSR", "CPSR", "SPSR", "FPSCR", "FPEXC",
            "FPSID", "MVFR0", "MVFR1", "APSR_NZCV", "APSR_NZCVQ", "APSR_G", "APSR_NZCVQG"));

    /**
     * One to four field letters in any order, repeats allowed, for example CPSR_FC or SPSR_CC.
     */
    private static final Pattern PSR_FIELDS = Pattern.compile("(CPSR|SPSR)_[CXSF]{1,4}");

    /**
     * X and W run only to 30, so X31 and W31 are rejected. The named set holds SP, WSP, XZR and
     * WZR. B, H, S, D, Q and bare V run to 31.
     */
    private static final Pattern AARCH64_NUMBERED = Pattern.compile(
            "[XW]([0-9]|[12][0-9]|30)|[BHSDQV]([0-9]|[12][0-9]|3[01])");

    /**
     * Takes an arrangement or element size after the dot, plus an optional lane index of any
     * number of digits. 'v0.4s' and 'v1.s[3]' match, while 'v0.3s' does not.
     */
    private static final Pattern AARCH64_VECTOR = Pattern.compile(
            "V([0-9]|[12][0-9]|3[01])\\.(8B|16B|4H|8H|2S|4S|1D|2D|B|H|S|D)(\\[[0-9]+\\])?");

    private static final Set<String> AARCH64_NAMED = new HashSet<String>(Arrays.asList(
            "SP", "WSP", "XZR", "WZR", "LR", "FP", "NZCV", "FPCR", "FPSR", "DAIF", "SPSEL",
            "CURRENTEL", "ELR_EL1", "ELR_EL2", "ELR_EL3", "SPSR_EL1", "SPSR_EL2", "SPSR_EL3",
            "SP_EL0", "SP_EL1", "SP_EL2", "VBAR_EL1", "VBAR_EL2", "VBAR_EL3"));

    private Registers() {
    }

    /** True when token names a register of the instruction set (either set for UNKNOWN). */
    public static boolean isValidRegister(String token, InstSet instSet) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        String upper = token.toUpperCase(Locale.ROOT);
        switch (instSet) {
        case AARCH32:
            return AARCH32_NAMED.contains(upper) || AARCH32_NUMBERED.matcher(upper).matches()
                    || PSR_FIELDS.matcher(upper).matches();
        case AARCH64:
            return AARCH64_NAMED.contains(upper) || AARCH64_NUMBERED.matcher(upper).matches()
                    || AARCH64_VECTOR.matcher(upper).matches();
        default:
            // Recurses with the original token, once for each concrete set.
            return isValidRegister(token, InstSet.AARCH32) || isValidRegister(token, InstSet.AARCH64);
        }
    }

    /** True for a range of two registers joined by '-', such as r0-r4 or d8-d15. */
    public static boolean isValidRegisterRange(String token, InstSet instSet) {
        if (token == null) {
            return false;
        }
        // dash > 0 rejects a leading '-'. A second dash stays in the right part and fails there,
        // so 'r0-r1-r2' is false. The order of the two ends is not checked.
        int dash = token.indexOf('-');
        return dash > 0 && isValidRegister(token.substring(0, dash), instSet)
                && isValidRegister(token.substring(dash + 1), instSet);
    }
}
