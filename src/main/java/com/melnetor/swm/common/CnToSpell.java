package com.melnetor.swm.common;

public class CnToSpell {
	// Index into tblPYs for each character from U+4E00 to U+9FA5
	private static final char[] tblHZPY = ""
			.toCharArray();

	/**
	 * Returns the pinyin of a Chinese character, or an empty string for any other character.
	 */
	public static String getpy(char c) {
		if (c >= '\u4e00' && c <= '\u9fa5') {
			return tblPYs[tblHZPY[c - 19968]];
		}
		return "";
	}

	/**
	 * Puts each Chinese character's pinyin in front of it; letters and digits are kept as they are
	 * and other characters are dropped. Returns the input when nothing is kept.
	 */
	public static String getFullSpell(String chinese) {

		StringBuilder buffer = new StringBuilder();

		chinese = chinese.replaceAll("", "");
		for (int i = 0; i < chinese.length(); i++) {

			char ch = chinese.charAt(i);

			String sTempSpell = getpy(ch);
			if (sTempSpell.length() > 0) {
				// the ch is chinese char
				buffer.append(sTempSpell).append(ch);
			} else {
				int charType = Character.getType(ch);
				if (charType == Character.UPPERCASE_LETTER
						|| charType == Character.LOWERCASE_LETTER
						|| charType == Character.TITLECASE_LETTER
						|| charType == Character.MODIFIER_LETTER
						|| charType == Character.OTHER_LETTER
						|| charType == Character.DECIMAL_DIGIT_NUMBER
						|| charType == Character.LETTER_NUMBER) {
					// the ch is a letter or a digit
					buffer.append(ch);
				}
			}
		}

		return buffer.length() != 0 ? buffer.toString() : chinese;

	}
}
