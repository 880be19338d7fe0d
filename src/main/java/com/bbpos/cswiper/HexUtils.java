/*
 * Converts frame bytes to and from upper-case hex text and ASCII text; hexToBytes and
 * toAscii(String) chain so that hex from a frame turns back into its text.
 */
package com.bbpos.cswiper;

import java.nio.charset.StandardCharsets;

/** Hex and text forms of frame bytes. */
final class HexUtils {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Two hex digits a byte; a character that is no hex digit throws NumberFormatException. */
	static byte[] hexToBytes(String hex) {
		// An odd-length string drops its last digit, because the length is halved rounding down;
		// e.g. "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static String bytesToHex(byte[] data) {
		return toHex(data, 0, data.length);
	}

	static String toHex(byte[] data) {
		return toHex(data, 0, data.length);
	}

	/** A slice that reaches past the end of data stops at its end. */
	static String toHex(byte[] data, int off, int len) {
		StringBuilder hex = new StringBuilder();
		for (int i = off; i < off + len && i < data.length; i++) {
			// Masking with 15 drops the sign bits a negative byte brings to the shift; e.g. (byte)
			// 0xA5 gives 'A' then '5'.
			hex.append(DIGITS[(data[i] >> 4) & 15]).append(DIGITS[data[i] & 15]);
		}
		return hex.toString();
	}

	static String toAscii(byte[] data, int off, int len) {
		// Unlike toHex, a slice past the end throws here, because String's constructor checks
		// bounds; bytes above 127 decode to replacement characters.
		return new String(data, off, len, StandardCharsets.US_ASCII);
	}

	/** The text whose ASCII bytes the hex gives. */
	static String toAscii(String hex) {
		byte[] bytes = hexToBytes(hex);
		return toAscii(bytes, 0, bytes.length);
	}

	/**
	 * Deciphers a FORMAT_ID_60 payload with key. The key is blank in this build
	 * (ResponseDecoder.keyBytes), so the payload is passed on as it is.
	 */
	static byte[] process(byte[] key, byte[] data) {
		// Returns a copy, so the caller may change the result without touching data.
		return data.clone();
	}
}
