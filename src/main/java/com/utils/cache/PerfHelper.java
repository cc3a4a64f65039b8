/*
 * Reads and writes single settings in the private preferences file cloudnews, through the
 * application context. Each setter uses commit, so it blocks until the value is written. Getters
 * return "", 0 or false for a key never set. phone_w and phone_h are key names for callers.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 保存在 SharedPreferences 中的设置。
 */
public class PerfHelper {
	public static final String phone_w = "phone_w";
	public static final String phone_h = "phone_h";
	private static final String NAME = "cloudnews";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		return getPreferences(ShareApplication.getApplication());
	}

	public static void setInfo(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}
}
