package com.daltenex.utils;

import java.io.UnsupportedEncodingException;

/**
 * RC4 stream cipher as the IM protocol uses it. Each encrypt/decrypt call runs a fresh key stream
 * from the key's start, so every message stands alone (the server keys each message the same way).
 * Encryption and decryption are the same operation.
 */
public class RC4R {

	private final byte[] key;

	/**
	 * The key is the string's bytes, e.g. "8139".
	 */
	public RC4R(String key) {
		this(utf8(key));
	}

	public RC4R(byte[] key) {
		this.key = key.clone();
	}

	public byte[] encrypt(String plain) {
		return crypt(utf8(plain));
	}

	public byte[] encrypt(byte[] plain) {
		return crypt(plain);
	}

	public byte[] decrypt(byte[] data) {
		return crypt(data);
	}

	private byte[] crypt(byte[] in) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[in.length];
		int x = 0;
		int y = 0;
		for (int k = 0; k < in.length; k++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			out[k] = (byte) (in[k] ^ s[(s[x] + s[y]) & 0xff]);
		}
		return out;
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
