/*
 * Splits pasted text into rows on newlines and into cells on tabs.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

public class TREPaster {
	public static final String lineDelimiter= "\n";
	public static final String cellDelimiter= "\t";


	private String[][] cellStrings;
	
	public String[][] getCellStrings() {
		// clone copies only the outer array, so the row arrays returned are the same ones held
		// here.
		return cellStrings.clone();
	}
	
	public TREPaster(String contents) {
		// Example: a TAB b NEWLINE c gives rows [a, b] and [c]. String.split drops trailing empty
		// strings, so a final newline adds no row.
		String[] lines = contents.split(lineDelimiter);
		int len = lines.length;
		cellStrings = new String[len][];
		for(int i = 0; i < len; i++) {
			cellStrings[i] = lines[i].split(cellDelimiter);
		}
	}
}
