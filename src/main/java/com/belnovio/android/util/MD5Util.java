/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as 32 lowercase hex
 * characters; any failure, including null input, yields an empty string.
 */
package com.belnovio.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

	/** Lowercase hex MD5 of the UTF-8 bytes of s. */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
