package com.belbelio.eclipse.cdt.asmlib.model;

/**
 * A label (or symbol) defined in the first column, or a GAS 'name:'.
 */
public class AsmLabel extends AsmModelComponent {

    public AsmLabel(String name, int offset, String sourceTriggerToken) {
        super(name, offset, sourceTriggerToken);
    }
}
