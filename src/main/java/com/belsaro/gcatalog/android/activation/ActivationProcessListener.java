/*
 * Callbacks of one activation run, all called on AppActivationProcess's worker thread. onStart and
 * onEnd frame each run, and onEnd's flag is true only after onActivationDone.
 */
package com.belsaro.gcatalog.android.activation;

/**
 * Eventi del processo di attivazione (AppActivationProcess), chiamati dal suo thread.
 */
public interface ActivationProcessListener {
	public void onStart();
	public void onCreateConnection();
	public void onCreateConnectionError();
	public void onCreateConnectionDone();
	public void onActivationCodeError();
	public void onActivationAlreadyActivatedError();
	public void onActivationDone(String serverUrl, String user, String pwd);
	public void onEnd(boolean doneOk);
}
