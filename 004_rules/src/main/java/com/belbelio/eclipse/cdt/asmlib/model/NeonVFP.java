package com.belbelio.eclipse.cdt.asmlib.model;

/**
 * The VFP and Advanced SIMD (NEON) part of the AArch32 instruction set.
 */
public final class NeonVFP {

    private NeonVFP() {
    }

    public static boolean isValidNeonVFPInstruction(String mnemonic) {
        return mnemonic != null && ARMInstructionInfo.isNeonVFP(mnemonic);
    }
}
