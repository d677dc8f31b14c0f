package com.belbelio.eclipse.fromelf.ui;

import java.io.StringReader;

/**
 * Simple interface that defines something that can be displayed as a CSV file.
 */
public interface ICSVGenerator {

	/**
	 * Return a reader that can be used to obtain the data required to generate
	 * a CSV file.
	 * 
	 * @return the {@link StringReader}
	 */
	public StringReader getCsvValueStream();
}
