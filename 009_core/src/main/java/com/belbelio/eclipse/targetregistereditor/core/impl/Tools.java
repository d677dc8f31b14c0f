/*
 * Static helpers for hex formatting, null-to-empty conversion, blank checks, change checks and
 * choosing a value from a set of allowed values.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

/**
 * This class contains some tools for implementation. 
 */
public class Tools {		
	public static final String SEPARATOR = ",";
	
	public static final String CIdentifier = "[a-zA-Z_$][a-zA-Z0-9_$]*";
	
	/**
	 * Long.decode accepts decimal, 0x or # hex, and leading-zero octal. A negative value is
	 * returned unchanged, and text that fails to decode is retried as hex: "FF" gives 0xFF, shown
	 * as "0x000000FF". Note that "10" decodes as decimal 10, giving "0x0000000A".
	 */
	public static String getHexString(String val){
		long v;
		try{
			v = Long.decode(val);
			if(v < 0){
				return val;
			}
		}catch(Exception e){
			try{
				v = Long.decode("0x"+val);
			}catch(Exception ee){
				return val;
			}
		}
		return getHexString(v);
	}

	/**
	 * Pads to at least eight uppercase hex digits, so 255 becomes "0x000000FF"; a negative value
	 * gives sixteen digits.
	 */
	public static String getHexString(long val){
		StringBuffer s = new StringBuffer();
		s.append("0x");
		String h = Long.toHexString(val).toUpperCase();
		for(int i = h.length(); i < 8 ; i++){
			s.append("0");
		}	
		s.append(h);		
		return s.toString();
	}
	
	public static String getString(String val){
		return val==null?"":val;
	}

	public static String getLangString(LangString val){
		return val==null?"":val.getValue();
	}
	
	public static String getLangStringLanguage(LangString val){
		return val==null?LangString.getDefaultLanguage():val.getLanguage();
	}
	

	public static boolean isEmpty(String str){
		if(str==null || str.trim().length()==0){
			return true;
		}
		return false;		
	}

	public static boolean isSolid(String str){
		if(str==null || str.trim().length()==0){
			return false;
		}
		return true;		
	}

	/**
	 * A null old value counts as unchanged against both null and "", so clearing an unset field
	 * sends no notification.
	 */
	public static boolean isChanged(Object Old, Object New) {
		if(Old == null){
			if(New == null || New.equals("")) {
				return false;
			}
			return true;
		}else{
			return !Old.equals(New);
		}
	}
	
	/**
	 * Returns null for a blank newVal, newVal when it equals one of values, and defVal otherwise.
	 */
	public static String getResult(String[] values, String newVal, String defVal) {
	
		if(isSolid(newVal)){
			for (String s: values) {
				if (s.equals(newVal)) {
					return newVal;
				}
			}
			
			return defVal;
		}
		return null;
	}
	
	public static String removeTabs(String target) {
		return (target == null)?null : target.replaceAll("\t", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
