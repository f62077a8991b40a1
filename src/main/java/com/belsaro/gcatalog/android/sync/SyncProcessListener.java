/*
 * Implementers get one end callback per kind of operation, each with a success flag, plus
 * free-text messages to show.
 */
package com.belsaro.gcatalog.android.sync;

/**
 * Start, messages and results of the operations run by a SyncProcess.
 */
public interface SyncProcessListener {

	public void onSyncProcessStartSync();
	public void onSyncProcessEndSync(boolean success);
	public void onSyncProcessEndLogin(boolean success);
	public void onSyncProcessShowMessage(String message);
	public void onSyncProcessEndRegister(boolean success);
}
