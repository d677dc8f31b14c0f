package com.belbelio.eclipse.targetregistereditor.core.cmsis;

/**
 * Holds a write constraint's write-as-read and use-enumerated-values flags and its minimum and
 * maximum, all as unparsed strings. The class is public but its accessors are package-private, so
 * only code in this package can read or set them.
 */
public class WriteConstraint {

	private String writeAsRead;
	private String useEnumeratedValues;
	private String minimum;
	private String maximum;
	
	String getWriteAsRead() {
		return writeAsRead;
	}
	
	void setWriteAsRead(String writeAsRead) {
		this.writeAsRead = writeAsRead;
	}
	
	
	String getUseEnumeratedValues() {
		return useEnumeratedValues;
	}
	
	void setUseEnumeratedValues(String useEnumeratedValues) {
		this.useEnumeratedValues = useEnumeratedValues;
	}
	
	String getMinimum() {
		return minimum;
	}
	
	void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	
	
	String getMaximum() {
		return maximum;
	}
	
	void setMaximum(String maximum) {
		this.maximum = maximum;
	}
}
