package com.belbelio.eclipse.cdt.asmlib.model;

/**
 * A section: an armasm AREA or a GAS section directive.
 */
public class AsmArea extends AsmModelComponent {

    public AsmArea(String name, int offset, String sourceTriggerToken) {
        super(name, offset, sourceTriggerToken);
    }
}
