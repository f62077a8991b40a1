/*
 * Callbacks for SyncClient.registerCmId, which calls only the start, connect, connect-error,
 * register-error and exception callbacks here, and always calls onSCLREndSync last with the
 * registered flag.
 */
package com.belsaro.gcatalog.android.sync;

/**
 * Progress callbacks of the registration of the cloud-messaging id on the sync server
 * (SyncClient.registerCmId).
 */
public interface SyncClientCmRegisterListener {

	public void onSCLRStartSync();
	public void onSCLREndSync(boolean registered);
	public void onSCLRStartConnect();
	public void onSCLRConnectError();
	public void onSCLRStartUpload();
	public void onSCLRUploadError();
	public void onSCLRStartDownload();
	public void onSCLRDownloadError();
	public void onSCLRRegisterError();
	public void onSCLRExceptionMessage(Exception E, String msg);
}
