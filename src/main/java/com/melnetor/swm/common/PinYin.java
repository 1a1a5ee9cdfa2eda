package com.melnetor.swm.common;

import com.melnetor.swm.database.PinYinDBHelper;

import java.util.Locale;

/**
 * Builds the search spelling of a name, one ","-led segment per word: "张三" gives ",zhang,san",
 * "Tom李" gives ",tom,li". A character without a spelling (digit, sign, unknown character) gives
 * ",~" and the character, so such names sort after the letters and get no letter section.
 */
public class PinYin {
	private static PinYin instance;

	public static synchronized PinYin getInstance() {
		if (instance == null) {
			instance = new PinYin();
		}
		return instance;
	}

	/**
	 * @param full true for whole syllables, false for their first letters only
	 */
	public String getSelling(String text, boolean full) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		boolean inWord = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
				// Latin letters in a row form one word.
				if (!inWord) {
					sb.append(',');
					inWord = true;
				} else if (!full) {
					continue;
				}
				sb.append(Character.toLowerCase(ch));
				continue;
			}
			inWord = false;
			String py = spell(ch);
			if (py.length() > 0) {
				sb.append(',').append(full ? py : py.substring(0, 1));
			} else if (!Character.isWhitespace(ch)) {
				sb.append(",~").append(ch);
			}
		}
		return sb.toString();
	}

	private String spell(char ch) {
		if (ch < '\u4e00' || ch > '\u9fa5') {
			return "";
		}
		String py = PinYinDBHelper.instance().get(ch);
		if (py == null || py.length() == 0) {
			py = CnToSpell.getpy(ch);
		}
		return py == null ? "" : py.trim().toLowerCase(Locale.ENGLISH);
	}
}
