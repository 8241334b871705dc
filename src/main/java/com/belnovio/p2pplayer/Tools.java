/*
 * Static helpers for parsers: the current time in whole seconds, an MD5 hex digest through
 * MD5Util, and a first-match regex extractor that compiles the pattern on every call.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.util.MD5Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/** Now in seconds. */
	public static long timeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String md5(String s) {
		return MD5Util.getMD5String(s);
	}

	/** The given group of the first match; text without a match throws. */
	public static String GetPattern(String text, String regex, int group) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (!matcher.find()) {
			throw new IllegalArgumentException("no match for " + regex);
		}
		return matcher.group(group);
	}
}
