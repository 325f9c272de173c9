package com.selnetro.tools;

public class UnicodeCeToJavaString {

	/**
	 * Turns escapes of the form backslash, 'u', four hex digits in server text into characters;
	 * other text passes unchanged.
	 */
	public static String EncodeCesToChars(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			// i + 5 < length ensures all six characters exist. An escape with a non-hex digit is
			// copied unchanged.
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u'
					&& isHex(s.substring(i + 2, i + 6))) {
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s) {
		return s.matches("[0-9a-fA-F]{4}");
	}
}
