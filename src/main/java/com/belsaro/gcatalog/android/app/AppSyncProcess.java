/*
 * Keeps a single sync process bound to the current App and passes sync and registration requests
 * to the SyncProcess base. An update demand raised by the sync becomes a flag on App, together
 * with the download address.
 */
package com.belsaro.gcatalog.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.sync.SyncProcess;

/**
 * The app's SyncProcess, one per App instance: screens, App and GCMIntentService start syncs and
 * registrations on it and add their listeners.
 */
public class AppSyncProcess extends SyncProcess {

	private static AppSyncProcess me = null;

	private final App app;

	private AppSyncProcess(App app) {
		super(app);
		this.app = app;
	}

	public static synchronized AppSyncProcess getInstance() {
		// Comparing with App.getInstance() means a replaced App gets a fresh process instead of
		// one still holding the old App.
		if (me == null || me.app != App.getInstance())
			me = new AppSyncProcess(App.getInstance());
		return me;
	}

	/**
	 * A sync already running is logged, not thrown.
	 */
	public void startSync(Context context) {
		try {
			startSync();
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	public void startCmRegister(Context context) {
		startCmRegister();
	}

	@Override
	public void updateAppRequired(String appDownloadUrl) {
		App.getInstance().setUpdateAppRequired(true, appDownloadUrl);
	}
}
