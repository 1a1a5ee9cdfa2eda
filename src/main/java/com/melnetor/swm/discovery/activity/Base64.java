package com.melnetor.swm.discovery.activity;

/**
 * Base64 for the web pages' "jparams" and the stored scale data. encode writes the standard
 * alphabet with padding and no line breaks. decode is lenient: it reads the standard and the
 * url-safe alphabet, takes a space as '+' (a '+' in a url query comes back as a space), ignores
 * line breaks and other foreign characters, and does not need the padding.
 */
public class Base64 {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final int[] VALUES = new int[128];

	static {
		for (int i = 0; i < VALUES.length; i++) {
			VALUES[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
		VALUES['-'] = 62;
		VALUES['_'] = 63;
		VALUES[' '] = 62;
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xFF;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3F] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String str) {
		byte[] out = new byte[str.length() * 3 / 4 + 3];
		int len = 0;
		int acc = 0;
		int bits = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '=') {
				break;
			}
			int v = c < 128 ? VALUES[c] : -1;
			if (v < 0) {
				continue;
			}
			acc = (acc << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[len++] = (byte) (acc >> bits);
				acc &= (1 << bits) - 1;
			}
		}
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
