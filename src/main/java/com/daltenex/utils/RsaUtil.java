package com.daltenex.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a server public key. The key is X.509 (SubjectPublicKeyInfo) DER bytes,
 * the text is encrypted as UTF-8 with PKCS#1 v1.5 padding; callers Base64 or hex the result.
 */
public class RsaUtil {

	public static byte[] encrypt(byte[] publicKey, String plain) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(plain.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException("RSA encrypt failed", e);
		}
	}
}
