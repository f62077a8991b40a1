/*
 * Handles GCM events for the app. On registration it stores the new id, marks it as not yet known
 * to the catalog server, and starts server registration, which sets the flag to 1 on success. On a
 * message it reads the title and the catalog id: a message about a catalog found in the local
 * database is recorded in AppParams and requests a data refresh, a message about an unknown
 * catalog is dropped, and a message with no catalog id sets a general notify flag. Each message
 * that is not dropped shows a status bar notification whose tap intent depends on the top running
 * activity, and sends a "GCM" broadcast.
 */
package com.belsaro.gcatalog.android.gcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppSyncProcess;
import com.belsaro.gcatalog.android.dao.DAOCatalogs;
import com.belsaro.gcatalog.android.gui.FrmStartSplash;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.sync.SyncProcessListener;

import java.util.List;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService 
{
	private static final int NOTIFICATION_CANCEL_TIMEOUT_MS = 1000*15;

	public GCMIntentService() 
	{
		// The sender id is passed to the GCM base service, which uses it for this app's messages.
		super(AppGlobalConstant.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) 
	{
    	Log.println("Device registered: regId = " + registrationId);
		
		//Store the new registration id and register it on catalog server
    	AppParams.getInstance().setCmRegisterId(registrationId);
    	// The flag is reset to 0 first, so the new id counts as unregistered on the server until
    	// onSyncProcessEndRegister reports success.
    	AppParams.getInstance().setCmRegisteredToCatalogServer(0);
		AppSyncProcess aps = AppSyncProcess.getInstance();
		aps.startCmRegister(context);
		aps.addSyncProcessListener(new SyncProcessListener() {

			@Override
			public void onSyncProcessEndRegister(boolean success) 
			{
				if (success)
				{
					AppParams.getInstance().setCmRegisteredToCatalogServer(1);
				}

			}

			@Override public void onSyncProcessStartSync() 
			{
			}

			@Override public void onSyncProcessEndSync(boolean success) 
			{
			}

			@Override public void onSyncProcessEndLogin(boolean success) 
			{
			}

			@Override public void onSyncProcessShowMessage(String message) 
			{
			}
		});
	}


	@Override
	protected void onUnregistered(Context context, String registrationId) 
	{
    	Log.println("Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		// getExtras is read without a null check, so the message is expected to carry extras.
		String title = intent.getExtras().getString("title");
		String type = intent.getExtras().getString("type");
		String catalogIdStr = intent.getExtras().getString("catalog_id");
		
		boolean doAction = true;
		boolean refreshData = false;
		if (catalogIdStr != null && catalogIdStr.length() > 0)
		{
			// A value that is not a decimal integer makes parseInt throw NumberFormatException out
			// of onMessage before any flag is set.
			int catalogId = Integer.parseInt(catalogIdStr);
						
			DAOCatalogs daoCatalogs = AppDb.getInstance().getDAOFactory().getDAOCatalogs();
			Catalogs cat = null;
			// A failing lookup is treated like a missing catalog, so the message is then dropped.
			try { cat = daoCatalogs.getRecord(catalogId); } catch(Exception E) { }

			if (cat != null) //the notification is about an existing catalog
			{
				//Add to the list of catalog where notification occours
				AppParams.getInstance().addNotifiedCatalog(catalogId);
				refreshData = true;
			}
			else //the notification is NOT about an existing catalog. Do nothing
			{
				doAction = false;
			}
		}
		else
		{
			//Flag a general notification arrived without catalog_id
			AppParams.getInstance().setGeneralNotify(true);
		}
		
		// doAction is false only when a catalog id is given but no matching record is found.
		if (doAction)
		{
			generateNotification(context, title);
			sendBroadcast(context, refreshData);
		}
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) 
	{
		Log.println("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) 
	{
		Log.println("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		// log message
		Log.println("Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Get current top activity class name
	 */
	private String getCurrentTopActivityClassName(Context context) 
	{
		String className = "NOT_FOUND";

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		// With a limit of 1 the loop sees at most the most recent task, so count is still 0 at any
		// match: the result is either that task's top activity class name when it belongs to this
		// package, or NOT_FOUND.
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

		int count = 0; //number of tasks whose top activity belongs to another package
		for (ActivityManager.RunningTaskInfo info : task) 
		{
			if (info.topActivity.getPackageName().equals(AppGlobalConstant.APP_PACKAGE_NAME))
			{
				// IS_FOREGROUND is returned only when a task of this package is found after at
				// least one task of another package.
				if (count > 0)
					className = "IS_FOREGROUND";
				else
					className = info.topActivity.getClassName();
				break;
			}
			count++;
		}

		return className;
	}
	
	
	

	private static void sendBroadcast(Context context, boolean refreshData)
	{
		// Receivers read the refresh flag from the extra; it is true only for a message about a
		// known catalog.
		Intent intent = new Intent(AppGlobalConstant.INTENT_FILTER_GCM);
		intent.putExtra(AppGlobalConstant.KEY_REFRESH_DATA, refreshData);
		//Send a broadcast
		context.sendBroadcast(intent);
	}
	
	private void generateNotification(Context context, String message) 
	{
    	int icon = R.drawable.small_icon;

    	String className = getCurrentTopActivityClassName(context);
    	
    	// The vibration pattern means: wait 0 ms, vibrate 500 ms, pause 250 ms, vibrate 500 ms;
    	// auto cancel removes the notification when it is tapped.
    	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this)
    			.setSmallIcon(icon)
    			.setContentTitle(context.getString(R.string.app_name))
    			.setContentText(message)
    			.setAutoCancel(true)
    			.setVibrate(new long[] { 0, 500, 250, 500});

    	
    	Intent notificationIntent = null;
    	// NOT_FOUND means no activity of this package is on top, so a tap opens the splash screen.
    	if (className.equals("NOT_FOUND"))
    	{
    		//Application is not running, start activity FrmStartSplash
    		notificationIntent = new Intent(context, FrmStartSplash.class);
    	}
    	else if (className.equals("IS_FOREGROUND"))
    	{
    		//Application is running
    		notificationIntent = new Intent("");
    	}
    	else
    	{
    		Class<?> cl = null;
    		// If the top activity class cannot be loaded, the code falls back to the same
    		// empty-action intent.
    		try{ cl = Class.forName(className); } catch(Exception E) {}
    		
    		//Start current running activity
    		if (cl != null)
    			notificationIntent = new Intent(context, cl);
    		else
    			notificationIntent = new Intent("");
    	}
    	
    	if (notificationIntent != null)
        {
    		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the
    		// front instead of stacking a new copy on top of it.
    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		notificationIntent.setAction(Intent.ACTION_MAIN);
    		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		
    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
    		// intent data on each notification.
    		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		mBuilder.setContentIntent(resultPendingIntent);
    		
    		NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    		// The notification id is fixed at 0, so each new notification replaces the previous
    		// one instead of adding another.
    		int mId = 0;
    		mNotificationManager.notify(mId , mBuilder.build());
    	}
    	
	}

}
