/*
 * Thrown when a deprecated mnemonic is found. It carries that mnemonic, its current replacement
 * and the hover details looked up for the replacement, so the catcher can show help for the modern
 * form.
 */
package com.belbelio.eclipse.cdt.asmeditor.textHover;

public class DepercatedInstruction extends Exception {

	private final InstructionHoverDetails modernDetails;
	private final String orginal;
	private final String modern;

	public DepercatedInstruction(InstructionHoverDetails modernDetails,String orginal,String modern){
		this.orginal=orginal;
		this.modern=modern;
		this.modernDetails=modernDetails;

	}

	public  String getOrginal() {
		return orginal;
	}

	public  String getModern() {
		return modern;
	}

	public InstructionHoverDetails getModernDetails(){
		return modernDetails;
	}

}
