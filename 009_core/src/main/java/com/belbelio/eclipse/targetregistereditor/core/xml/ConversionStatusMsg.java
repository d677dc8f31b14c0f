package com.belbelio.eclipse.targetregistereditor.core.xml;

import org.xml.sax.SAXParseException;

/**
 * Define message for parser/writer.
 *
 */
public class ConversionStatusMsg {
	
	/**
	 * Define status severity.
	 *
	 */
	public enum Severity {
		Fatal,
		Error,
		Warning;
	}
	
	/**
	 * Line number associated with the message.
	 */
	private int lineNumber = -1;
	
	/**
	 * Column number associated with the message.
	 */
	private int columnNumber = -1;
	
	/**
	 * Message String.
	 */
	private String errMsg;
	
	/**
	 * Severity of this message.
	 */
	private Severity severity;
	
	/**
	 * Constructor.
	 * 
	 * @param ex {@link SAXParseException}.
	 * @param severity {@link Severity}.
	 */
	public ConversionStatusMsg(SAXParseException ex, Severity severity) {
		// SAX reports -1 when a position is unknown, which matches the field defaults.
		this.lineNumber=ex.getLineNumber();
		this.columnNumber=ex.getColumnNumber();
		this.errMsg=ex.getLocalizedMessage();
		this.severity=severity;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param msg String.
	 * @param severity {@link Severity}.
	 */
	public ConversionStatusMsg(String msg, Severity severity) {
		// Line and column keep their -1 defaults, so toString prints the message alone.
		this.errMsg=msg;
		this.severity=severity;
	}
	
	/**
	 * Get the line number associated with this message.
	 * 
	 * @return int.
	 */
	public int getLine() {
		return this.lineNumber;
	}
	
	/**
	 * Get the column number associated with this message.
	 * 
	 * @return int.
	 */
	public int getColumn() {
		return this.columnNumber;
	}
	
	/**
	 * Get the message text associated with this message.
	 * 
	 * @return String.
	 */
	public String getErrorMsg() {
		return this.errMsg;
	}
	
	/**
	 * Get the severity associated with this message.
	 * 
	 * @return {@link Severity}
	 */
	public Severity getSeverity() {
		return severity;
	}
	
	@Override
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append(this.errMsg);
		// Non-positive positions, including the -1 default, are left out: message "bad tag" at
		// line 12, column -1 prints "bad tag line:12".
		if (this.lineNumber > 0) {
			sb.append(" line:").append(this.lineNumber);
		}
		if (this.columnNumber > 0) {
			sb.append(" column:").append(this.columnNumber);
		}
		return sb.toString();
	}
	
}
