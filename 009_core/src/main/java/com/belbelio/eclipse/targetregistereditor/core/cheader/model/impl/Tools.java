/*
 * Static string helpers for reading header text: null and blank checks, number parsing through
 * Long.decode, regular-expression tests for C cast and plain value forms, and splitting a cast
 * such as "(uint32_t)0x40" into type and value.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import edu.umd.cs.findbugs.annotations.NonNull;

public class Tools {
	
	protected static String getString( String s ){
		return s == null ? "" : s ;
	}
	
	protected static boolean isEmpty( String s ){
		if( s == null || s.trim().length() == 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Long.decode accepts "0x1F", "#1F", octal "017" and a sign, but not suffixes such as "1U".
	 */
	protected static boolean isNumber( String text ){
		try{
			Long.decode(text);
		}catch( Exception e ){
			return false;
		}
		return true;
	}
	
	/**
	 * Failure returns 0, so "abc" and "0" give the same result.
	 */
	protected static long getLongValue( String s) {
		try{
			return Long.decode( s );
		}catch( Exception e){
			return 0L;
		}
	}
	
	/**
	 * Matches "(unsigned long)0x40" and "((uint32_t)BASE)". The value must follow ")" directly, so
	 * "(int) 5" fails.
	 */
	protected static boolean isCast( String text ){
		if( text.matches("\\s*\\(\\s*[a-zA-Z0-9_\\s]+\\s*\\)[\\-a-zA-Z0-9_]+\\s*")
				|| text.matches("\\s*\\(\\s*\\(\\s*[a-zA-Z0-9_\\s]+\\s*\\)[\\-a-zA-Z0-9_]+\\s*\\)\\s*") ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Accepts a single identifier or number, optionally inside one pair of parentheses, such as
	 * "FOO" or "( 0x10 )".
	 */
	protected static boolean isBaseValue( String text ){
		if( text.matches("\\s*\\(\\s*[a-zA-Z0-9_]+\\s*\\)\\s*")
		 || text.matches("\\s*[a-zA-Z0-9_]+\\s*") ){
			return true;
		}else{
			return false;
		}
	}
	
	protected static boolean isAdditive( String text ){
		// A "+" at index 0 does not count.
		if (text.indexOf("+") > 0 && text.indexOf("*") < 0) {
			return true;
		}else{
			return false;
		}
	}
	
	protected static boolean isPointerCast( String text ){
		if( text.indexOf("*") > 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * "((uint32_t)0x40)" loses its outer pair and then splits at the first ")" into "uint32_t" and
	 * "0x40". If the first ")" is missing or before index 2, the result is empty.
	 */
	protected static String[] castExpValues( String str ){
		str = removeOutofBrackets( str ).trim();
		
		int i = str.indexOf(")") + 1 ;
		if( i > 2 ){
			String[] text=new String[2];
			text[0] = str.substring(1, i-1);
			text[1] = str.substring(i, str.length()).trim();
			return text;
		}
		
		return new String[0];
	}
	
	/**
	 * Removes only one enclosing pair, and only when the first and last characters are "(" and
	 * ")".
	 */
	protected static String removeOutofBrackets( @NonNull String str ){
		if( str.length() >= 2 
		 && str.charAt(0) == '(' 
		 && str.charAt(str.length()-1) == ')' ){
			str = str.substring(1, str.length()-1);
		}
		return str;
	}
	
	protected static boolean isSizeString(String s){
		if( "long".equalsIgnoreCase(s)){
			return true;
		}
		if( "short".equalsIgnoreCase(s)){
			return true;
		}
		if( "char".equalsIgnoreCase(s)){
			return true;
		}
		return false;
	}
	
}
