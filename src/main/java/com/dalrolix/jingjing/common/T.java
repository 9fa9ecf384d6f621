/*
 * Static helpers that build a Toast and show it in one call, with a short, long or caller-given
 * duration.
 */
package com.dalrolix.jingjing.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The int goes to the resource-id overload of makeText, so it names a string resource and is
	 * not a number to print.
	 */
	public static void showLong(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
