/*
 * Drives the sync thread and turns its client callbacks into user messages and SyncProcessListener
 * notifications. startSync, startLogin and startCmRegister each create a new Sync in the matching
 * mode, with this object as its listener. For a data sync, onSCLStartSync opens a SQLite
 * transaction that onSCLEndSync commits or rolls back. The error callbacks store the text that the
 * final failure message repeats. Subclasses supply updateAppRequired, which is called when a
 * successful sync asks for an app update.
 */
package com.belsaro.gcatalog.android.sync;

import android.content.Context;
import android.media.MediaPlayer;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.net.SntpClient;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

public abstract class SyncProcess implements 		 SyncClientListener, 
														     SyncClientLoginListener,
														     SyncClientCmRegisterListener {

	
	
	/**
	 * Static, so it is shared by all instances and allows only one data sync at a time in the
	 * process. startSync sets it and onSCLEndSync clears it; a login or a registration leaves it.
	 */
	private static boolean SYNC_ACTIVE 			= false;
	
	private Context context						= null;
	/**
	 * Holds the thread started most recently; each start method replaces it.
	 */
	private Sync sync 							= null;
	/**
	 * Holds the latest data-sync error text. Nothing here resets it between runs, so the failure
	 * summary shows the latest one recorded.
	 */
	private String lastErrorMsg					= "";
	/**
	 * Listeners in notification order; addSyncProcessListener keeps each one present at most once.
	 */
	private Vector<SyncProcessListener> vSpl 	= null;			
	private MediaPlayer mp 						= null;
	private Date startConnectionDateTime		= null;

	

	
	public SyncProcess(Context context) {
		this.context = context;
		vSpl = new Vector<SyncProcessListener>();
	}
	
	
	
	public void startSync () throws Exception {
		// The flag is set before the thread starts, so a second call during a run throws instead
		// of starting a parallel sync.
		if (SYNC_ACTIVE) {
			throw new Exception ("SyncProcecc already run");
		}
		else {
			SYNC_ACTIVE = true;
			sync = new Sync(context,Sync.MODE_SYNCDATA);
			sync.setSyncClientListener(this);
			sync.start();
		}
	}
	
	
	
	/**
	 * Neither login nor CM registration checks or sets SYNC_ACTIVE, so either can start while a
	 * data sync is running.
	 */
	public void startLogin () {

		sync = new Sync(context,Sync.MODE_LOGIN);
		sync.setSyncClientLoginListener(this);
		sync.start();
		
	}
	
	
	public void startCmRegister () {

		Log.println ("GRETA - startCmRegister");
		
		sync = new Sync(context,Sync.MODE_CMREGISTER);
		sync.setSyncClientCmRegisterListener(this);
		sync.start();
		
	}
	
	
	public void addSyncProcessListener (SyncProcessListener spl) {
		// Removing an existing entry first keeps listeners unique and moves a re-added one to the
		// end of the order.
		if (vSpl.contains(spl))
			vSpl.remove(spl);
		
		vSpl.add(spl);
	}

	
	public void removeSyncProcessListener (SyncProcessListener spl) {
		if (vSpl.contains(spl))
			vSpl.remove(spl);
	}
	
	
	
	public String getLastErrorMessage () {
		return lastErrorMsg;
	}

	/**
	 * The message is logged, then sent to each non-null listener in list order.
	 */
	private void showMessage (String msg) {
		Log.println("ShowMessage: " + msg);
		
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessShowMessage(msg);
				}
			}
		}
	}
	
	
	
	/**
	 * Plays the raw alarm resource once, and the player releases itself on completion. A failure
	 * to create or start it is only logged.
	 */
	private void playAlarm (boolean vibrate) {
		try {
			
			// Play Sound
			mp = MediaPlayer.create(context, R.raw.alarm);
			mp.start();
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	                mp.release();
	            }
	        });        
	        
		} catch (Exception EPlaySound) {
			Log.printException(this, EPlaySound);
		}
	}
	
	
	
	/**
	 * Asks an NTP server with a 5000 ms timeout and blocks until it answers. It returns null when
	 * the request fails or throws, so callers must allow null.
	 */
	private Date getNtpDateTime () {
		Date retDate = null;
		SntpClient ntpC = new SntpClient();
		
		try {
			
			if (ntpC.requestTime("it.pool.ntp.org", 5000)) {
				retDate = new Date(ntpC.getNtpTime());
			}
			Log.println ("NTP Date Time On Start Sync: " + retDate);
			
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
		return retDate;
	}
	
	
	
	@Override
	public void onSCLStartSync() {
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessStartSync();
				}
			}
		}
		
		// Listeners hear of the start before this lookup, which can delay the rest of the callback
		// up to the timeout.
		startConnectionDateTime = getNtpDateTime();
		
		showMessage(context.getResources().getString(R.string.msgSyncStart));
		// Android ties a transaction to the thread that began it, so onSCLEndSync must be
		// delivered on that same thread to close it.
		AppDb.getInstance().getSqliteDb().beginTransaction();
	}

	
	@Override
	public void onSCLStartConnect() {
		showMessage(context.getResources().getString(R.string.msgSyncConnecting));
	}

	
	@Override
	public void onSCLConnectError() {
		showMessage(context.getResources().getString(R.string.msgSyncConnectError));
		// Each error callback stores the same text it shows, for the summary built in
		// onSCLEndSync.
		lastErrorMsg = context.getResources().getString(R.string.msgSyncConnectError);
	}

	
	@Override
	public void onSCLLoginError() {
		showMessage(context.getResources().getString(R.string.msgSyncLoginError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncLoginError);
	}

	
	@Override
	public void onSCLStartUpload() {
		showMessage(context.getResources().getString(R.string.msgSyncStartUpload));
	}

	
	@Override
	public void onSCLUploadPhoto(String message) {
		showMessage(context.getResources().getString(R.string.msgSyncUploadPhoto) + " " + message);
	}
	
	
	@Override
	public void onSCLUploadError() {
		showMessage(context.getResources().getString(R.string.msgSyncUploadError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncUploadError);
	}
	
	
	@Override
	public void onSCLServerLoadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncServerLoadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncServerLoadDataError);
	}

	
	@Override
	public void onSCLServerUnloadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncServerUnloadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncServerUnloadDataError);
	}
	

	@Override
	public void onSCLStartDownload() {
		showMessage(context.getResources().getString(R.string.msgSyncStartDownload));
	}

	
	@Override
	public void onSCLDownloadError() {
	 	showMessage(context.getResources().getString(R.string.msgSyncDownloadError));
	 	lastErrorMsg = context.getResources().getString(R.string.msgSyncDownloadError);
	}
	

	public void onStartUnpackingData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartUnpackingData));
	}	
		
	
	@Override
	public void onSCLStartLoadData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartLoadData));
	}

	
	@Override
	public void onSCLLoadData(String tableName, int recNum) {
		// The message is the localized prefix, a space, the table name, a space and the record
		// count.
		showMessage(context.getResources().getString(R.string.msgSyncLoadData) + " " + tableName + " " + recNum);
	}
	
	
	@Override
	public void onSCLLoadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncLoadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncLoadDataError);
	}

	
	@Override
	public void onSCLStartUnloadData() {
		showMessage(context.getResources().getString(R.string.msgSyncClientStartUnloadData));
	}

	
	@Override
	public void onSCLUnloadData(String tableName, int recNum) {
		showMessage(context.getResources().getString(R.string.msgSyncClientUnloadData) + " " + tableName + "  " + recNum);
	}
	
	
	@Override
	public void onSCLUnloadDataError() {
		showMessage(context.getResources().getString(R.string.msgSyncClientUnloadDataError));
		lastErrorMsg = context.getResources().getString(R.string.msgSyncClientUnloadDataError);
	}

	
	@Override
	public void onSCLExceptionMessage(Exception E, String msg) {
		// Only logs the exception; msg and lastErrorMsg are left unchanged.
		Log.printException("SyncProcess.onSCLExceptionMessage", E);	
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		E.printStackTrace(pw);		
	}

	
	@Override
	public void onSCLEndSync(boolean doneOk, boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, boolean isSendedAllData, Vector<String> vOfTableReceived) {
		
		if (doneOk) {
			
			// Marking the transaction successful before endTransaction commits every write made
			// during the sync; without it, endTransaction rolls them back.
			AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
			AppDb.getInstance().getSqliteDb().endTransaction();
			
			showMessage(context.getResources().getString(R.string.msgSyncCompletamento));
			
			// segno l'esito positivo dell'ultima sincronizzazione
			AppParams p = AppParams.getInstance();
			p.setSyncLastConnect(1);
			p.reload();
			
			showMessage(context.getResources().getString(R.string.msgSyncEndOk));
			
			if (playAlarm)
				playAlarm(true);
			
		} else {
			
			// Ending without marking success rolls back every write made since onSCLStartSync.
			AppDb.getInstance().getSqliteDb().endTransaction();
			
			// segno l'esito negativo dell'ultima sincronizzazione
			AppParams p = AppParams.getInstance();
			p.setSyncLastConnect(0);
			p.reload();

			// The end-failure text is followed by a blank line, then "- " and the last stored
			// error. If no error was ever recorded, that line is just "- ".
			String errorMsg = context.getResources().getString(R.string.msgSyncEndNoOk) + "\n\n- " + lastErrorMsg;
			showMessage(errorMsg);
		}
		
		
		// Listeners get the result only after the final message has been shown.
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessEndSync(doneOk);
				}
			}
		}
		
		
		// An update request is ignored when the sync failed.
		if (isRequestedToUpdateApp && doneOk) {
			updateAppRequired(appDownloadUrl);
		}
			
		// The flag is cleared last, so startSync keeps refusing until the listeners and the update
		// handler have returned. If onSCLEndSync is never called, the flag stays set.
		SYNC_ACTIVE = false;
	}

	
	@Override
	public void onSCLLStartSync() {
		showMessage(context.getResources().getString(R.string.msgSyncStart));
	}

	
	@Override
	public void onSCLLEndSync(boolean logged) {
		// Login results go only to listeners; no transaction or flag is involved.
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessEndLogin(logged);
				}
			}
		}
	}

	
	@Override
	public void onSCLLStartConnect() {
		// A login start reuses onSyncProcessStartSync, so that call alone does not tell listeners
		// whether a login or a data sync is starting.
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessStartSync();
				}
			}
		}
		
		showMessage(context.getResources().getString(R.string.msgSyncConnecting));
	}

	
	@Override
	public void onSCLLConnectError() {
		// Unlike the data-sync handler, this does not store lastErrorMsg.
		showMessage(context.getResources().getString(R.string.msgSyncConnectError));	
	}


	/**
	 * The login upload, download and login-error callbacks do nothing.
	 */
	@Override
	public void onSCLLStartUpload() {
		
	}
	
	
	@Override
	public void onSCLLUploadError() {
	
	}


	@Override
	public void onSCLLStartDownload() {
		
	}

	
	@Override
	public void onSCLLDownloadError() {
		
	}


	@Override
	public void onSCLLLoginError() {
		
	}
	
	
	@Override
	public void onSCLLExceptionMessage(Exception E, String msg) {
		Log.printException("SyncProcess.onSCLLExceptionMessage", E);	
	}
	
		
	@Override
	public void onSCLRStartSync() {
		Log.println("SyncProcess.onSCLRStartSync()");
	}
	

	@Override
	public void onSCLREndSync(boolean registered) {
		// The registration outcome is logged and passed to each listener.
		Log.println("SyncProcess.onSCLREndSync(): " + registered);	
		
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessEndRegister(registered);
				}
			}
		}
	}

	
	@Override
	public void onSCLRStartConnect() {
		// A registration connect also reports through onSyncProcessStartSync; the registration
		// error callbacks below do nothing.
		if (vSpl != null) {
			for (int i=0; i<vSpl.size(); i++) {
				SyncProcessListener spl = vSpl.get(i);
				if (spl != null) {
					spl.onSyncProcessStartSync();
				}
			}
		}
		
	}


	@Override
	public void onSCLRConnectError() {
		
	}


	@Override
	public void onSCLRStartUpload() {
		
	}


	@Override
	public void onSCLRUploadError() {
		
	}


	@Override
	public void onSCLRStartDownload() {
		
	}


	@Override
	public void onSCLRDownloadError() {
		
	}


	@Override
	public void onSCLRRegisterError() {
		
	}

	
	@Override
	public void onSCLRExceptionMessage(Exception E, String msg) {
		Log.printException("SyncProcess.onSCLRExceptionMessage", E);	
	}

	
	/**
	 * Called from onSCLEndSync after the listeners are notified, and only when the sync succeeded
	 * and the server asked for an update.
	 */
	public abstract void updateAppRequired (String appDownloadUrl);
	
}
