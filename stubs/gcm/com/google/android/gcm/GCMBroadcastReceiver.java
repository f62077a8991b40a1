/*
 * Starts packageName.gcm.GCMIntentService, where the library's default is
 * packageName.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's cloud-messaging client: hands the host's broadcasts to the app's
 * GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/**
	 * The app keeps its service in its gcm package.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".gcm.GCMIntentService";
	}
}
