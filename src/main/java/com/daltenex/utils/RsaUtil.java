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
		// Setting swm.server.key (Base64 X.509 public key of the server the app is pointed at, e.g. a
		// local stand-in set by swm.server) replaces the key the caller passes, which is the real
		// platform server's, so that server can open what the app seals.
		String serverKey = System.getProperty("swm.server.key");
		if (serverKey != null && !serverKey.isEmpty())
			publicKey = java.util.Base64.getMimeDecoder().decode(serverKey);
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
