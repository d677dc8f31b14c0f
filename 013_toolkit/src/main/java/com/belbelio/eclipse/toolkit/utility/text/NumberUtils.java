package com.belbelio.eclipse.toolkit.utility.text;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Number formatting utilities often used to format hex, binary, decimal, etc.
 */
public class NumberUtils
{
	/**
	 * Binary and hex prefixes and sign strings.
	 */
	public static final String BINARY_PREFIX = "0b", BINARY_PREFIX2 = "0B", HEX_PREFIX = "0x",
			HEX_PREFIX2 = "0X", PLUS = "+", MINUS = "-";

	/**
	 * Natural number format.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

	/*
	 * Number format that does not group digits with commas.
	 */
	private static final NumberFormat NO_COMMA_NUMBER_FORMAT = NumberFormat.getNumberInstance();

	/*
	 * Nice formatting with exactly two fraction digits.
	 */
	private static final NumberFormat PRETTY_FORMATTER = NumberFormat.getInstance();

	/*
	 * Truncate formatting with at most two fraction digits.
	 */
	private static final NumberFormat TRUNCATE_FORMATTER = NumberFormat.getInstance();

	/**
	 * Time spans in milliseconds.
	 */
	public static final long ONE_SECOND = 1000L, ONE_MINUTE = 60000L, ONE_HOUR = 3600000L,
			ONE_DAY = 86400000L;

	static
	{
		// Default number instances keep three fraction digits; 13 keeps more of a double.
		NUMBER_FORMAT.setMaximumFractionDigits(13);
		NO_COMMA_NUMBER_FORMAT.setGroupingUsed(false);
		NO_COMMA_NUMBER_FORMAT.setMaximumFractionDigits(13);

		// Always two fraction digits: 5 formats as "5.00".
		PRETTY_FORMATTER.setMinimumFractionDigits(2);
		PRETTY_FORMATTER.setMaximumFractionDigits(2);

		// Up to two fraction digits, rounded: 5 gives "5" and 5.678 gives "5.68".
		TRUNCATE_FORMATTER.setMinimumFractionDigits(0);
		TRUNCATE_FORMATTER.setMaximumFractionDigits(2);
	}


	/**
	 * Returns the passed in address value as an 8 digit hex string.
	 */
	public static String formatAddress(int address)
	{
		// Negative ints print as 32-bit two's complement: -1 gives "0xFFFFFFFF".
		return formatHex(address, 8, true);
	}


	public static String formatAddress(long address)
	{
		// Uses 8 digits when the value fits in 32 unsigned bits, else 16. Negative longs print as
		// 16 digits of two's complement.
		return formatHex(address,
				(address >= 0x00000000L && address <= 0xFFFFFFFFL) ? 8 : 16, true);
	}


	/**
	 * Formats a byte as ASCII binary (0s and 1s).
	 * @param value - to format as an ASCII string.
	 * @param length - zero padded length to display (6 displays "101"  as "000101") 
	 */
	public static String formatBinary(byte value, int length, boolean prefix)
	{
		// The mask removes sign extension, so (byte) -1 gives "11111111" rather than 32 ones.
		return formatWithPad(prefix ? BINARY_PREFIX : null,
				Integer.toBinaryString(value & 0x000000FF), length);
	}


