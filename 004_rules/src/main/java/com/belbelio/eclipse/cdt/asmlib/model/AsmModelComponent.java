package com.belbelio.eclipse.cdt.asmlib.model;

/**
 * A named part of an assembly source: its name, the document offset of the name, and the text
 * that refers to it from other lines.
 */
public abstract class AsmModelComponent {
    private final String name;
    private final int offset;
    private final String sourceTriggerToken;

    protected AsmModelComponent(String name, int offset, String sourceTriggerToken) {
        this.name = name;
        this.offset = offset;
        this.sourceTriggerToken = sourceTriggerToken;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    public String getSourceTriggerToken() {
        return sourceTriggerToken;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + name + "@" + offset + ")";
    }
}
