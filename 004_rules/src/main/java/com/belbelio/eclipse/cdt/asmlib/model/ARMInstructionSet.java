package com.belbelio.eclipse.cdt.asmlib.model;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.AsmMode;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;

import java.util.Arrays;

/**
 * Instruction and directive checks for callers that do not know the instruction set or the
 * assembler syntax: any ARM instruction set and either syntax is accepted.
 */
public final class ARMInstructionSet {

    private ARMInstructionSet() {
    }

    public static boolean isValidInstruction(String mnemonic) {
        return ARMInstructionInfo.getInstInfo(mnemonic, InstSet.UNKNOWN).isPresent();
    }

    public static boolean isDeprecatedInstruction(String mnemonic) {
        return ARMInstructionInfo.isDeprecatedInstruction(mnemonic);
    }

    /** The form that replaces an obsolete mnemonic, e.g. SVC for SWI. */
    public static String getCurrentVersion(String deprecated) {
        return ARMInstructionInfo.getCurrentVersion(deprecated);
    }

    /** The obsolete mnemonic a current form replaces, e.g. SWI for SVC. */
    public static String getDeprecatedVersion(String current) {
        return ARMInstructionInfo.getDeprecatedVersion(current);
    }

    /** @see Directives#isValidDirective(java.util.List, int, AsmMode) */
    public static int isValidDirective(String[] tokens, int index) {
        return Directives.isValidDirective(Arrays.asList(tokens), index, AsmMode.UNKNOWN);
    }
}
