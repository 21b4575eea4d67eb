package com.velnovan.byhours.apprater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the number of app launches in its own preferences.
 */
public class Appirater {

	private static final String PREFS_NAME = "apprater";
	private static final String LAUNCH_COUNT = "launch_count";

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing count reads as 0, so the first launch stores 1; commit writes synchronously.
		prefs.edit().putLong(LAUNCH_COUNT, prefs.getLong(LAUNCH_COUNT, 0) + 1).commit();
	}
}
