/*
 * Provides static helpers: two-way translation between data-model option strings and their GUI
 * labels, plus small string helpers for emptiness, display names, line wrapping, the power-domain
 * support flag and fixed-width hex. The translation maps are filled once by the static initializer
 * from paired constant arrays and are only read afterwards.
 */
package com.belbelio.eclipse.targetregistereditor.utils;

import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.tabs.IGUIConstants;

import java.util.HashMap;

public class Tools {
	
	/**
	 * Inverse maps built from the same pairs: core2GuiMap goes from model value to label,
	 * gui2CoreMap from label to model value.
	 */
	private static final HashMap<String, String> core2GuiMap;
	private static final HashMap<String, String> gui2CoreMap;
	
	static{
		//init the hash map for gui opton value
		int size = IGUIConstants.ACCESS.length+IGUIConstants.WIDTH.length+IGUIConstants.Endianess.length+
				IGUIConstants.TRIGGER.length+IGUIConstants.MEMORY_TYPE.length;
		// size is only an initial capacity; a HashMap resizes itself if more pairs are put in.
		core2GuiMap = new HashMap<String, String>(size);
		gui2CoreMap = new HashMap<String, String>(size);
			
		// Each block walks a running range [min, max) but indexes with i-min, so it reads its own
		// pair of arrays from index 0. Entry k of an IDataConstants array pairs with entry k of
		// the matching IGUIConstants array; the two must stay in the same order, and the core
		// array must be at least as long as the GUI one or the loop throws. A string that appears
		// in two groups keeps the value from the later block.
		int min = 0;
		int max = IGUIConstants.ACCESS.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.ACCESS[i-min], IGUIConstants.ACCESS[i-min]);
			gui2CoreMap.put(IGUIConstants.ACCESS[i-min], IDataConstants.ACCESS[i-min]);
		}
		
		min = max;
		max = max+IGUIConstants.WIDTH.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.WIDTH[i-min], IGUIConstants.WIDTH[i-min]);
			gui2CoreMap.put(IGUIConstants.WIDTH[i-min], IDataConstants.WIDTH[i-min]);
		}
		
		min = max;
		max = max+IGUIConstants.ACCESS_SIZE.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.ACCESS_SIZE[i-min], IGUIConstants.ACCESS_SIZE[i-min]);
			gui2CoreMap.put(IGUIConstants.ACCESS_SIZE[i-min], IDataConstants.ACCESS_SIZE[i-min]);
		}

		min = max;
		max = max+IGUIConstants.Endianess.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.Endianess[i-min], IGUIConstants.Endianess[i-min]);
			gui2CoreMap.put(IGUIConstants.Endianess[i-min], IDataConstants.Endianess[i-min]);
		}
		
		min = max;
		max = max+IGUIConstants.TRIGGER.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.MapRule.TRIGGER[i-min], IGUIConstants.TRIGGER[i-min]);
			gui2CoreMap.put(IGUIConstants.TRIGGER[i-min], IDataConstants.MapRule.TRIGGER[i-min]);
		}
		
		min = max;
		max = max+IGUIConstants.MEMORY_TYPE.length;
		for(int i = min; i < max; i++){
			core2GuiMap.put(IDataConstants.Memory.TYPE[i-min], IGUIConstants.MEMORY_TYPE[i-min]);
			gui2CoreMap.put(IGUIConstants.MEMORY_TYPE[i-min], IDataConstants.Memory.TYPE[i-min]);
		}
		
	}
	
	//get gui value for core value
	public static String getGUIValue(String core_val)
	{	
		// Null for any value not in the tables, including null.
		return core2GuiMap.get(core_val);
	}

	//get core value for gui value
	public static String getCoreValue(String gui_val)
	{	
		return gui2CoreMap.get(gui_val);
	}
		
	public static boolean isEmpty(String s) {
		// True for null, "" and whitespace-only strings such as "  ".
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public static String getNameString(String name) {
		// Substitutes a visible placeholder for a missing or blank name.
		return isEmpty(name)? "<Undefined>": name;
	}
	
	/**
	 * Wrap text by appending line break.
	 * */
	public static String wrap(String longText) {
		// Text shorter than 50 characters comes back unchanged. Longer text is walked while
		// counting encoded bytes since the last break. Once more than 40 bytes are counted, the
		// next whitespace becomes a line break. In a plain ASCII line, index 41 is the first one
		// checked, and the first space at or after it is replaced by a newline. A null argument
		// throws.
		int min = 40;
		int max = 50;
		if (longText.length() < max) {
			return longText;
		}

		StringBuffer sb = new StringBuffer(longText);
		int cnt = 0;

		// The bound is read on every pass because insert can lengthen the buffer.
		for (int i = 0; i < sb.length() - 1; i++) {

			if (cnt > min) {

				for (int j = i; j < sb.length(); j++) {

					char ch = sb.charAt(j);
					byte[] be = Character.toString(ch).getBytes();

					// getBytes() uses the platform default charset, so a character counts as one
					// or several bytes depending on it.
					if (be.length == 1) {
						if (Character.isWhitespace(ch)) {
							sb.replace(j, j+1, "\n");
							i = j + 1;
							break;
						}
					} else {
						// For a multi-byte character the break is inserted before it, or after it
						// when the following character cannot be part of an identifier.
						if (j < sb.length()-1) {
							ch = sb.charAt(j+1);
							if (!Character.isJavaIdentifierPart(ch)) {
								j++;
							}
							sb.insert(j, '\n');
							i = j + 1;
							break;
						}
					}

				}

				// The count restarts after a break, or after an unsuccessful scan to the end, so
				// the next line again gets more than 40 bytes.
				cnt = 0;

			} else if (sb.charAt(i) == '\n') {
				cnt = 0;

			} else {
				cnt += Character.toString(sb.charAt(i)).getBytes().length;

			}

		}

		// trim drops any leading or trailing newline or space left by the breaks.
		return sb.toString().trim();
	}

	public static boolean supportPowerDomain(String supported) {
		// Case-insensitive match against the model's supported marker; null gives false.
		if (IDataConstants.SupportedOption.equalsIgnoreCase(supported)) {
			return true;
		}

		return false;
	}

	/**
	 * Produces "0x", then uppercase hex padded with zeros to at least 8 digits: 255 gives
	 * "0x000000FF". Longer values are not cut: 0x123456789 gives "0x123456789", and -1 gives
	 * sixteen F digits.
	 */
	public static String getHexString(long l) {
		StringBuffer sb = new StringBuffer();
		sb.append("0x");
		String s = Long.toHexString(l).toUpperCase();
		for (int i = s.length(); i < 8; i ++) {
			sb.append("0");
		}
		
		sb.append(s);
		return sb.toString();
	}

}
