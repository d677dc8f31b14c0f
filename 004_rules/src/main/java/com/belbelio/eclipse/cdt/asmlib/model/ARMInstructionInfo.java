/*
 * Recognises ARM assembly mnemonics and converts obsolete ones to and from their replacements,
 * using tables filled once at class load. For AArch32, getInstInfo upper-cases the mnemonic,
 * checks any '.' qualifiers, then tries base prefixes from longest to shortest against the S flag
 * and condition rules. For AArch64 it accepts only whole table names and B.cond, and for any other
 * set it tries AArch32 and then AArch64. The obsolete-name table drives isDeprecatedInstruction,
 * getCurrentVersion and getDeprecatedVersion, which move a condition code between the end of an
 * obsolete name and the suffix point of its replacement.
 */
package com.belbelio.eclipse.cdt.asmlib.model;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel.InstSet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The instruction mnemonics known to the editor. A mnemonic is a base name plus the suffixes the
 * instruction set allows: for AArch32 the S flag, a condition code, a .W/.N width qualifier and
 * data types (.F32, .I16, ...); for AArch64 only B.cond takes a suffix.
 */
public final class ARMInstructionInfo {

    /**
     * Integer AArch32 mnemonics, including the IT block forms spelled out whole. aarch32Base looks
     * a stem up in this set and the NEON/VFP set alike, so a base may come from either.
     */
    private static final Set<String> AARCH32_CORE = set(
            "ADC", "ADD", "ADDW", "ADR", "AND", "ASR", "B", "BFC", "BFI", "BIC", "BKPT", "BL", "BLX",
            "BX", "BXJ", "CBNZ", "CBZ", "CDP", "CDP2", "CLREX", "CLZ", "CMN", "CMP", "CPS", "CPSID",
            "CPSIE", "CRC32B", "CRC32H", "CRC32W", "CRC32CB", "CRC32CH", "CRC32CW", "DBG", "DMB",
            "DSB", "EOR", "ERET", "HVC", "ISB", "IT", "ITT", "ITE", "ITTT", "ITTE", "ITET", "ITEE",
            "ITTTT", "ITTTE", "ITTET", "ITTEE", "ITETT", "ITETE", "ITEET", "ITEEE", "LDA", "LDAB",
            "LDAEX", "LDAEXB", "LDAEXD", "LDAEXH", "LDAH", "LDC", "LDC2", "LDCL", "LDC2L", "LDM",
            "LDMIA", "LDMIB", "LDMDA", "LDMDB", "LDMFD", "LDMFA", "LDMED", "LDMEA", "LDR", "LDRB",
            "LDRBT", "LDRD", "LDREX", "LDREXB", "LDREXD", "LDREXH", "LDRH", "LDRHT", "LDRSB",
            "LDRSBT", "LDRSH", "LDRSHT", "LDRT", "LSL", "LSR", "MCR", "MCR2", "MCRR", "MCRR2", "MLA",
            "MLS", "MOV", "MOVT", "MOVW", "MRC", "MRC2", "MRRC", "MRRC2", "MRS", "MSR", "MUL", "MVN",
            "NEG", "NOP", "ORN", "ORR", "PKHBT", "PKHTB", "PLD", "PLDW", "PLI", "POP", "PUSH",
            "QADD", "QADD16", "QADD8", "QASX", "QDADD", "QDSUB", "QSAX", "QSUB", "QSUB16", "QSUB8",
            "RBIT", "REV", "REV16", "REVSH", "RFE", "RFEIA", "RFEIB", "RFEDA", "RFEDB", "ROR", "RRX",
            "RSB", "RSC", "SADD16", "SADD8", "SASX", "SBC", "SBFX", "SDIV", "SEL", "SETEND", "SEV",
            "SEVL", "SHADD16", "SHADD8", "SHASX", "SHSAX", "SHSUB16", "SHSUB8", "SMC", "SMLABB",
            "SMLABT", "SMLATB", "SMLATT", "SMLAD", "SMLADX", "SMLAL", "SMLALBB", "SMLALBT",
            "SMLALTB", "SMLALTT", "SMLALD", "SMLALDX", "SMLAWB", "SMLAWT", "SMLSD", "SMLSDX",
            "SMLSLD", "SMLSLDX", "SMMLA", "SMMLAR", "SMMLS", "SMMLSR", "SMMUL", "SMMULR", "SMUAD",
            "SMUADX", "SMULBB", "SMULBT", "SMULTB", "SMULTT", "SMULL", "SMULWB", "SMULWT", "SMUSD",
            "SMUSDX", "SRS", "SRSIA", "SRSIB", "SRSDA", "SRSDB", "SSAT", "SSAT16", "SSAX", "SSUB16",
            "SSUB8", "STC", "STC2", "STCL", "STC2L", "STL", "STLB", "STLEX", "STLEXB", "STLEXD",
            "STLEXH", "STLH", "STM", "STMIA", "STMIB", "STMDA", "STMDB", "STMFD", "STMFA", "STMED",
            "STMEA", "STR", "STRB", "STRBT", "STRD", "STREX", "STREXB", "STREXD", "STREXH", "STRH",
            "STRHT", "STRT", "SUB", "SUBW", "SVC", "SWP", "SWPB", "SXTAB", "SXTAB16", "SXTAH",
            "SXTB", "SXTB16", "SXTH", "TBB", "TBH", "TEQ", "TST", "UADD16", "UADD8", "UASX", "UBFX",
            "UDF", "UDIV", "UHADD16", "UHADD8", "UHASX", "UHSAX", "UHSUB16", "UHSUB8", "UMAAL",
            "UMLAL", "UMULL", "UQADD16", "UQADD8", "UQASX", "UQSAX", "UQSUB16", "UQSUB8", "USAD8",
            "USADA8", "USAT", "USAT16", "USAX", "USUB16", "USUB8", "UXTAB", "UXTAB16", "UXTAH",
            "UXTB", "UXTB16", "UXTH", "WFE", "WFI", "YIELD");

