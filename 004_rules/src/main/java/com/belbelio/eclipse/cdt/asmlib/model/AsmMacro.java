package com.belbelio.eclipse.cdt.asmlib.model;

/**
 * A macro definition: armasm MACRO, GAS .macro.
 */
public class AsmMacro extends AsmModelComponent {

    public AsmMacro(String name, int offset, String sourceTriggerToken) {
        super(name, offset, sourceTriggerToken);
    }
}