	/**
	 * Formats a short as ASCII binary (0s and 1s).
	 * @param value - to format as an ASCII string.
	 * @param length - zero padded length to display (6 displays "101"  as "000101") 
	 */
	public static String formatBinary(short value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? BINARY_PREFIX : null,
				Integer.toBinaryString(value & 0x0000FFFF), length);
	}


	/**
	 * Formats an integer as ASCII binary (0s and 1s).
	 * @param value - to format as an ASCII string.
	 * @param length - zero padded length to display (6 displays "101"  as "000101") 
	 */
	public static String formatBinary(int value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? BINARY_PREFIX : null, Integer.toBinaryString(value), length);
	}


	/**
	 * Formats a long as ASCII binary (0s and 1s).
	 * @param value - to format as an ASCII string.
	 * @param length - zero padded length to display (6 displays "101"  as "000101") 
	 */
	public static String formatBinary(long value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? BINARY_PREFIX : null, Long.toBinaryString(value), length);
	}


	/**
	 * Formats a long integer as an unsigned integer.
	 * 
	 * @param l - long integer value.
	 * @return The print representation of this long integer interpreting it as an unsigned integer.
	 */
	public static String formatUnsignedLong(long l)
	{
		if (l >= 0)
		{
			return Long.toString(l);
		}

		// Negative longs are read as 64-bit unsigned: -1 gives "18446744073709551615".
		return unsignedBigInteger(l).toString();
	}


	/**
	 * Formats a byte as an unsigned decimal number. 
	 * @param value - to format as an unsigned decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatUnsignedDecimal(byte value, int length)
	{
		// The mask removes sign extension: (byte) -1 gives "255".
		return formatWithPad(null, Integer.toString(value & 0x000000FF), length);
	}


	/**
	 * Formats a short as an unsigned decimal number. 
	 * @param value - to format as an unsigned decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatUnsignedDecimal(short value, int length)
	{
		return formatWithPad(null, Integer.toString(value & 0x0000FFFF), length);
	}


	/**
	 * Formats an integer as an unsigned decimal number. 
	 * @param value - to format as an unsigned decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatUnsignedDecimal(int value, int length)
	{
		// Masking into a long keeps the 32 bits unsigned: -1 gives "4294967295".
		return formatWithPad(null, Long.toString(value & 0x0FFFFFFFFL), length);
	}


	/**
	 * Formats a long as an unsigned decimal number. 
	 * @param value - to format as an unsigned decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatUnsignedDecimal(long value, int length)
	{
		return formatWithPad(null, formatUnsignedLong(value), length);
	}


	/*
	 * Helper method to format a decimal number with the correct zero padding and signing.
	 */
	private static String padSignedDecimal(int length, String raw)
	{
		String prefix;

		// The sign stays outside the padded width, and zero gets "+": -5 with length 3 gives
		// "-005", and 0 gives "+000".
		if (raw.startsWith(MINUS))
		{
			prefix = MINUS;
			raw = raw.substring(1);
		}
		else
		{
			prefix = PLUS;
		}

		return formatWithPad(prefix, raw, length);
	}


	/**
	 * Formats a byte as a signed decimal number. 
	 * @param value - to format as a signed decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatSignedDecimal(byte value, int length)
	{
		return (padSignedDecimal(length, Integer.toString(value)));
	}


	/**
	 * Formats a short as a signed decimal number. 
	 * @param value - to format as a signed decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatSignedDecimal(short value, int length)
	{
		return (padSignedDecimal(length, Integer.toString(value)));
	}


	/**
	 * Formats an integer as a signed decimal number. 
	 * @param value - to format as a signed decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatSignedDecimal(int value, int length)
	{
		return (padSignedDecimal(length, Integer.toString(value)));
	}


	/**
	 * Formats a long as a signed decimal number. 
	 * @param value - to format as a signed decimal string
	 * @param length - zero padded length to display
	 */
	public static String formatSignedDecimal(long value, int length)
	{
		return (padSignedDecimal(length, Long.toString(value)));
	}


	/**
	 * Formats a byte as a big endian hex string.
	 * @param value - to format as a hex string.
	 * @param length - zero padded length to display
	 */
	public static String formatHex(byte value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? HEX_PREFIX : null,
				Integer.toHexString(value & 0x000000FF).toUpperCase(), length);
	}


	/**
	 * Formats a short as a big endian hex string.
	 * @param value - to format as a hex string.
	 * @param length - zero padded length to display
	 */
	public static String formatHex(short value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? HEX_PREFIX : null,
				Integer.toHexString(value & 0x0000FFFF).toUpperCase(), length);
	}


	public static String formatHex(int value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? HEX_PREFIX : null, Integer.toHexString(value).toUpperCase(), length);
	}


	public static String formatHex(long value, int length, boolean prefix)
	{
		return formatWithPad(prefix ? HEX_PREFIX : null, Long.toHexString(value).toUpperCase(), length);
	}


	/**
	 * Returns the optionally prefixed value string zero padded to the desired length with significant
	 * value taken from the least significant digits. 
	 * @param length - 3 = 0x005, 4 = 0x0005, 5 = 0x00005, 8 = 0x00000005, 16 = 0x0000000000000005, etc.
	 * @param value - raw digit string
	 */
	public static String formatWithPad(String prefix, String value, int length)
	{
		int prefixLength = (null != prefix) ? prefix.length() : 0;
		StringBuilder buffer = new StringBuilder(prefixLength + length);

		if (null != prefix)
		{
			buffer.append(prefix);
		}

		// A value longer than length keeps only its rightmost digits: "12345" at length 3 gives
		// "345". The prefix is never cut.
		int valueLength = value.length();

		// Left pad value with zeros
		if (valueLength < length)
		{
			for (int i = valueLength; i < length; i++)
			{
				buffer.append('0');
			}
		}
		// Value is too long, take least significant digits (truncate the
		// left)
		else if (valueLength > length)
		{
			value = value.substring(valueLength - length);
		}

		buffer.append(value);
		return buffer.toString();
	}


	/**
	 * Localized number format.
	 * 
	 * @param number
	 * @return The passed in number formatted with thousands separators.
	 */
	public static String format(long number)
	{
		return NUMBER_FORMAT.format(number);
	}


	/*
	 * Localized number format.
	 * 
	 * @return The passed in number formatted with thousands separators.
	 */
	public static String format(double number)
	{
		return NUMBER_FORMAT.format(number);
	}


	/*
	 * Format a double without group characters for UI dialogs.
	 * 
	 * @return The passed in number formatted without thousands separators.
	 */
	public static String formatNoComma(double number)
	{
		return NO_COMMA_NUMBER_FORMAT.format(number);
	}


	/**
	 * Localized number formatting with prefixed '+' sign.
	 * 
	 * @param number    - value to format.
	 * @param forcesign - force the display of the '+' sign
	 * @return The passed in number formatted with thousands separators.
	 */
	public static String format(long number, boolean forcesign)
	{
		// Zero counts as non-negative and gets "+0"; negative values use the formatter's own minus
		// sign.
		return new StringBuilder().append(forcesign && number >= 0 ? PLUS : "")
				.append(NUMBER_FORMAT.format(number)).toString();
	}


	/**
	 * Localized number formatting with prefixed '+' sign.
	 * 
	 * @param number    - value to format.
	 * @param forcesign - force the display of the '+' sign
	 * @return The passed in number formatted with thousands separators.
	 */
	public static String format(double number, boolean forcesign)
	{
		return new StringBuilder().append(forcesign && number >= 0 ? PLUS : "")
				.append(NUMBER_FORMAT.format(number)).toString();
	}


	/**
	 * Convert the specified String value into a Java boolean primitive.
	 * <p>
	 * This method will also recognize and convert non-alpha boolean values (1=true, 0=false).
	 * </p>
	 * 
	 * @param s - String value to be converted.
	 * @return boolean of the Java primitive type.
	 */
	public static boolean getBoolean(String s)
	{
		// strip turns null into "", so null gives false; "+1" gives true because the '+' is
		// removed.
		s = strip(s);
		if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s)
				|| "1".equals(s))
		{
			return true;
		}
		return false;
	}


	/**
	 * Strips leading and trailing white space, plus any '+' sign prefix.
	 */
	private static String strip(String s)
	{
		if (null == s)
		{
			return "";
		}

		s = s.trim();
		// Only one leading '+' is removed.
		if (s.startsWith(PLUS))
		{
			return s.substring(PLUS.length());
		}
		return s;
	}


	/**
	 * Returns a short primitive with a localized representation (e.g., 7,800).
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return String parsed as a short integer or return the default value on a parsing error.
	 */
	public static short getLocalizedShort(String s, short def)
	{
		try
		{
			// NumberFormat.parse reads a leading number and ignores what follows, so "12abc" gives
			// 12. Only text with no leading number returns def.
			return NUMBER_FORMAT.parse(strip(s)).shortValue();
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Convert the specified String value into a Java short primitive.
	 * <p>
	 * This method will return a short primitive assuming the given string is in the decimal format
	 * mandated by Java, or hex with a '0x' prefix. No group separators are parsed. The string is first
	 * stripped of surrounding white space and a leading '+' sign prior to parsing.
	 * </p>
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return String parsed as a short integer or return the default value on a parsing error.
	 */
	public static short getNonLocalizedShort(String s, short def)
	{
		try
		{
			s = strip(s);

			// Short.parseShort does not accept a 0x prefix, so prefixed input goes to the hex
			// parser and any other text is read as decimal. Out-of-range text throws, and def is
			// returned.
			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexShort(s, def);
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexShort(s, def);
			}

			// Assume the decimal otherwise.
			return Short.parseShort(s);
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Exclusively parse an hexadecimal number with an optional hex '0x' prefix.
	 */
	public static short getNonLocalizedHexShort(String s, short def)
	{
		try
		{
			s = strip(s);
			if (s.startsWith(HEX_PREFIX))
			{
				s = s.substring(HEX_PREFIX.length());
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				s = s.substring(HEX_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFF (32767)
			if (s.length() == 4)
			{
				// Short.parseShort rejects 8000 to FFFF. So the first digit is shifted 12 bits and
				// the last three digits, which always fit, are ORed in; the cast turns "FFFF" into
				// -1 and "8000" into -32768.
				int shiftCount = (4 - 1) * 4;
				int firstDigit = Character.digit(s.charAt(0), 16);
				short value = Short.parseShort(s.substring(1), 16);
				return (short) ((firstDigit << shiftCount) | value);
			}

			return Short.parseShort(s, 16);
		}
		catch (Exception e)
		{
		}
		return def;
	}


	/**
	 * Exclusively parse a binary number with an optional binary '0b' prefix.
	 * <p>
	 * Hex input with a '0x' prefix is also accepted.
	 * </p>
	 */
	public static short getNonLocalizedBinaryShort(String s, short def)
	{
		try
		{
			s = strip(s);

			// Hex prefixes are tested before binary ones; text with no prefix is read as binary.
			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexShort(s, def);
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexShort(s, def);
			}
			else if (s.startsWith(BINARY_PREFIX))
			{
				s = s.substring(BINARY_PREFIX.length());
			}
			else if (s.startsWith(BINARY_PREFIX2))
			{
				s = s.substring(BINARY_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFF (32767)
			if (s.length() == 16)
			{
				// Same split for exactly 16 binary digits: the first bit lands in bit 15, so
				// sixteen 1s give -1.
				int shiftCount = (16 - 1) * 1;
				int firstBit = Character.digit(s.charAt(0), 2);
				short value = Short.parseShort(s.substring(1), 2);
				return (short) ((firstBit << shiftCount) | value);
			}

			return Short.parseShort(s, 2);
		}
		catch (Exception e)
		{
		}
		return def;
	}


	/**
	 * Returns an integer primitive with a localized representation (e.g., 345,678).
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return String parsed as an integer or returns the default value on a parsing error.
	 */
	public static int getLocalizedInteger(String s, int def)
	{
		try
		{
			return NUMBER_FORMAT.parse(strip(s)).intValue();
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Convert the specified String value into a Java integer primitive.
	 * <p>
	 * This method will return an integer primitive assuming the given string is in the decimal format
	 * mandated by Java, or hex with a '0x' prefix. No group separators are parsed. The string is first
	 * stripped of surrounding white space and a leading '+' sign prior to parsing.
	 * </p>
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return String parsed as an integer or returns the default value on a parsing error.
	 */
	public static int getNonLocalizedInteger(String s, int def)
	{
		try
		{
			s = strip(s);

			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexInteger(s, def);
			}
			if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexInteger(s, def);
			}

			return Integer.parseInt(s);
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Exclusively parse an hexadecimal number with an optional hex '0x' prefix.
	 */
	public static int getNonLocalizedHexInteger(String s, int def)
	{
		try
		{
			s = strip(s);
			if (s.startsWith(HEX_PREFIX))
			{
				s = s.substring(HEX_PREFIX.length());
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				s = s.substring(HEX_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFFFFFF
			if (s.length() == 8)
			{
				// Integer.parseInt rejects eight-digit values above 7FFFFFFF. So the top digit is
				// shifted 28 bits and ORed with the other seven; "FFFFFFFF" gives -1 and
				// "80000000" gives Integer.MIN_VALUE.
				int shiftCount = (8 - 1) * 4;
				int firstDigit = Character.digit(s.charAt(0), 16);
				int value = Integer.parseInt(s.substring(1), 16);
				return (firstDigit << shiftCount) | value;
			}

			return Integer.parseInt(s, 16);
		}
		catch (Exception ex)
		{
		}
		return def;
	}


	/**
	 * Returns an Integer parsed from a C99 style integral literal.
	 * <p>
	 * Supported are hex (0x prefix, up to 8 significant digits), binary (0b prefix), octal (leading 0),
	 * signed decimal and quoted character literals ('a', '\n', '\x41', '\101').
	 * </p>
	 * 
	 * @return String parsed as an integer or <b>null</b> if no format matches.
	 */
	public static Integer getInteger(String s)
	{
		// The tests run in the same order as in isValidInteger; changing either order changes
		// which parser a string reaches.
		if (NumberUtils.isValidHex(s, 8))
		{
			// isValidHex allows at most 8 significant digits, so the cast keeps every bit;
			// "0xFFFFFFFF" becomes -1.
			return new Integer((int) NumberUtils.parseHex(s));
		}
		else if (NumberUtils.isValidBinary(s))
		{
			return new Integer((int) NumberUtils.parseBinary(s));
		}
		else if (NumberUtils.isValidOctal(s))
		{
			// Octal is tested before decimal, and a leading-zero string of octal digits would also
			// pass the decimal test; "010" gives 8, not 10.
			return new Integer((int) NumberUtils.parseOctal(s));
		}
		else if (NumberUtils.isValidDecimal(s, true))
		{
			return new Integer((int) NumberUtils.parseDecimal(s));
		}
		else if (NumberUtils.isValidUnicode(s))
		{
			return new Integer(getUnicodeAsInt(s, 0));
		}

		return null;
	}


	/**
	 * Check if the provided string can be converted into an integer by {@link #getInteger(String)}.
	 */
	public static boolean isValidInteger(String s)
	{
		if (NumberUtils.isValidHex(s, 8))
		{
			return true;
		}
		else if (NumberUtils.isValidBinary(s))
		{
			return true;
		}
		else if (NumberUtils.isValidOctal(s))
		{
			return true;
		}
		else if (NumberUtils.isValidDecimal(s, true))
		{
			return true;
		}
		else if (NumberUtils.isValidUnicode(s))
		{
			return true;
		}

		return false;
	}


	/*
	 * Helper method to check the charset of numeric strings for the specified radix character set (e.g.,
	 * binary: [0,1], decimal: [0-9], hex: [0-9a-f], etc.
	 */
	static boolean isValidDigits(String s, int radix)
	{
		// An empty string has no digit to reject and returns true.
		for (char c : s.toCharArray())
		{
			if (Character.digit(c, radix) == -1)
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Trims, then stops at the first character that is not a digit of the radix, so "12z" in base
	 * 10 gives 12; the is-valid checks are what reject such text.
	 */
	private static long parseDigits(String s, int radix)
	{
		s = s.trim();
		long v = 0;
		for (char c : s.toCharArray())
		{
			int d = Character.digit(c, radix);
			if (d == -1)
			{
				break;
			}
			v = (v * radix) + d;
		}
		return v;
	}


	/**
	 * Checks a hex string for a correct charset ([0-9a-fA-F]) and a maximum digit length.
	 * 
	 * @param s - hex string to check.
	 * @param nDigits - maximum significant hex digits allowed in the string.
	 * @return <b>true</b> if the string passes all the hex format tests.
	 */
	public static boolean isValidHex(String s, int nDigits)
	{
		if (s == null)
		{
			return false;
		}
		s = s.trim().toLowerCase();
		if (s.startsWith(HEX_PREFIX))
		{
			s = s.substring(HEX_PREFIX.length());
		}
		else if (s.startsWith(HEX_PREFIX2))
		{
			s = s.substring(HEX_PREFIX2.length());
		}
		else
		{
			return false;
		}
		// Leading zeros are dropped before the length test, so nDigits limits significant digits
		// only; "0x000000001234ABCD" passes with nDigits 8.
		s = s.substring(countLeadingZeros(s));
		if (s.length() > nDigits)
		{
			return false;
		}

		return isValidDigits(s, 16);
	}


	/**
	 * Helper method to check if the string is a valid decimal format, allowing a '+' prefix and, if
	 * signed, a '-' prefix.
	 */
	public static boolean isValidDecimal(String s, boolean signed)
	{
		s = s.trim();

		if (s.startsWith(PLUS) || signed && s.startsWith(MINUS))
		{
			s = s.substring(1).trim();
		}
		return isValidDigits(s, 10);
	}


	public static long parseBinary(String s)
	{
		if (s == null)
		{
			return 0;
		}
		s = s.trim().toLowerCase();
		if (s.startsWith(BINARY_PREFIX))
		{
			s = s.substring(BINARY_PREFIX.length());
		}
		else if (s.startsWith(BINARY_PREFIX2))
		{
			s = s.substring(BINARY_PREFIX2.length());
		}
		else
		{
			return 0;
		}

		return parseDigits(s, 2);
	}


	public static boolean isValidBinary(String s)
	{
		if (s == null)
		{
			return false;
		}

		s = s.trim().toLowerCase();
		if (s.startsWith(BINARY_PREFIX))
		{
			s = s.substring(BINARY_PREFIX.length());
		}
		else if (s.startsWith(BINARY_PREFIX2))
		{
			s = s.substring(BINARY_PREFIX2.length());
		}
		else
		{
			return false;
		}

		return isValidDigits(s, 2);
	}


	public static long parseOctal(String s)
	{
		s = s.trim();
		return parseDigits(s, 8);
	}


	public static boolean isValidOctal(String s)
	{
		s = s.trim();
		if (s.startsWith("0"))
		{
			return isValidDigits(s, 8);
		}
		else
		{
			return false;
		}
	}


	public static long parseDecimal(String s)
	{
		s = s.trim();
		boolean negative = false;
		if (s.startsWith(MINUS))
		{
			negative = true;
			s = s.substring(1);
		}
		else if (s.startsWith(PLUS))
		{
			s = s.substring(1).trim();
		}

		long value = parseDigits(s, 10);
		if (negative)
		{
			value = -value;
		}
		return value;
	}


	public static long parseHex(String s)
	{
		if (s == null)
		{
			return 0;
		}

		s = s.trim().toLowerCase();
		if (s.startsWith(HEX_PREFIX))
		{
			s = s.substring(HEX_PREFIX.length());
		}
		else if (s.startsWith(HEX_PREFIX2))
		{
			s = s.substring(HEX_PREFIX2.length());
		}
		else
		{
			return 0;
		}

		return parseDigits(s, 16);

	}


	/**
	 * Returns the number of leading zeros in the specified string.
	 * 
	 * @param s - String to be indexed.
	 * @return The index of the first non-zero character in the String. The value returned will be the String
	 *         length in case all characters are zeros.
	 */
	private static int countLeadingZeros(String s)
	{
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			if (s.charAt(i) != '0')
			{
				return i;
			}
		}
		return len;
	}


	/**
	 * Exclusively parse a binary number with an optional binary '0b' prefix.
	 * <p>
	 * Hex input with a '0x' prefix is also accepted.
	 * </p>
	 */
	public static int getNonLocalizedBinaryInteger(String s, int def)
	{
		try
		{
			s = strip(s);

			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexInteger(s, def);
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexInteger(s, def);
			}
			else if (s.startsWith(BINARY_PREFIX))
			{
				s = s.substring(BINARY_PREFIX.length());
			}
			else if (s.startsWith(BINARY_PREFIX2))
			{
				s = s.substring(BINARY_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFFFFFF
			if (s.length() == 32)
			{
				// Same split for exactly 32 binary digits: the first bit lands in bit 31, so a
				// leading 1 gives a negative int.
				int shiftCount = (32 - 1) * 1;
				int firstBit = Character.digit(s.charAt(0), 2);
				int value = Integer.parseInt(s.substring(1), 2);
				return (firstBit << shiftCount) | value;
			}

			return Integer.parseInt(s, 2);
		}
		catch (Exception e)
		{
		}
		return def;
	}


	/**
	 * Returns a long primitive with a localized representation (e.g., 345,788,323).
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return The passed in string parsed as a long or return the default on error.
	 */
	public static long getLocalizedLong(String s, long def)
	{
		try
		{
			return NUMBER_FORMAT.parse(strip(s)).longValue();
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Convert the specified String value into a Java long primitive.
	 * <p>
	 * This method will return a long primitive assuming the given string is in the decimal format mandated by
	 * Java, or hex with a '0x' prefix. No group separators are parsed. The string is first stripped of
	 * surrounding white space and a leading '+' sign prior to parsing.
	 * </p>
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return The passed in string parsed as a long or return the default on error.
	 */
	public static long getNonLocalizedLong(String s, long def)
	{
		try
		{
			s = strip(s);

			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexLong(s, def);
			}
			if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexLong(s, def);
			}

			return Long.parseLong(s);
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Exclusively parse an hexadecimal number with an optional hex '0x' prefix.
	 */
	public static long getNonLocalizedHexLong(String s, long def)
	{
		try
		{
			s = strip(s);
			if (s.startsWith(HEX_PREFIX))
			{
				s = s.substring(HEX_PREFIX.length());
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				s = s.substring(HEX_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFFFFFFFFFFFFFF
			if (s.length() == 16)
			{
				// Long.parseLong rejects sixteen hex digits above 7FFFFFFFFFFFFFFF. So the top
				// digit is parsed on its own, shifted 60 bits and ORed with the other fifteen;
				// "FFFFFFFFFFFFFFFF" gives -1. firstDigit is a long so the 60-bit shift reaches
				// the top nibble; an int shift count would be taken modulo 32.
				int shiftCount = (16 - 1) * 4;
				long firstDigit = Character.digit(s.charAt(0), 16);
				long value = Long.parseLong(s.substring(1), 16);
				return (firstDigit << shiftCount) | value;
			}

			return Long.parseLong(s, 16);
		}
		catch (Exception ex)
		{
		}
		return def;
	}


	/**
	 * Exclusively parse a binary number with an optional binary '0b' prefix.
	 * <p>
	 * Hex input with a '0x' prefix is also accepted.
	 * </p>
	 */
	public static long getNonLocalizedBinaryLong(String s, long def)
	{
		try
		{
			s = strip(s);

			if (s.startsWith(HEX_PREFIX))
			{
				return getNonLocalizedHexLong(s, def);
			}
			else if (s.startsWith(HEX_PREFIX2))
			{
				return getNonLocalizedHexLong(s, def);
			}
			else if (s.startsWith(BINARY_PREFIX))
			{
				s = s.substring(BINARY_PREFIX.length());
			}
			else if (s.startsWith(BINARY_PREFIX2))
			{
				s = s.substring(BINARY_PREFIX2.length());
			}

			// Java isn't parsing anything greater than 7FFFFFFFFFFFFFFF
			if (s.length() == 64)
			{
				// Same split for exactly 64 binary digits. firstBit is a long, so shifting by 63
				// sets the sign bit; a 1 followed by 63 zeros gives Long.MIN_VALUE.
				int shiftCount = (64 - 1) * 1;
				long firstBit = Character.digit(s.charAt(0), 2);
				long value = Long.parseLong(s.substring(1), 2);
				return (firstBit << shiftCount) | value;
			}

			return Long.parseLong(s, 2);
		}
		catch (Exception e)
		{
		}
		return def;
	}


	/**
	 * Returns a float primitive with a localized representation (e.g., 345,788.2221).
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return The passed in string parsed as a float or return the default on error.
	 */
	public static float getLocalizedFloat(String s, float def)
	{
		try
		{
			return NUMBER_FORMAT.parse(strip(s)).floatValue();
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Convert the specified String value into a Java float primitive.
	 * <p>
	 * This method will return a float primitive assuming the given string is in the decimal format mandated
	 * by Java. No group separators are parsed. The string is first stripped of surrounding white space and
	 * a leading '+' sign prior to parsing.
	 * </p>
	 * 
	 * @param def - default value returned when an illegal string is parsed.
	 * @return The passed in string parsed as a float or return the default on error.
	 */
	public static float getNonLocalizedFloat(String s, float def)
	{
		try
		{
			return Float.parseFloat(strip(s));
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Returns a double primitive with a localized representation, or the default on error.
	 */
	public static double getLocalizedDouble(String s, double def)
	{
		try
		{
			return NUMBER_FORMAT.parse(strip(s)).doubleValue();
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Parses a double in the Java decimal format, or returns the default on error.
	 */
	public static double getNonLocalizedDouble(String s, double def)
	{
		try
		{
			return Double.parseDouble(strip(s));
		}
		catch (Exception ex)
		{
			return def;
		}
	}


	/**
	 * Returns the unicode value of an ANSI C99 style quoted character literal, or the default if the string
	 * cannot be decoded into a valid unicode value.
	 */
	public static int getUnicodeAsInt(String s, int def)
	{
		try
		{
			return unicodeToInt(s);
		}
		catch (Exception e)
		{
			return (def);
		}
	}


	/**
	 * Check if the string can be represented as a unicode value.
	 */
	public static boolean isValidUnicode(String s)
	{
		try
		{
			unicodeToInt(s);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}


	private static int unicodeToInt(String s) throws Exception
	{
		int val;

		if (s == null)
		{
			throw new Exception();
		}

		s = s.trim();
		// Three characters is the shortest literal: one character between two quotes.
		if (s.length() < 3)
		{
			throw new Exception();
		}
		if (!s.startsWith("\'"))
		{
			throw new Exception();
		}
		if (!s.endsWith("\'"))
		{
			throw new Exception();
		}

		// Remove the quotes.
		s = s.substring(1, s.length() - 1);
		char ch = s.charAt(0);

		if (ch == '\\')
		{
			// A lone backslash between the quotes has no escape character after it.
			if (s.length() < 2)
			{
				throw new Exception();
			}
			switch (s.charAt(1))
			{
				case 'n':
					val = 0x0A;
					break;

				case '\"':
					val = 0x22;
					break;

				case 't':
					val = 0x09;
					break;

				case 'r':
					val = 0x0D;
					break;

				case '\\':
					val = 0x5C;
					break;

				case '\'':
					val = 0x27;
					break;

				case 'a':
					val = 0x07;
					break;

				case 'b':
					val = 0x08;
					break;

				case 'f':
					val = 0x0C;
					break;

				case 'v':
					val = 0x0B;
					break;

				case '?':
					val = 0x3F;
					break;

				case 'U':
				case 'u':
				case 'x':
					String hexString = s.substring(2);
					if (hexString.length() < 1)
					{
						throw new Exception();
					}
					if (!isValidDigits(hexString, 16))
					{
						throw new Exception();
					}
					val = (int) parseDigits(hexString, 16);
					break;

				default:
					// Octal escape such as '\0' or '\101'.
					String octStr = s.substring(1);
					if (octStr.length() < 1)
					{
						throw new Exception();
					}
					if (!isValidDigits(octStr, 8))
					{
						throw new Exception();
					}
					// The first digit after the backslash belongs to the number: '\101' gives 1*64
					// + 0*8 + 1 = 65.
					val = (int) parseDigits(octStr, 8);
					break;
			}
		}
		else
		{
			val = (int) ch;
		}
		return val;
	}


	/**
	 * Return a C99 literal expression of the given character.
	 */
	public static String charToCLiteral(char aChar)
	{
		String result = "";

		switch (aChar)
		{
			case '\0':
				result = "\\0";
				break;
			case 0x07:
				result = "\\a";
				break;
			case 0x08:
				result = "\\b";
				break;
			case '\t':
				result = "\\t";
				break;
			case '\n':
				result = "\\n";
				break;
			case 0x0B:
				result = "\\v";
				break;
			case 0x0C:
				result = "\\f";
				break;
			case '\r':
				result = "\\r";
				break;
			case '\"':
				result = "\\\"";
				break;
			case '\'':
				result = "\\\'";
				break;
			case '\\':
				result = "\\\\";
				break;
			default:
				// Control characters without a named escape become two-digit hex, so 0x1B gives
				// "\x1B". Characters with no Unicode definition fall through to an eight-digit \U
				// escape.
				if (Character.isISOControl(aChar))
				{
					result = String.format("\\x%02X", (int) aChar);
				}
				else if (Character.isDefined(aChar))
				{
					result = String.format("%c", (int) aChar);
				}
				else
				{
					result = String.format("\\U%08X", (int) aChar);
				}
				break;
		}
		return result;
	}


	/**
	 * Formats a unicode value so that it can be pasted into a C program as a character. Uses the C99 escapes
	 * for certain unicode values.
	 */
	public static String formatUnicodeAsCharLiteral(int unicode, int sizeInBits)
	{
		String result = "";

		// The int is compared with char constants through widening, so '\t' matches 9.
		switch (unicode)
		{
			case '\0':
				result = "'\\0'";
				break;
			case 0x07:
				result = "'\\a'";
				break;
			case 0x08:
				result = "'\\b'";
				break;
			case '\t':
				result = "'\\t'";
				break;
			case '\n':
				result = "'\\n'";
				break;
			case 0x0B:
				result = "'\\v'";
				break;
			case 0x0C:
				result = "'\\f'";
				break;
			case '\r':
				result = "'\\r'";
				break;
			case '\"':
				result = "\'\\\"'";
				break;
			case '\'':
				result = "'\\''";
				break;
			case '\\':
				result = "'\\\\'";
				break;
			default:
				if (Character.isISOControl(unicode))
				{
					result = formatControlCharacter(unicode, sizeInBits);
				}
				else if (Character.isDefined(unicode))
				{
					// %c takes the int as a code point, so values above 0xFFFF print as a
					// surrogate pair.
					result = String.format("'%c'", unicode);
				}
				else
				{
					result = formatControlCharacter(unicode, sizeInBits);
				}
				break;
		}
		return result;
	}


	/*
	 * Formats a control or non-displayable character code using a hex escape sized to the character width.
	 */
	private static String formatControlCharacter(int unicode, int sizeInBits)
	{
		String result;
		// Any width other than 8 or 16 uses the eight-digit \U form. %02X is only a minimum width,
		// so a code above 0xFF with sizeInBits 8 prints more than two digits.
		switch (sizeInBits)
		{
			case 8:
				result = String.format("'\\x%02X'", unicode);
				break;
			case 16:
				result = String.format("'\\u%04X'", unicode);
				break;
			default:
				result = String.format("'\\U%08X'", unicode);
				break;
		}

		return result;
	}


	/**
	 * Returns a date primitive. The string is first trimmed of surrounding white space prior to parsing.
	 * Several formats are tried, but if they all fail then the current time and date are returned.
	 * 
	 * @param s - String value to be parsed.
	 * @return The passed in string parsed as a date or the current time on error.
	 */
	public static long getDate(String s)
	{
		if (s != null)
		{
			s = s.trim();

			// Styles 0 to 3 are DateFormat.FULL, LONG, MEDIUM and SHORT in the default locale, and
			// the first style that parses wins. Null input or no match returns the current time,
			// which the caller cannot tell apart from a parsed date.
			for (int i = 0; i <= 3; i++)
			{
				try
				{
					return DateFormat.getDateInstance(i).parse(s).getTime();
				}
				catch (Exception ex)
				{
				}
			}
		}
		return System.currentTimeMillis();
	}


	/**
	 * Returns a date-time primitive with a localized representation parsed from String. Several formats are
	 * tried, but if they all fail then the current time and date are returned.
	 * 
	 * @param s - String value for parsing.
	 * @return The long value representing the date and time value. Current date and time on error.
	 */
	public static long getDateTime(String s)
	{
		if (s != null)
		{
			s = s.trim();

			for (int i = 0; i <= 3; i++)
			{
				// All 16 date and time style pairs are tried, with the date style in the outer
				// loop.
				for (int j = 0; j <= 3; j++)
				{
					try
					{
						return DateFormat.getDateTimeInstance(i, j).parse(s).getTime();
					}
					catch (Exception ex)
					{
					}
				}
			}
		}
		return System.currentTimeMillis();
	}


	/**
	 * Pretty print the elapsed time using whole days, hours and minutes followed by seconds with two
	 * decimal places (e.g., "1 day 2 hours 10.23 seconds").
	 * 
	 * @param i - elapsed time in seconds.
	 * @return Formatted string of the elapsed time.
	 */
	public static final String formatTime(double i)
	{
		StringBuilder buffer = new StringBuilder();
		// n holds whole seconds and i the fraction. Whole units are taken out of n and the
		// left-over seconds are added back to i; 93610.237 gives 1 day, 2 hours, then 10.237 s
		// shown as "10.23 seconds".
		long n = (long) Math.floor(i);
		i -= n;

		n = portion(n, 1440 * 60, buffer, NumberUtils_LS.DAY, NumberUtils_LS.DAYS);
		n = portion(n, 60 * 60, buffer, NumberUtils_LS.HOUR, NumberUtils_LS.HOURS);
		n = portion(n, 60, buffer, NumberUtils_LS.MINUTE, NumberUtils_LS.MINUTES);
		i += n;

		// A remainder under a hundredth is dropped, but seconds are still written when nothing
		// else was. So 0 gives "0 seconds" and exactly 3600 gives "1 hour".
		if (i < 0.01)
		{
			i = 0;
		}
		if (i >= 0.01 || (buffer.length() == 0))
		{
			if (buffer.length() > 0)
			{
				buffer.append(' ');
			}

			// Truncated, not rounded, to hundredths. A fsec of 5 is written as ".05", and zero
			// hundredths are left out, as in "10 seconds".
			int isec = (int) Math.floor(i * 100);
			buffer.append(isec / 100);
			int fsec = isec % 100;

			if (fsec > 0)
			{
				buffer.append('.');
				if (fsec < 10)
				{
					buffer.append('0');
				}
				buffer.append(fsec);
			}

			buffer.append(' ');
			// Singular only for exactly 1.00 s (isec 100); 1.5 s reads "1.50 seconds".
			buffer.append((isec == 100 && fsec == 0) ? NumberUtils_LS.SECOND : NumberUtils_LS.SECONDS);
		}
		return buffer.toString();
	}


	/*
	 * Appends the whole number of units contained in n and returns the remainder.
	 */
	private static final long portion(long n, int unit, StringBuilder buffer, String singular,
			String plural)
	{
		// A unit is written only when at least one whole unit fits, so "0 hours" never appears.
		if (n >= unit)
		{
			if (buffer.length() > 0)
			{
				buffer.append(' ');
			}

			long portion = n / unit;
			n = n % unit;
			buffer.append(portion);
			buffer.append(' ');
			buffer.append(portion == 1 ? singular : plural);
		}
		return n;
	}


	public static String formatMillisecondsNoDays(long l)
	{
		long hrs = l / (60 * 60 * 1000);
		l = l - (hrs * (60 * 60 * 1000));
		long min = l / (60 * 1000);
		l = l - (min * (60 * 1000));
		long sec = l / 1000;
		l = l - (sec * (1000));
		// Milliseconds are rounded to tenths. 950 or more rounds to 10, which carries into
		// seconds, minutes and hours; 59,960 ms becomes 1 min 0 s, shown "01:00". Hours are never
		// folded into days.
		int dec = Math.round(l / ((float) 100));

		if (dec == 10)
		{
			dec = 0;
			sec++;

			if (sec >= 60)
			{
				sec = 0;
				min++;

				if (min >= 60)
				{
					min = 0;
					hrs++;
				}
			}
		}

		StringBuilder buf = new StringBuilder();
		// Tenths are shown only under a minute: 5,300 ms gives "00:05.3" and 3,723,000 ms gives
		// "01:02:03".
		if (hrs > 0)
		{
			buf.append(String.format("%02d:%02d:%02d", hrs, min, sec));
		}
		else if (min > 0)
		{
			buf.append(String.format("%02d:%02d", min, sec));
		}
		else
		{
			buf.append(String.format("%s%02d.%1d", new Object[] { "00:", sec, dec }));
		}

		return buf.toString();
	}


	public static String formatMilliseconds(long l, int minPostDecimals, boolean trimLeading)
	{
		// Whole days go into a localized prefix; the rest is H:MM:SS with unpadded hours.
		final long day = (l / (24 * 60 * 60 * 1000));

		StringBuilder buf = new StringBuilder();

		if (day > 0)
		{
			if (day == 1)
			{
				buf.append(NumberUtils_LS.MILLI_DAY);
			}
			else
			{
				buf.append(MessageFormat.format(NumberUtils_LS.MILLI_DAYS, Long.valueOf(day)));
			}

			l = l - (day * (24 * 60 * 60 * 1000));
		}

		long hrs = l / (60 * 60 * 1000);

		l = l - (hrs * (60 * 60 * 1000));
		long min = l / (60 * 1000);
		l = l - (min * (60 * 1000));
		long sec = l / 1000;
		l = l - (sec * (1000));

		buf.append(String.format("%d:%02d:%02d", hrs, min, sec));

		if (l > 0 || minPostDecimals > 0)
		{
			// start is the index of the first fraction digit. Trailing zeros are cut while more
			// than minPostDecimals fraction digits remain: 500 ms left gives ".5", and 0 ms with
			// minPostDecimals 2 gives ".00".
			int start = buf.length() + 1;
			buf.append(String.format(".%03d", l));

			int minlength = buf.length();

			while (minlength - start > minPostDecimals && buf.charAt(minlength - 1) == '0')
			{
				minlength--;
				buf.setLength(minlength);
			}
		}

		// Leading zeros and colons are removed, so "0:05:00" becomes "5:00". The zero before a
		// decimal point is kept, so "0:00:00.5" becomes "0.5". A result of only zeros and colons
		// keeps its last character, so "0:00:00" becomes "0".
		if (trimLeading)
		{
			int minlength = buf.length();
			int pos = 0;
			while (pos < minlength)
			{
				char ch = buf.charAt(pos);
				if (ch != '0' && ch != ':')
				{
					break;
				}
				pos++;
			}

			if (pos > 0 && (pos < minlength) && buf.charAt(pos) == '.')
			{
				pos--;
			}

			if (pos == minlength)
			{
				pos--;
			}
			if (pos > 0)
			{
				buf.delete(0, pos);
			}
		}

		return buf.toString();
	}


	public static String formatMicroseconds(long l, int minPostDecimals, boolean trimLeading)
	{
		// The 1000L makes the product a long; the 86,400,000,000 microseconds in a day do not fit
		// in an int. The rest mirrors formatMilliseconds with six fraction digits.
		final long day = (l / (24 * 60 * 60 * 1000 * 1000L));

		StringBuilder buf = new StringBuilder();

		if (day > 0)
		{
			if (day == 1)
			{
				buf.append(NumberUtils_LS.MILLI_DAY);
			}
			else
			{
				buf.append(MessageFormat.format(NumberUtils_LS.MILLI_DAYS, Long.valueOf(day)));
			}

			l = l - (day * (24 * 60 * 60 * 1000) * 1000);
		}

		long hrs = l / (60 * 60 * 1000 * 1000L);

		l = l - (hrs * (60 * 60 * 1000) * 1000);
		long min = l / (60 * 1000 * 1000);
		l = l - (min * (60 * 1000) * 1000);
		long sec = l / (1000 * 1000);
		l = l - (sec * (1000)) * 1000;

		buf.append(String.format("%d:%02d:%02d", hrs, min, sec));

		if (l > 0 || minPostDecimals > 0)
		{
			int start = buf.length() + 1;
			buf.append(String.format(".%06d", l));

			int minlength = buf.length();

			while (minlength - start > minPostDecimals && buf.charAt(minlength - 1) == '0')
			{
				minlength--;
				buf.setLength(minlength);
			}
		}

		if (trimLeading)
		{
			int minlength = buf.length();
			int pos = 0;
			while (pos < minlength)
			{
				char ch = buf.charAt(pos);
				if (ch != '0' && ch != ':')
				{
					break;
				}
				pos++;
			}

			if (pos > 0 && (pos < minlength) && buf.charAt(pos) == '.')
			{
				pos--;
			}

			if (pos == minlength)
			{
				pos--;
			}
			if (pos > 0)
			{
				buf.delete(0, pos);
			}
		}

		return buf.toString();
	}


	/**
	 * Adjust the string to account for precision loss so that it does not display as "0.00" but rather
	 * "< 0.01".
	 */
	public static final String adjustForLessThanVisiblePrecision(String string, double value)
	{
		if (value == 0)
		{
			return string;
		}
		// Only '0' and '.' count as zero text, so a string with another decimal separator is
		// returned unchanged. "0.00" for 0.003 becomes "< 0.01".
		for (int i = 0; i < string.length(); i++)
		{
			char ch = string.charAt(i);
			if (ch != '0' && ch != '.')
			{
				return string;
			}
		}

		// Chop off the last value and add a one.
		return "< " + string.substring(0, string.length() - 1) + '1';
	}


	/**
	 * Formats a double already on a 0-100 scale as a percentage with two decimal digits (e.g., 23.45 ->
	 * 23.45%).
	 */
	public static final String formatPercentage(double raw)
	{
		// Catch the obvious
		if (Double.isInfinite(raw))
		{
			return NumberUtils_LS.INFINITE;
		}

		if (raw < 0 || Double.isNaN(raw))
		{
			return NumberUtils_LS.NA;
		}

		// Positive values under 0.01 would otherwise format as "0.00%".
		if ((raw < 0.01) && (raw > 0.00))
		{
			return "< 0.01%";
		}

		// Values just under 100 round to "100.00" at two decimals, so they are shown as "> 99.99%"
		// instead.
		if ((raw < 100.0) && (raw >= 99.995))
		{
			return "> 99.99%";
		}
		else
		{
			return PRETTY_FORMATTER.format(raw) + '%';
		}
	}


	/**
	 * Formats a double as a percentage, displaying at least two digits.
	 */
	public static final String formatPercentageAndAllowNegatives(double raw)
	{
		// Catch the obvious
		if (Double.isInfinite(raw))
		{
			return NumberUtils_LS.INFINITE;
		}

		if (Double.isNaN(raw))
		{
			return NumberUtils_LS.NA;
		}

		if ((raw < 100.0) && (raw >= 99.995))
		{
			return "> 99.99%";
		}

		// Mirror of the upper bound for values just above -100.
		if ((raw > -100.0) && (raw <= -99.995))
		{
			return "< -99.99%";
		}
		return PRETTY_FORMATTER.format(raw) + '%';
	}


	/**
	 * Formats an integer for pretty printing. Negative values are converted to "N/A"-- not available.
	 */
	public static final String prettyFormat(int i)
	{
		if (i < 0)
		{
			return NumberUtils_LS.NA;
		}
		return format(i);
	}


	/**
	 * Formats a long for pretty printing. Negative values are converted to "N/A"-- not available.
	 */
	public static final String prettyFormat(long l)
	{
		if (l < 0)
		{
			return NumberUtils_LS.NA;
		}
		return format(l);
	}


	/**
	 * Formats a double for pretty printing with two decimal digits. Negative and NaN values are converted
	 * to "N/A"-- not available. Non-zero values too small to show return "< 0.01".
	 */
	public static final String prettyFormat(double raw)
	{
		// Don't check for > 0 here-- a true zero might occur.

		if ((raw < 0) || Double.isNaN(raw))
		{
			return NumberUtils_LS.NA;
		}

		return adjustForLessThanVisiblePrecision(PRETTY_FORMATTER.format(raw), raw);
	}


	/**
	 * Truncates a double for pretty printing. Negative values are converted to "N/A"-- not available.
	 */
	public static final String truncateFormat(double raw)
	{
		// Don't check for > 0 here-- a true zero might occur.

		if ((raw < 0) || Double.isNaN(raw))
		{
			return NumberUtils_LS.NA;
		}

		return adjustForLessThanVisiblePrecision(TRUNCATE_FORMATTER.format(raw), raw);
	}


	/**
	 * Format a number with a descriptive SI units, such as "10 K" for 10,000.
	 */
	public static String formatWholeSuffixedNumber(long raw)
	{
		String num;

		if (raw < 1000L)
		{
			// Below 1000 no suffix is used; negative values land here and prettyFormat turns them
			// into the not-available text.
			return prettyFormat(raw).concat(" ");
		}

		long adjust;
		if (raw < 1000000L)
		{
			// Integer division truncates, so 999,999 is shown as 999 in the K format.
			adjust = raw / 1000L;
			num = NumberUtils.prettyFormat(adjust);
			return MessageFormat.format(NumberUtils_LS.K_FORMAT, num);
		}
		if (raw < 1000000000L)
		{
			adjust = raw / 1000000L;
			num = NumberUtils.prettyFormat(adjust);
			return MessageFormat.format(NumberUtils_LS.M_FORMAT, num);
		}
		// Divided as a double so two decimals show: 2,500,000,000 gives "2.50".
		num = NumberUtils.prettyFormat(raw / 1E09);
		return MessageFormat.format(NumberUtils_LS.G_FORMAT, num);
	}


	/**
	 * Format a number with a descriptive SI units, such as "10 K" for 10,000.
	 */
	public static String formatWholeSuffixedNumber(double raw)
	{
		String result;
		if (raw < 1000.0)
		{
			// Whole numbers under 1000 go through the long overload and show no decimals.
			if (raw == ((long) raw)) // whole number
			{
				return formatWholeSuffixedNumber((long) raw);
			}
			return prettyFormat(raw).concat(" "); //$NON-NLS-1$
		}
		// truncateFormat rounds to two decimals, so values just under 1,000,000, such as 999,999,
		// would show as "1,000" in the K format. From 999,995 up they are shown in the M format
		// instead; the 9.99995E08 bound does the same for M.
		if (raw < 999995.0)
		{
			raw = raw / 1000.0;
			result = NumberUtils.truncateFormat(raw);
			return MessageFormat.format(NumberUtils_LS.K_FORMAT, result);
		}
		else if (raw < 9.99995E08)
		{
			raw = raw / 1E06;
			result = NumberUtils.truncateFormat(raw);
			return MessageFormat.format(NumberUtils_LS.M_FORMAT, result);
		}
		else
		{
			raw = raw / 1E09;
			result = NumberUtils.truncateFormat(raw);
			return MessageFormat.format(NumberUtils_LS.G_FORMAT, result);
		}
	}


	/**
	 * Suggest a high number (like a maximum setting) that maps to the passed in number.
	 */
	public static double calculateLimit(double cnt)
	{
		// Zero maps to 1, so the limit is never zero.
		if (cnt == 0)
		{
			return 1;
		}

		long mult = 1; // Multiplier to convert back into a larger unit at the end.
		double d = cnt; // A double version which we will return.

		// Small numbers, just round up.
		if (cnt <= 10)
		{
			// Values up to 10 are rounded to whole numbers first, so 1.23 gives 2 rather than the
			// 1.3 of the tenths step below.
			d = Math.ceil(d);
		}

		// Scales d below 1000 and remembers the factor. 1234 gives d 1.234, rounded up to 1.3,
		// then 1300; 345 rounds up in steps of 50 to 350.
		while (d >= 1000.0)
		{
			mult *= 1000L;
			d /= 1000.0;
		}

		if (d <= 2.0)
		{
			d = (Math.ceil(d * 10.0) / 10.0);
		}
		else if (d <= 5.0)
		{
			d = (Math.ceil(d * 2.0) / 2.0);
		}
		else if (d <= 10.0)
		{
			d = Math.ceil(d);
		}
		else if (d <= 50.0)
		{
			d = (Math.ceil(d / 5.0) * 5.0);
		}
		else if (d <= 100.0)
		{
			d = (Math.ceil(d / 10.0) * 10.0);
		}
		else if (d <= 500.0)
		{
			d = (Math.ceil(d / 50.0) * 50.0);
		}
		else
		{
			d = (Math.ceil(d / 100.0) * 100.0);
		}

		// Convert back into the correct unit.
		return mult * d;
	}


	/**
	 * Trims of all zero ('0') characters after the decimal point occurring at the end of the number. <br/>
	 * <br/>
	 * Examples: "0.00" --> "0" <br/>
	 * "1.00" --> "1" <br/>
	 * "100" --> "100" <br/>
	 * @param localized - <b>true</b> if the string representation uses the locale dependent decimal point
	 *        separator, <b>false</b> will use the Java default of a ".".
	 *   
	 * @return - null if the string is null. <br/>
	 *         The trimmed string unchanged if it doesn't contain a decimal point. <br/>
	 *         Else it returns the string without trailing zeros after the decimal point.
	 */
	public static String trimTrailingZerosAfterDecimal(String unit, boolean localized)
	{
		if (unit == null)
		{
			return unit;
		}

		unit = unit.trim();
		char decimalPoint;
		if (localized)
		{
			DecimalFormatSymbols decFormat;
			decFormat = DecimalFormatSymbols.getInstance();
			decimalPoint = decFormat.getDecimalSeparator();
		}
		else
		{
			decimalPoint = '.';
		}

		int dec = unit.indexOf(decimalPoint);
		if (dec == -1)
		{
			return unit;
		}

		// Walk backwards from the end of the string.
		int idx = unit.length() - 1;
		// A decimal point is known to be present, so this walk stops at the point at the latest;
		// "0.00" stops at index 1.
		while (unit.charAt(idx) == '0')
		{
			idx--;
		}

		// If the point itself was reached it is cut as well, so "1.00" gives "1". Otherwise idx
		// moves past the last kept digit, so "1.50" gives "1.5".
		if (dec != idx)
		{
			idx++;
		}
		unit = unit.substring(0, idx);

		return unit;
	}


	/**
	 * Returns the passed in long as an unsigned BigInteger, useful for displaying 64 bit values.
	 */
	public static BigInteger unsignedBigInteger(long v)
	{
		BigInteger r;
		if (v >= 0)
		{
			r = BigInteger.valueOf(v);
		}
		else
		{
			// Clearing bit 63 leaves a non-negative value; setting bit 63 on the BigInteger adds
			// 2^63 back. So -1 becomes 18446744073709551615.
			r = BigInteger.valueOf(v & 0x7fffffffffffffffL).setBit(63);
		}

		return r;
	}


	public static final String zeroPad(String s, int places)
	{
		// Unlike formatWithPad, strings longer than places are returned whole.
		int len = s.length();
		for (int i = 0; i < places - len; i++)
		{
			s = '0' + s;
		}
		return s;
	}


	/**
	 * Formats a long as a string with suffixes for K, M, and G (powers of 1024). For example 14523 returns
	 * "14.2 K".
	 */
	public static String formatSize(long size)
	{
		// Each suffix starts at two of its units (2048, 2 MiB, 2 GiB), so a suffixed value is at
		// least 2.0. 2047 prints "2047" and 2048 prints "2.0 K".
		double suffixConstant;
		String suffix;

		// No suffix is needed, just display the number as a straight value.
		if (size < 2048L)
		{
			return Long.toString(size);
		}
		else
		// a suffix is needed
		{
			if (size < 2097152L)
			{
				suffixConstant = 1024.0;
				suffix = "K";
			}
			else if (size < 2147483648L)
			{
				suffixConstant = 1.048576E06;
				suffix = "M";
			}
			else
			{
				suffixConstant = 1.073741824E09;
				suffix = "G";
			}
			return String.format("%.1f %s", new Double(size / suffixConstant), suffix);
		}
	}
}