    /** AArch32 VFP and Advanced SIMD (NEON) mnemonics. */
    private static final Set<String> AARCH32_NEON_VFP = set(
            "VABA", "VABAL", "VABD", "VABDL", "VABS", "VACGE", "VACGT", "VACLE", "VACLT", "VADD",
            "VADDHN", "VADDL", "VADDW", "VAND", "VBIC", "VBIF", "VBIT", "VBSL", "VCEQ", "VCGE",
            "VCGT", "VCLE", "VCLS", "VCLT", "VCLZ", "VCMP", "VCMPE", "VCNT", "VCVT", "VCVTA",
            "VCVTB", "VCVTM", "VCVTN", "VCVTP", "VCVTR", "VCVTT", "VDIV", "VDUP", "VEOR", "VEXT",
            "VFMA", "VFMS", "VFNMA", "VFNMS", "VHADD", "VHSUB", "VLD1", "VLD2", "VLD3", "VLD4",
            "VLDM", "VLDMIA", "VLDMDB", "VLDR", "VMAX", "VMAXNM", "VMIN", "VMINNM", "VMLA", "VMLAL",
            "VMLS", "VMLSL", "VMOV", "VMOVL", "VMOVN", "VMRS", "VMSR", "VMUL", "VMULL", "VMVN",
            "VNEG", "VNMLA", "VNMLS", "VNMUL", "VORN", "VORR", "VPADAL", "VPADD", "VPADDL", "VPMAX",
            "VPMIN", "VPOP", "VPUSH", "VQABS", "VQADD", "VQDMLAL", "VQDMLSL", "VQDMULH", "VQDMULL",
            "VQMOVN", "VQMOVUN", "VQNEG", "VQRDMULH", "VQRSHL", "VQRSHRN", "VQRSHRUN", "VQSHL",
            "VQSHLU", "VQSHRN", "VQSHRUN", "VQSUB", "VRADDHN", "VRECPE", "VRECPS", "VREV16",
            "VREV32", "VREV64", "VRHADD", "VRINTA", "VRINTM", "VRINTN", "VRINTP", "VRINTR",
            "VRINTX", "VRINTZ", "VRSHL", "VRSHR", "VRSHRN", "VRSQRTE", "VRSQRTS", "VRSRA",
            "VRSUBHN", "VSEL", "VSELEQ", "VSELGE", "VSELGT", "VSELVS", "VSHL", "VSHLL", "VSHR",
            "VSHRN", "VSLI", "VSQRT", "VSRA", "VSRI", "VST1", "VST2", "VST3", "VST4", "VSTM",
            "VSTMIA", "VSTMDB", "VSTR", "VSUB", "VSUBHN", "VSUBL", "VSUBW", "VSWP", "VTBL", "VTBX",
            "VTRN", "VTST", "VUZP", "VZIP");

