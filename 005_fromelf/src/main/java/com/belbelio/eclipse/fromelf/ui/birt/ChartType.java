package com.belbelio.eclipse.fromelf.ui.birt;

/**
 * An enum to store the different chart types we might have
 * to construct.
 */
public enum ChartType {
    /**
     * Declaration order fixes ordinal(): PIE is 0 and BAR is 1.
     */
    PIE,
    BAR
}
