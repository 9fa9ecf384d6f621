package com.dalrolix.jingjing.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored profile of the logged-in user. It has a store of its own, so that IURL.saveInfo,
 * which clears it on every login and refresh, leaves the chat settings and the welcome-page version
 * alone.
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		preferences(context).edit().putString(key, String.valueOf(value)).apply();
	}

	/** The stored value, or defaultValue when the key is absent. */
	public static Object get(Context context, String key, Object defaultValue) {
		SharedPreferences sp = preferences(context);
		return sp.contains(key) ? sp.getString(key, null) : defaultValue;
	}

	public static void clear(Context context) {
		preferences(context).edit().clear().apply();
	}
}
