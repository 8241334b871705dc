/*
 * Null-tolerant lookups on org.json data. Each getter returns the caller's default when the object
 * or JSON text is null or empty, when StringUtils rejects the key, or when parsing or lookup
 * throws JSONException. The String overloads parse the text into a JSONObject and delegate to the
 * JSONObject overloads. The primitive overloads box their default and delegate to the boxed
 * versions. Each String call parses the whole text again, so reading several keys from one text
 * repeats the parse.
 */
package com.melrivik.fireplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JSONUtils {
	public static String getString(JSONObject json, String key, String defValue) {
		// Unlike the other getters, this one checks the key with isBlank and does not print the
		// stack trace when it falls back.
		if (json == null || StringUtils.isBlank(key))
			return defValue;
		try {
			// The Android JSONObject coerces non-string values, so {"n":7} with key "n" yields
			// "7"; only a missing key throws and falls back.
			return json.getString(key);
		} catch (JSONException e) {
			return defValue;
		}
	}
	public static int getInt(JSONObject json, String key, int defValue) {
		// Passing an Integer makes Java pick the Integer overload without unboxing, so this
		// delegates instead of calling itself; the same holds for the long and double wrappers.
		return getInt(json, key, Integer.valueOf(defValue));
	}

	public static long getLong(JSONObject json, String key, long defValue) {
		return getLong(json, key, Long.valueOf(defValue));
	}

	public static double getDouble(JSONObject json, String key, double defValue) {
		return getDouble(json, key, Double.valueOf(defValue));
	}
	public static Double getDouble(JSONObject json, String key,
			Double defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static Integer getInt(JSONObject json, String key,
			Integer defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			// A missing key or a value that cannot be read as a number throws, and the default is
			// returned instead.
			return json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}
	public static JSONArray getJSONArray(JSONObject json, String key,
			JSONArray defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			return json.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	
	public static JSONObject getJSONObject(JSONObject json, String key,
			JSONObject defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static Long getLong(JSONObject json, String key, Long defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			return json.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	/**
	 * The result is unboxed to boolean, so the caller's default must be non-null whenever a
	 * fallback is taken.
	 */
	public static boolean getBoolean(JSONObject json, String key,
			Boolean defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static String[] getStringArray(JSONObject json, String key,
			String[] defValue) {
		if (json == null || StringUtils.isEmpty(key)) {
			return defValue;
		}
		try {
			// A key mapped to something other than an array throws here, and the default is
			// returned.
			JSONArray array = json.getJSONArray(key);
			if (array != null) {
				String[] result = new String[array.length()];
				// Each element is coerced to a string, so ["x",1] gives {"x","1"}; if any element
				// throws, the partly filled result is dropped and the default is returned.
				for (int i = 0; i < array.length(); i++)
					result[i] = array.getString(i);
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public static String getString(String json, String key, String defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			// Text that is not a JSON object, such as "[1]" or "abc", makes the constructor throw,
			// so the default is returned.
			return getString(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}
	public static double getDouble(String json, String key, double defValue) {
		return getDouble(json, key, Double.valueOf(defValue));
	}
	
	public static Double getDouble(String json, String key, Double defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getDouble(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static int getInt(String json, String key, int defValue) {
		return getInt(json, key, Integer.valueOf(defValue));
	}
	public static Integer getInt(String json, String key, Integer defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getInt(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static long getLong(String json, String key, long defValue) {
		return getLong(json, key, Long.valueOf(defValue));
	}

	public static JSONArray getJSONArray(String json, String key,
			JSONArray defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getJSONArray(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}
	public static JSONObject getJSONObject(String json, String key,
			JSONObject defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getJSONObject(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static Long getLong(String json, String key, Long defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getLong(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}
	public static boolean getBoolean(String json, String key, Boolean defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getBoolean(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}

	public static String[] getStringArray(String json, String key,
			String[] defValue) {
		if (StringUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			return getStringArray(new JSONObject(json), key, defValue);
		} catch (JSONException e) {
			e.printStackTrace();
			return defValue;
		}
	}
}
