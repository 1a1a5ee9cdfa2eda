package com.melnetor.swm.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetor.swm.XApp;

/**
 * All app settings and login state live in one SharedPreferences file. Every getter answers a
 * default for a missing key: "" for strings, -1 for ints, 0 for longs and floats.
 */
public class PreferenceHelper {
	private static final String PREFS_NAME = "com.melnetor.swm.prefs";
	private static SharedPreferences prefs;

	public static void init(XApp app) {
		prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return prefs.getString(key, "");
	}

	public static void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static int getInt(String key) {
		return prefs.getInt(key, -1);
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public static float getFloat(String key) {
		return prefs.getFloat(key, 0);
	}

	public static void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
