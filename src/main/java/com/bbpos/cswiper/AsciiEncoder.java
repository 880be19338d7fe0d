/*
 * Encodes a string as US-ASCII bytes; each character outside ASCII becomes a '?' byte.
 */
package com.bbpos.cswiper;

import java.nio.charset.StandardCharsets;

/** Turns text, such as a key in hex, into its ASCII bytes. */
final class AsciiEncoder {
	static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
