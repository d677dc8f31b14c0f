/*
 * Builds models from small armasm and GAS sources, then compares the printed component list, with
 * offsets, and the detected mode.
 */
package com.belbelio.eclipse.cdt.asmlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AssemblerModelTest {

    @Test
    void areaLabelsAndMacroWithOffsets() {
        String source = "        AREA    |.text|, CODE, READONLY\n"
                + "start   MOV r0, #1\n"
                + "        MACRO\n"
                + "$l      inc $r\n"
                + "$l      ADD $r, $r, #1\n"
                + "        MEND\n"
                + "loop    B loop ; again\n"
                + "        END\n";
        AssemblerModel model = new AssemblerModel(source);
        // The macro body's '$l' labels are absent because they fall between MACRO and MEND. Only
        // start and loop remain as labels, hence the count of 2.
        assertEquals("[AsmArea(|.text|@16), AsmLabel(start@" + source.indexOf("start")
                + "), AsmMacro(inc@" + source.indexOf("inc") + "), AsmLabel(loop@"
                + source.indexOf("loop") + ")]", Arrays.toString(model.getComponents()));
        assertEquals(2, model.getLabels().length);
        assertEquals(AssemblerModel.AsmMode.ARMASM, model.getAsmMode());
    }

    @Test
    void gasSectionsAndMacros() {
        String source = ".section .text\n.macro push2 a, b\n.endm\nmain:\n  bl f @ call\n";
        AssemblerModel model = new AssemblerModel(source);
        // '.text' is at 9, after '.section '. push2 is at 22: 15 characters for the first line
        // plus 7 for '.macro '. '.endm' closes the macro, so main is recorded again.
        assertEquals("[AsmArea(.text@9), AsmMacro(push2@22), AsmLabel(main@" + source.indexOf("main") + ")]",
                Arrays.toString(model.getComponents()));
        assertEquals(AssemblerModel.AsmMode.GAS, model.getAsmMode());
    }
}
