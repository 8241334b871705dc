/*
 * Returns capture group 1 of the first match of re in str, or null for empty input or no match; re
 * must contain a group.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStringUtil {

	public static String Match(String str, String re) {
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(re)) {
			return null;
		}
		Pattern pattern = Pattern.compile(re);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

}
