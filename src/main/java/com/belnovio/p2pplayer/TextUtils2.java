/*
 * True for null or a zero-length string, the same test as android.text.TextUtils.isEmpty.
 */
package com.belnovio.p2pplayer;

public class TextUtils2 {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
