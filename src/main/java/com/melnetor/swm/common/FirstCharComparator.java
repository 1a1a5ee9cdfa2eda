package com.melnetor.swm.common;

import com.melnetor.swm.model.User;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders users by the pinyin of their name (User.namePy), case-insensitively; users whose pinyin
 * is empty or does not start with a letter A-Z come last, as the "#" section.
 */
public class FirstCharComparator implements Comparator<User> {

	@Override
	public int compare(User lhs, User rhs) {
		String s1 = key(lhs);
		String s2 = key(rhs);
		boolean l1 = isLetter(s1);
		boolean l2 = isLetter(s2);
		if (l1 != l2) {
			return l1 ? -1 : 1;
		}
		return s1.compareTo(s2);
	}

	private static String key(User user) {
		if (user == null || user.namePy == null) {
			return "";
		}
		return user.namePy.toUpperCase(Locale.ENGLISH);
	}

	private static boolean isLetter(String s) {
		if (s.length() == 0) {
			return false;
		}
		char c = s.charAt(0);
		return c >= 'A' && c <= 'Z';
	}
}
