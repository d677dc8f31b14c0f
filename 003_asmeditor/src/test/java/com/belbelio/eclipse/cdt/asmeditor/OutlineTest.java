/*
 * Checks the outline tree built by AsmContentProvider. A label before the first AREA stays at the
 * top level beside the areas, and each AREA holds the labels and macros that follow it up to the
 * next AREA. Expected offsets come from indexOf on the source, so they follow edits to the text.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.cdt.asmeditor.outline.AsmContentProvider;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class OutlineTest {

    @Test
    void areasHoldTheLabelsAndMacrosThatFollowThem() {
        String source = "first   NOP\n"
                + "        AREA    one, CODE\n"
                + "start   MOV r0, #1\n"
                + "        MACRO\n"
                + "        twice\n"
                + "        MEND\n"
                + "        AREA    two, DATA\n"
                + "table   DCD 1\n";
        AssemblerModel model = new AssemblerModel(source);
        AsmContentProvider provider = new AsmContentProvider(model);
        Object[] top = provider.getElements(model);
        assertEquals("[AsmLabel(first@0), AsmArea(one@" + source.indexOf("one") + "), AsmArea(two@"
                + source.indexOf("two") + ")]", Arrays.toString(top));
        // The macro is listed under the name on the line after MACRO, twice, inside area one.
        assertEquals("[AsmLabel(start@" + source.indexOf("start") + "), AsmMacro(twice@"
                + source.indexOf("twice") + ")]", Arrays.toString(provider.getChildren(top[1])));
        assertEquals("[AsmLabel(table@" + source.indexOf("table") + ")]", Arrays.toString(provider.getChildren(top[2])));
    }
}
