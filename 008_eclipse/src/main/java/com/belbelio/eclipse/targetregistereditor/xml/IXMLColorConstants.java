package com.belbelio.eclipse.targetregistereditor.xml;

import org.eclipse.swt.graphics.RGB;

/**
 * Colors of the XML source text.
 */
public interface IXMLColorConstants {
	RGB STRING = new RGB(0, 128, 0);
}
