/*
 * Runs one SyncClient operation on a minimum-priority thread: data sync, login or CM registration,
 * chosen by the mode passed to the constructor. The constructor builds the client from the server
 * URL. The listener setters forward to that client, so they must be called before start() for run
 * to report back.
 */
package com.belsaro.gcatalog.android.sync;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.app.AppParams;

class Sync extends Thread {

	public static final int 	MODE_SYNCDATA 			= 1;
	public static final int 	MODE_LOGIN 				= 2;
	public static final int 	MODE_CMREGISTER 		= 3;
	
	private SyncClient sc			= null;
	private Context context			= null;
	
	private int mode;
	
	Sync(Context context, int mode) {
		this.mode = mode;
		this.context = context;
		
		this.setPriority(Thread.MIN_PRIORITY);
		
		String user = AppParams.getInstance().getServerUser();
		String syncUrl = AppParams.getInstance().getServerDataUrl();
		// The query parameter is appended only when the URL has no semicolon. It carries the
		// user's String hash, so the server user must not be null.
		if (syncUrl.indexOf(";") < 0)
			syncUrl = syncUrl + "?uch=" + getEncodedUserCode(user);
			
		sc = new SyncClient (context, syncUrl); 
	}
	
	
	private String getEncodedUserCode (String user) {
		// String.hashCode as decimal text, which may start with a minus sign.
		String sRet = String.valueOf(user.hashCode());
		return sRet; 
	}
	
	public void setSyncClientListener (SyncClientListener scl) {
		sc.setSyncClientListener(scl);
	}

	
	public void setSyncClientLoginListener (SyncClientLoginListener scll) {
		sc.setSyncClientLoginListener(scll);
	}
	
	
	public void setSyncClientCmRegisterListener (SyncClientCmRegisterListener sclr) {
		sc.setSyncClientCmRegisterListener(sclr);
	}
	
	public void run() {
		try {
			// Credentials are read when the thread runs, so changes made after construction but
			// before start are used.
			String user = AppParams.getInstance().getServerUser();
			String pwd = AppParams.getInstance().getServerPassword();
			String uuid = AppParams.getInstance().getSyncUuid();
			String regId = AppParams.getInstance().getCmRegisterId();
			
			// An unknown mode does nothing; any exception from the client is logged and ends the
			// thread.
			if (mode == Sync.MODE_SYNCDATA) {
				sc.syncData(user, pwd);
			} else if (mode == Sync.MODE_LOGIN) {
				sc.login(user, pwd);
			} else if (mode == Sync.MODE_CMREGISTER) {
				sc.registerCmId(user, pwd, uuid, regId);
			}

		} catch (Exception E) {
			Log.printException(this, E);
		}
	}
	
}
