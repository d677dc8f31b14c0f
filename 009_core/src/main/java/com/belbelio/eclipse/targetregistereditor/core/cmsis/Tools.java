package com.belbelio.eclipse.targetregistereditor.core.cmsis;

public class Tools {
	
	public Tools () {}
	
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param number
	 * @return whether can be parsed to a long number
	 */
	public static boolean isNumber(String number) {
		// Accepts what Long.decode does: decimal, 0x, 0X or # hex, leading-zero octal and a sign;
		// null gives false.
		try {
			Long.decode(number);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/** 
	 * supported non-decimal integer numbers:
	 * 1. Binary number, prefixed with #
	 * 2. Hexadecimal Number:
	 * 	0X or 0x
	 * a trailing k, m, g or t multiplies the number by the matching power of 1024
	 * all characters can be in small case or capital case	
	 * */
	public static String getNumberString(String number) {
		
		// Here "#" means binary. A trailing k, m, g or t multiplies by a power of 1024. For
		// example "4k" gives "4096", "1F" gives "0x1f" and "0x10k" gives "0x4000". number must not
		// be null.
		if (number.matches("[+]?(0x|0X|#)?[0-9a-fA-F]+[kmgtKMGT]?")) {
			
			number = number.replace("+", "");
			
			long multiple = getMultiple(number);
			String oriNumber = number;
			if (multiple != 1) {
				number = number.substring(0, number.length()-1);
			}
			
			// Must run before any Long.decode, which would read # as hex. If parsing fails, the
			// input comes back without its plus sign.
			if (oriNumber.startsWith("#")) {
				/*
				 * Note:
				 * here only long number is guaranteed
				 * */
				try {
					long parseLong = Long.parseLong(number.replace("#", ""), 2);
					return Long.toString(parseLong*multiple);
				} catch (Exception e) {
					return oriNumber;
				}
			} else {
				if (isNumber(oriNumber)) {
					return formatNumberString(oriNumber);
				} 
				else {
					number = formatNumberString(number);
					
					long value;
					try {
						value = Long.decode(number)*multiple;
					} catch (NumberFormatException e) {
						return oriNumber;
					}
					int radis = 10;
					if (number.startsWith("0x") || number.startsWith("0X"))
						radis = 16;
					number = Long.toString(value, radis);
					if (radis == 16) {
						number = "0x" + number;
					}
				}
			}
		} else if (number.matches("[+]?(0x|0X|#)?[0-9a-fxA-FX]+")) {
			number = number.replace("+", "");
		}
	
		return number;
	}
	
	private static long getMultiple(String number) {
		number = number.toUpperCase();
		if (number.endsWith("K")) {
			return 1024l;
		} else if (number.endsWith("M")) {
			return 1024l * 1024l;
		} else if (number.endsWith("G")) {
			return 1024l * 1024l * 1024l;
		} else if (number.endsWith("T")) {
			return 1024l * 1024l * 1024l * 1024l;
		}
		
		return 1l;
	}
	
	/**
	 * @param number
	 * @return the string that either can be parsed to a number or just a normal string
	 */
	public static String formatNumberString(String number) {
		if (!Tools.isEmpty(number)) {
			/**
			 * strip leading zeros so the number is not decoded as octal
			 */
			if (number.matches("[0][0-9]+")) {
				while (number.startsWith("0") && number.length() != 1) 
					number = number.substring(1);
			}
			// For example "ff" becomes "0xff".
			if (number.matches("[0-9a-fA-F]*[a-fA-F]+[0-9a-fA-F]*")) 
				number = "0x"+number;
		}
		
		return number;
	}
	
	/**
	 * @param number
	 * @return -1 when not a number
	 */
	public static long getLongNumber(String number) {
		try {
			long longNumber = Long.decode(number);
			return longNumber;
		} catch (Exception e) {
			return -1;
		}
	}
	
	public static String getHexString(String number) {
		long value = 0;
		try {
			value = Long.decode(number);
			// Negative values come back unchanged. Otherwise "255" gives "0x000000FF", and "1F"
			// decodes through the 0x retry. Values wider than 8 hex digits are not cut.
			if (value < 0)
				return number;
		} catch (Exception e) {
			try {
				value = Long.decode("0x"+number);
			} catch (Exception ex2) {
				return number;
			}
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("0x");
		number = Long.toHexString(value).toUpperCase();
		for (int i = number.length(); i < 8; i++) {
			sb.append("0");
		}
		sb.append(number);
		return sb.toString();
	}

}
