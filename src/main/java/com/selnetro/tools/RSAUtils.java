/*
 * Loads an RSA public key from PEM text and encrypts bytes with it. loadPublicKey joins the Base64
 * body lines and decodes them as an X.509 SubjectPublicKeyInfo; encrypt runs a single-block
 * RSA/ECB/PKCS1Padding cipher.
 */
package com.selnetro.tools;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	/**
	 * Reads a PEM public key (the -----BEGIN/END----- lines are skipped).
	 */
	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			if (!line.startsWith("-----")) {
				sb.append(line.trim());
			}
		}
		br.close();
		byte[] buffer = Base64.decode(sb.toString(), Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(buffer));
	}

	/**
	 * 公钥加密 with RSA/ECB/PKCS1Padding.
	 */
	public static byte[] encrypt(PublicKey publicKey, byte[] plainData)
			throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// One RSA block: PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key accepts at most 245
		// input bytes and doFinal throws for more.
		return cipher.doFinal(plainData);
	}
}
