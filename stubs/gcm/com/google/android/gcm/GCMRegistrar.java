/*
 * Unlike the library, it stores no app version, so getRegistrationId never clears the id after an
 * app update.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for Google's cloud-messaging client (com.google.android.gcm), which no registry serves.
 * The registration id the host delivers is kept in SharedPreferences.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {}

	/**
	 * Throws UnsupportedOperationException when the platform is older than cloud messaging.
	 */
	public static void checkDevice(Context context) {
		// The library also throws when the com.google.android.gsf package is missing; here only
		// the API level is checked.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/**
	 * Throws IllegalStateException when the manifest has no receiver for the host's messages to this
	 * package.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).addCategory(packageName).setPackage(packageName);
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty())
				throw new IllegalStateException("No receiver allowed to receive " + action);
		}
	}

	/**
	 * Asks the host for a registration id, which comes back as a REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	/**
	 * "" until the host has delivered an id.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
