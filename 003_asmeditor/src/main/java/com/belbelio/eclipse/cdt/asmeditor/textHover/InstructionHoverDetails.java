package com.belbelio.eclipse.cdt.asmeditor.textHover;

/**
 *
 * Class to store information about an instruction
 */
public class InstructionHoverDetails {

	private   final String id;
	private final  String mnemonic;


	/**
	 * @param id the ID of the doc associated with this instruction
	 * @param mnemonic the mnemonic text 
	 */
	public InstructionHoverDetails(String id,String mnemonic){		
		this.id=id;
		this.mnemonic=mnemonic;
	}
	
	/**
	 * @return the the ID of the doc associated with this instruction
	 */
	public String getId(){
		return id;
	}

	
	/**
	 * @return HTML  to be shown in tool tip control
	 */
	public String toHTMLString() {

		// Tags matter only to the hover presenter. It hides every tag and bolds the text between
		// <B> and </B>, so other markup has no effect.
		StringBuilder result = new StringBuilder(); //now setup the hover info HTML

		result.append("<HTML>");
		result.append("<HEAD>");
		result.append("</HEAD>");
		result.append("<BODY>");
		
		result.append("<p>");
		result.append(Messages.getString("InstructionHoverDetails.F3Doc")); //$NON-NLS-1$
		result.append("<B>");
		result.append(mnemonic);
		result.append("</B>");
		result.append(".");
		result.append("</p>");

		result.append("</BODY>");
		result.append("</HTML>");
		
		return result.toString();
	}
	
	/**
	 * @return the mnemonic and the ID, one per line
	 */

	@Override
	public String toString(){
		StringBuilder result = new StringBuilder();

		// An absent message key shows as !key! text instead of throwing.
		result.append(Messages.getString("InstructionHoverDetails.Mnemonic")+mnemonic+"\n");
		result.append(Messages.getString("InstructionHoverDetails.Id")+this.id);

		return result.toString();

	}

}
