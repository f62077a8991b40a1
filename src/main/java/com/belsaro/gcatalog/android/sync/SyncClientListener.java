/*
 * Progress callbacks for a sync, called by SyncClient.syncData in this order: start, connect,
 * download, then one onSCLLoadData per table loaded, with onSCLEndSync last. The end callback
 * carries the outcome, the alarm and app-update flags, the download URL and the list of tables
 * already rewritten.
 */
package com.belsaro.gcatalog.android.sync;

import java.util.Vector;

/**
 * Progress callbacks of a data sync run by SyncClient.syncData.
 */
public interface SyncClientListener {

	public void onSCLStartSync();
	public void onSCLStartConnect();
	public void onSCLConnectError();
	public void onSCLLoginError();
	public void onSCLStartUpload();
	public void onSCLUploadPhoto(String message);
	public void onSCLUploadError();
	public void onSCLServerLoadDataError();
	public void onSCLServerUnloadDataError();
	public void onSCLStartDownload();
	public void onSCLDownloadError();
	public void onSCLStartLoadData();
	/**
	 * recNum is the number of rows inserted into tableName.
	 */
	public void onSCLLoadData(String tableName, int recNum);
	public void onSCLLoadDataError();
	public void onSCLStartUnloadData();
	public void onSCLUnloadData(String tableName, int recNum);
	public void onSCLUnloadDataError();
	public void onSCLExceptionMessage(Exception E, String msg);
	public void onSCLEndSync(boolean doneOk, boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, boolean isSendedAllData, Vector<String> vOfTableReceived);
}
