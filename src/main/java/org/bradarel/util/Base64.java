package org.bradarel.util;

/**
 * Base64 (RFC 4648) on one line, as HTTP Basic auth wants it.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
