package com.belbelio.eclipse.targetregistereditor.importer.share;

public class Tools {
	
	/**
	 * @return
	 *  true  --   String is null or only white space
	 *  false --   String has non-blank content
	 */
	public static boolean isEmpty(String s)
	{
		if (s==null || s.trim().length()==0)
			return true;
		else
			return false;
			
	}

	
	//strip one leading zero that is followed by a digit
	public static String convertToDeci(String text) {
		
		// Removes only one leading zero: "007" becomes "07", while "0" and "0x1F" are unchanged. A
		// null text throws.
		char set[] = text.toCharArray();
		if (set.length>1 && set[0]=='0' && set[1]>='0' && set[1]<='9' )
			return String.valueOf(set, 1, set.length-1);
		else 
		return text;
	
	}
	
	public static String getRegularExpression(String exp) {
		// Only the first "&" is replaced, so "&1F" becomes "0x1F". Other strings are returned
		// unchanged.
		if (exp.startsWith("&")) {
			return exp.replaceFirst("&", "0x");
		} else {
			return exp;
		}
	}
	

}
