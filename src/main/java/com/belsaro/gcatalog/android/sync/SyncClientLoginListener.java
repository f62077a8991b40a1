/*
 * Callbacks used by SyncClient.login: wrong credentials arrive as onSCLLLoginError, and
 * onSCLLEndSync comes last, with logged true only for a result of ok.
 */
package com.belsaro.gcatalog.android.sync;

/**
 * Progress callbacks of a login against the sync server.
 */
public interface SyncClientLoginListener {

	public void onSCLLStartSync();
	public void onSCLLEndSync(boolean logged);
	public void onSCLLStartConnect();
	public void onSCLLConnectError();
	public void onSCLLStartUpload();
	public void onSCLLUploadError();
	public void onSCLLStartDownload();
	public void onSCLLDownloadError();
	public void onSCLLLoginError();
	public void onSCLLExceptionMessage(Exception E, String msg);
}
