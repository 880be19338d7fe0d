/*
 * Encrypts text with Triple DES and returns the ciphertext as upper-case hex, two digits per byte;
 * only the "ToHex16" format is accepted.
 */
package com.calnolor.heepaysdk.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加密接口对象
 */
public class WebEncrypt {
	/**
	 * 用24位密钥对明文做3DES加密(ECB, PKCS5)
	 * 
	 * @param outFormat "ToHex16": 密文以十六进制串返回
	 */
	public static String Encrypt3Des(String plain, String key, String outFormat)
			throws Exception {
		if (!"ToHex16".equals(outFormat))
			throw new IllegalArgumentException("unknown output format " + outFormat);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
		// PKCS5 padding rounds up to whole 8-byte blocks; e.g. 5 bytes of plain text give 8 bytes,
		// which is 16 hex digits.
		byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