    /**
     * AArch64 names are matched whole by aarch64Base with no suffix stripping, so S-setting forms
     * such as ADDS need their own entries here.
     */
    private static final Set<String> AARCH64 = set(
            "ADC", "ADCS", "ADD", "ADDS", "ADR", "ADRP", "AND", "ANDS", "ASR", "AT", "B", "BFI",
            "BFM", "BFXIL", "BIC", "BICS", "BL", "BLR", "BR", "BRK", "CBNZ", "CBZ", "CCMN", "CCMP",
            "CINC", "CINV", "CLREX", "CLS", "CLZ", "CMN", "CMP", "CNEG", "CRC32B", "CRC32H",
            "CRC32W", "CRC32X", "CRC32CB", "CRC32CH", "CRC32CW", "CRC32CX", "CSEL", "CSET", "CSETM",
            "CSINC", "CSINV", "CSNEG", "DC", "DCPS1", "DCPS2", "DCPS3", "DMB", "DRPS", "DSB", "EON",
            "EOR", "ERET", "EXTR", "HINT", "HLT", "HVC", "IC", "ISB", "LDAR", "LDARB", "LDARH",
            "LDAXP", "LDAXR", "LDAXRB", "LDAXRH", "LDNP", "LDP", "LDPSW", "LDR", "LDRB", "LDRH",
            "LDRSB", "LDRSH", "LDRSW", "LDTR", "LDTRB", "LDTRH", "LDTRSB", "LDTRSH", "LDTRSW",
            "LDUR", "LDURB", "LDURH", "LDURSB", "LDURSH", "LDURSW", "LDXP", "LDXR", "LDXRB",
            "LDXRH", "LSL", "LSR", "MADD", "MNEG", "MOV", "MOVK", "MOVN", "MOVZ", "MRS", "MSR",
            "MSUB", "MUL", "MVN", "NEG", "NEGS", "NGC", "NGCS", "NOP", "ORN", "ORR", "PRFM", "PRFUM",
            "RBIT", "RET", "REV", "REV16", "REV32", "ROR", "SBC", "SBCS", "SBFIZ", "SBFM", "SBFX",
            "SDIV", "SEV", "SEVL", "SMADDL", "SMC", "SMNEGL", "SMSUBL", "SMULH", "SMULL", "STLR",
            "STLRB", "STLRH", "STLXP", "STLXR", "STLXRB", "STLXRH", "STNP", "STP", "STR", "STRB",
            "STRH", "STTR", "STTRB", "STTRH", "STUR", "STURB", "STURH", "STXP", "STXR", "STXRB",
            "STXRH", "SUB", "SUBS", "SVC", "SXTB", "SXTH", "SXTW", "SYS", "SYSL", "TBNZ", "TBZ",
            "TLBI", "TST", "UBFIZ", "UBFM", "UBFX", "UDIV", "UMADDL", "UMNEGL", "UMSUBL", "UMULH",
            "UMULL", "UXTB", "UXTH", "WFE", "WFI", "YIELD",
            // floating point and SIMD
            "ABS", "ADDP", "ADDV", "BIF", "BIT", "BSL", "CMEQ", "CMGE", "CMGT", "CMHI", "CMHS",
            "CMLE", "CMLT", "CMTST", "CNT", "DUP", "EXT", "FABD", "FABS", "FADD", "FADDP", "FCCMP",
            "FCCMPE", "FCMEQ", "FCMGE", "FCMGT", "FCMLE", "FCMLT", "FCMP", "FCMPE", "FCSEL", "FCVT",
            "FCVTAS", "FCVTAU", "FCVTL", "FCVTMS", "FCVTMU", "FCVTN", "FCVTNS", "FCVTNU", "FCVTPS",
            "FCVTPU", "FCVTZS", "FCVTZU", "FDIV", "FMADD", "FMAX", "FMAXNM", "FMIN", "FMINNM",
            "FMLA", "FMLS", "FMOV", "FMSUB", "FMUL", "FNEG", "FNMADD", "FNMSUB", "FNMUL", "FRECPE",
            "FRINTA", "FRINTI", "FRINTM", "FRINTN", "FRINTP", "FRINTX", "FRINTZ", "FRSQRTE", "FSQRT",
            "FSUB", "INS", "LD1", "LD1R", "LD2", "LD2R", "LD3", "LD3R", "LD4", "LD4R", "MLA", "MLS",
            "MOVI", "MVNI", "NOT", "SADDL", "SADDW", "SCVTF", "SHL", "SMAX", "SMIN", "SMOV", "SSHL",
            "SSHR", "ST1", "ST2", "ST3", "ST4", "SUBHN", "TBL", "TBX", "TRN1", "TRN2", "UADDL",
            "UADDW", "UCVTF", "UMAX", "UMIN", "UMOV", "USHL", "USHR", "UZP1", "UZP2", "XTN", "ZIP1",
            "ZIP2");

