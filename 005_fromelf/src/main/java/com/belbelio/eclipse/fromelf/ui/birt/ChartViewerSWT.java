/*
 * Declares an empty public class with no fields or methods.
 */
package com.belbelio.eclipse.fromelf.ui.birt;

public class ChartViewerSWT {

}
