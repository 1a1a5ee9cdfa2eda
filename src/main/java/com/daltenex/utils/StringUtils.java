package com.daltenex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * String checks and codecs used by the account screens and the IM key exchange.
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// Mainland China mobile numbers: 11 digits starting with 13-19.
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isMobileNo(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/**
	 * URL-encodes with UTF-8 (form encoding: a space becomes "+").
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Bytes to upper-case hex, two digits per byte.
	 */
	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Hex (either case) to bytes; returns null for null or empty text.
	 */
	public static byte[] parseHexStr2Byte(String hex) {
		if (isEmpty(hex)) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