    /**
     * Two-letter condition codes, including AL. They are read as AArch32 suffixes, after "B." in
     * AArch64 and after obsolete names. Because AL is here, BAL parses as B with the AL condition.
     */
    private static final Set<String> CONDITIONS = set(
            "EQ", "NE", "CS", "HS", "CC", "LO", "MI", "PL", "VS", "VC", "HI", "LS", "GE", "LT", "GT",
            "LE", "AL");

    /** Qualifiers that may follow an AArch32 mnemonic after a '.'. */
    private static final Set<String> QUALIFIERS = set(
            "W", "N", "8", "16", "32", "64", "I8", "I16", "I32", "I64", "S8", "S16", "S32", "S64",
            "U8", "U16", "U32", "U64", "P8", "P16", "F16", "F32", "F64");

    /**
     * Obsolete mnemonics and the form that replaces each. Several tokens are kept where the
     * replacement needs operands the old name implied.
     */
    private static final Map<String, String> DEPRECATED = new LinkedHashMap<String, String>();
    static {
        // Flat array of obsolete name then replacement, so its length must be even. The
        // LinkedHashMap keeps this order, and both deprecatedBase and getDeprecatedVersion return
        // the first entry that fits, so moving rows can change their answers.
        String[] pairs = {
            "SWI", "SVC",
            "CPY", "MOV",
            "FADDS", "VADD.F32", "FADDD", "VADD.F64",
            "FSUBS", "VSUB.F32", "FSUBD", "VSUB.F64",
            "FMULS", "VMUL.F32", "FMULD", "VMUL.F64",
            "FDIVS", "VDIV.F32", "FDIVD", "VDIV.F64",
            "FNMULS", "VNMUL.F32", "FNMULD", "VNMUL.F64",
            "FMACS", "VMLA.F32", "FMACD", "VMLA.F64",
            "FNMACS", "VMLS.F32", "FNMACD", "VMLS.F64",
            "FMSCS", "VNMLS.F32", "FMSCD", "VNMLS.F64",
            "FNMSCS", "VNMLA.F32", "FNMSCD", "VNMLA.F64",
            "FABSS", "VABS.F32", "FABSD", "VABS.F64",
            "FNEGS", "VNEG.F32", "FNEGD", "VNEG.F64",
            "FSQRTS", "VSQRT.F32", "FSQRTD", "VSQRT.F64",
            "FCPYS", "VMOV.F32", "FCPYD", "VMOV.F64",
            "FCMPS", "VCMP.F32", "FCMPD", "VCMP.F64",
            "FCMPES", "VCMPE.F32", "FCMPED", "VCMPE.F64",
            "FCMPZS", "VCMP.F32 #0", "FCMPZD", "VCMP.F64 #0",
            "FSITOS", "VCVT.F32.S32", "FUITOS", "VCVT.F32.U32",
            "FSITOD", "VCVT.F64.S32", "FUITOD", "VCVT.F64.U32",
            "FTOSIS", "VCVTR.S32.F32", "FTOUIS", "VCVTR.U32.F32",
            "FTOSID", "VCVTR.S32.F64", "FTOUID", "VCVTR.U32.F64",
            "FTOSIZS", "VCVT.S32.F32", "FTOUIZS", "VCVT.U32.F32",
            "FCVTDS", "VCVT.F64.F32", "FCVTSD", "VCVT.F32.F64",
            "FLDS", "VLDR.32", "FLDD", "VLDR.64",
            "FSTS", "VSTR.32", "FSTD", "VSTR.64",
            "FLDMIAS", "VLDMIA.32", "FLDMIAD", "VLDMIA.64",
            "FLDMDBS", "VLDMDB.32", "FLDMDBD", "VLDMDB.64",
            "FSTMIAS", "VSTMIA.32", "FSTMIAD", "VSTMIA.64",
            "FSTMDBS", "VSTMDB.32", "FSTMDBD", "VSTMDB.64",
            "FMRS", "VMOV",
            "FMRX", "VMRS",
            "FMXR", "VMSR",
            "FMSTAT", "VMRS APSR_nzcv, FPSCR",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            DEPRECATED.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * The base name with suffixes and qualifiers removed (ADDSEQ.W gives ADD), and the set it was
     * found in.
     */
    private final String baseMnemonic;
    private final InstSet instSet;

    /**
     * Only getInstInfo creates instances.
     */
    private ARMInstructionInfo(String baseMnemonic, InstSet instSet) {
        this.baseMnemonic = baseMnemonic;
        this.instSet = instSet;
    }

    /**
     * The instruction a mnemonic names in an instruction set, if it is one. Mnemonics are upper
     * or lower case.
     */
    public static Optional<ARMInstructionInfo> getInstInfo(String mnemonic, InstSet instSet) {
        // Null or empty input gives no match rather than an exception.
        if (mnemonic == null || mnemonic.isEmpty()) {
            return Optional.empty();
        }
        String upper = mnemonic.toUpperCase(Locale.ROOT);
        switch (instSet) {
        case AARCH32:
            return aarch32Base(upper).map(base -> new ARMInstructionInfo(base, InstSet.AARCH32));
        case AARCH64:
            return aarch64Base(upper).map(base -> new ARMInstructionInfo(base, InstSet.AARCH64));
        // Any other set tries AArch32 first, so a name in both tables, such as ADD, is reported as
        // AArch32.
        default:
            Optional<ARMInstructionInfo> info = getInstInfo(mnemonic, InstSet.AARCH32);
            return info.isPresent() ? info : getInstInfo(mnemonic, InstSet.AARCH64);
        }
    }

    /** True when the mnemonic is an obsolete name, with or without a condition code. */
    public static boolean isDeprecatedInstruction(String mnemonic) {
        // Goes through deprecatedBase, so SWIEQ counts while SWIS does not.
        return deprecatedBase(mnemonic) != null;
    }

    /** True when the mnemonic is an AArch32 VFP or Advanced SIMD instruction. */
    static boolean isNeonVFP(String mnemonic) {
        // The full AArch32 parse runs first so suffixed forms count: VADDEQ.F32 gives base VADD,
        // which is then looked up in the NEON/VFP table only.
        Optional<String> base = aarch32Base(mnemonic.toUpperCase(Locale.ROOT));
        return base.isPresent() && AARCH32_NEON_VFP.contains(base.get());
    }

    /**
     * The replacement of an obsolete mnemonic, keeping its condition code (SWIEQ gives SVCEQ);
     * null when the mnemonic is not obsolete.
     */
    static String getCurrentVersion(String deprecated) {
        String base = deprecatedBase(deprecated);
        if (base == null) {
            return null;
        }
        // deprecatedBase ensures the rest is empty or one condition code; upper-casing turns swieq
        // into SVCEQ.
        String condition = deprecated.substring(base.length()).toUpperCase(Locale.ROOT);
        String current = DEPRECATED.get(base);
        // The condition goes in at the replacement's first '.' or space. FADDSNE becomes
        // VADDNE.F32, and FMSTATEQ becomes VMRSEQ APSR_nzcv, FPSCR with the replacement's own case
        // kept.
        int split = indexOfSuffixPoint(current);
        return current.substring(0, split) + condition + current.substring(split);
    }

    /**
     * The obsolete mnemonic a replacement stands for, the inverse of getCurrentVersion; null when
     * there is none.
     */
    static String getDeprecatedVersion(String current) {
        if (current == null) {
            return null;
        }
        String upper = current.toUpperCase(Locale.ROOT);
        // Entries are tried in table order and several share a head, so the first fit wins.
        // VMOVEQ.F32 gives FCPYSEQ and plain VMOV falls through to FMRS. VMRS APSR_nzcv, FPSCR
        // skips FMRX because its leftover text is not a condition, and reaches FMSTAT.
        for (Map.Entry<String, String> entry : DEPRECATED.entrySet()) {
            // The replacement is upper-cased like the input because the FMSTAT replacement holds
            // lower-case letters.
            String replacement = entry.getValue().toUpperCase(Locale.ROOT);
            int split = indexOfSuffixPoint(replacement);
            String head = replacement.substring(0, split);
            String tail = replacement.substring(split);
            // The length check keeps head and tail from overlapping; without it, the substring
            // below could get an end before its start.
            if (upper.startsWith(head) && upper.endsWith(tail)
                    && upper.length() >= head.length() + tail.length()) {
                String condition = upper.substring(head.length(), upper.length() - tail.length());
                // The text between head and tail must be empty or exactly one condition code.
                if (condition.isEmpty() || CONDITIONS.contains(condition)) {
                    // The condition goes back on the end of the obsolete name, reversing
                    // getCurrentVersion: VADDNE.F32 gives FADDSNE.
                    return entry.getKey() + condition;
                }
            }
        }
        return null;
    }

    /** Where a condition code goes in a replacement: before its first '.' or space. */
    private static int indexOfSuffixPoint(String mnemonic) {
        // Picks the earlier of the first '.' and the first space, or the full length when there is
        // neither. VCMP.F32 #0 splits at 4, VMRS APSR_nzcv, FPSCR at 4, and SVC at 3, its end.
        int split = mnemonic.length();
        int dot = mnemonic.indexOf('.');
        int space = mnemonic.indexOf(' ');
        if (dot >= 0) {
            split = dot;
        }
        if (space >= 0 && space < split) {
            split = space;
        }
        return split;
    }

    private static String deprecatedBase(String mnemonic) {
        // Null gives null, so isDeprecatedInstruction(null) is false.
        if (mnemonic == null) {
            return null;
        }
        String upper = mnemonic.toUpperCase(Locale.ROOT);
        // The first key, in table order, whose remainder is empty or exactly one condition code is
        // the base; a remainder such as S or a qualifier makes that key fail.
        for (String base : DEPRECATED.keySet()) {
            if (upper.startsWith(base)) {
                String rest = upper.substring(base.length());
                if (rest.isEmpty() || CONDITIONS.contains(rest)) {
                    return base;
                }
            }
        }
        return null;
    }

    /** base, base + S, base + cond, base + S + cond, base + cond + S; then .qualifiers. */
    private static Optional<String> aarch32Base(String upper) {
        // The limit of -1 keeps trailing empty parts, so ADD. yields an empty qualifier and is
        // rejected instead of matching as ADD.
        String[] parts = upper.split("\\.", -1);
        // Each part after the first '.' must be a known qualifier; ADD.Q fails here before any
        // base is looked for.
        for (int i = 1; i < parts.length; i++) {
            if (!QUALIFIERS.contains(parts[i])) {
                return Optional.empty();
            }
        }
        // The stem is the text before the first '.', still carrying any S flag and condition code.
        String stem = parts[0];
        String flagBase = null;
        // Bases are tried from the whole stem down to one letter. An empty, condition or
        // three-letter S-and-condition suffix returns at once. A bare S suffix is only noted for
        // the longest such base, which is used if nothing shorter fits. MOVSEQ gives MOV through
        // SEQ, and LSLS gives LSL through the noted S.
        for (int length = stem.length(); length > 0; length--) {
            String base = stem.substring(0, length);
            if (AARCH32_CORE.contains(base) || AARCH32_NEON_VFP.contains(base)) {
                String suffix = stem.substring(length);
                if (isAarch32Suffix(suffix)) {
                    if (!suffix.equals("S")) {
                        return Optional.of(base);
                    }
                    if (flagBase == null) {
                        // a shorter base with a condition (BLS is B + LS) takes precedence
                        flagBase = base;
                    }
                }
            }
        }
        // Without a conditioned match, this is the noted S base, or empty when no prefix was a
        // known name.
        return Optional.ofNullable(flagBase);
    }

    /**
     * Accepts an empty suffix, S, one condition code, or S and a condition in either order (SEQ,
     * EQS). Every condition code has two letters, so three letters is the only combined length.
     */
    private static boolean isAarch32Suffix(String suffix) {
        if (suffix.isEmpty() || suffix.equals("S") || CONDITIONS.contains(suffix)) {
            return true;
        }
        if (suffix.length() == 3) {
            return (suffix.startsWith("S") && CONDITIONS.contains(suffix.substring(1)))
                    || (suffix.endsWith("S") && CONDITIONS.contains(suffix.substring(0, 2)));
        }
        return false;
    }

    /** An AArch64 mnemonic is a base name; B takes a condition as B.cond. */
    private static Optional<String> aarch64Base(String upper) {
        // Only whole names from the AArch64 table, or B followed by '.' and a condition, match;
        // BEQ and LDR.W give no match.
        if (AARCH64.contains(upper)) {
            return Optional.of(upper);
        }
        if (upper.startsWith("B.") && CONDITIONS.contains(upper.substring(2))) {
            return Optional.of("B");
        }
        return Optional.empty();
    }

    /**
     * Builds a lookup set for contains checks; the order of the values is not kept.
     */
    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    @Override
    public String toString() {
        // Shows the base name, not the mnemonic as written, followed by the instruction set in
        // parentheses.
        return baseMnemonic + " (" + instSet + ")";
    }
}
