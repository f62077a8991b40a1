/*
 * Application subclass that keeps one process-wide instance: onCreate stores it in a static field,
 * then sets the log tag, creates the local resource folder, fills default parameters, opens the
 * database, measures the screen and registers for cloud messaging. Other code reads shared session
 * state through getInstance, including the admin login flag, an id value, the last flip page index
 * and a pending app update with its download URL. Cloud messaging registration either asks GCM for
 * a new id or, when one is already stored, starts registering it on the catalog server. shutDown
 * closes the database and ends the process.
 */
package com.belsaro.gcatalog.android.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.sync.SyncProcessListener;

import java.io.File;

public class App extends Application
{
	//Singleton
	private static App me = null;

	//Vars
	private boolean adminUserLogged = false;
	private int externalIdq = 0;
	private double screenInches = 0.0; //Screen diagonal in inches, truncated to two decimals
	private boolean updateAppRequired = false;
	private String updateAppDownloadUrl = "";
	
	private int lastPageIndexInFlip = 0;
	
	//Singleton
	public static App getInstance() { return me; }

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The instance is stored before _init runs, so any code reached during initialization that
		// calls getInstance gets this object and not null.
		me = this;
		Log.println("GCATALOG APPLICATION - onCreate()");
		// An exception from _init is only printed, so the app keeps running and every step after
		// the failing one is skipped, for example the screen size or the GCM registration.
		try{
			this._init();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}

	private void _init() throws Exception
	{
		Log.setLogTag(AppGlobalConstant.LOG_TAG);
		Log.println("APP Initializing");

		//Set HTTP properties
		System.setProperty("http.keepAlive", "false");
		
		//Create root folder
		File rootLocalResourceFolder = new File(AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER);
		// mkdir creates only the last folder of the path; its result is only logged, and
		// initialization goes on even if creation fails.
		if (! rootLocalResourceFolder.exists())
		{
			boolean localRootFolderCreated = rootLocalResourceFolder.mkdir();
			Log.println("Local GCatalog resource folder: " + rootLocalResourceFolder.getAbsolutePath()+ (localRootFolderCreated ? " created " : " error "));
		}
		
		//Init all data in first execution
		AppParams.getInstance().setDefaultValuesIfAreBlanck();
		AppDb.getInstance();


		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Each side in inches is pixels divided by dots per inch; an 800 x 1280 screen at 160 dpi
		// gives 5.0 and 8.0, so sqrt(25 + 64) = 9.433..., stored as 9.43.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// Multiplying by 100, flooring and dividing truncates to two decimals instead of rounding,
		// so 9.439 also becomes 9.43.
		this.screenInches =  Math.floor(Math.sqrt(x + y) * 100.0) / 100.0;	
		Log.println("Screen inches: " + this.screenInches);

		//Register to cm
		this.registerCloudMessaging();
	}

	@Override
	public void onLowMemory() 
	{	
		super.onLowMemory();
		Log.println("MDC APPLICATION - onLowMemory()");
	}

	public boolean isAdminUserLogged() 
	{
		return this.adminUserLogged;
	}

	public void setAdminUserLogged(boolean adminUserLogged)
	{
		this.adminUserLogged = adminUserLogged;
	}

	public int getExternalIdq()
	{
		return externalIdq;
	}

	public void setExternalIdq(int externalIdq)
	{
		this.externalIdq = externalIdq;
	}
	
	public void setLastPageIndexInFlip(int index)
	{
		this.lastPageIndexInFlip = index;
	}
	
	public int getLastPageIndexInFlip()
	{
		return this.lastPageIndexInFlip;
	}
	
	/**
	 * The flag and URL are set together so that getUpdateAppInfo always returns a matching pair in
	 * a new UpdateAppInfo.
	 */
	public void setUpdateAppRequired(boolean updateAppRequired, String updateAppDownloadUrl) 
	{
		this.updateAppRequired = updateAppRequired;
		this.updateAppDownloadUrl = updateAppDownloadUrl;
		Log.println("setUpdateAppRequired " + updateAppRequired + " url " + updateAppDownloadUrl);
	}

	public UpdateAppInfo getUpdateAppInfo() 
	{
		return new UpdateAppInfo(this.updateAppRequired, this.updateAppDownloadUrl);
	}

	

	public double getScreenInches() 
	{
		return this.screenInches;
	}

	public void shutDown()
	{
		Log.println("MDC APPLICATION - shutDown()");
		// Errors while closing the database are ignored so that System.exit still runs.
		try { AppDb.getInstance().close();}catch(Exception E){};
		System.exit(0);
	}

	public String getVersionStr() 
	{
		// An empty string is returned when the package lookup fails.
		String versionName = "";
		try 
		{
			PackageInfo pi = this.getPackageManager().getPackageInfo(AppGlobalConstant.APP_PACKAGE_NAME, 0);
			versionName = pi.versionName;
		} 
		catch (Exception E) 
		{
			Log.printException(this, E);
		}
		return versionName;
	}

	public class UpdateAppInfo
	{
		private boolean updateRequired = false;
		private String downloadUrl = "";

		public UpdateAppInfo(boolean updateRequired, String downloadUrl)
		{
			super();
			this.updateRequired = updateRequired;
			this.downloadUrl = downloadUrl;
		}

		public boolean isUpdateRequired() {
			return updateRequired;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}
	}

	public void registerCloudMessaging() 
	{
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string when no id is stored; register then works
		// asynchronously, and the new id reaches GCMIntentService.onRegistered.
		if (regId.equals("")) 
		{
			//No registration ID yet: register with GCM
			GCMRegistrar.register(this, AppGlobalConstant.GCM_SENDER_ID);
		} 
		else 
		{
			//Already registered with GCM: register on catalog server

			AppSyncProcess aps = AppSyncProcess.getInstance();
			aps.startCmRegister(this);
			// Each call adds another listener; it only records success, so a failed server
			// registration leaves the stored flag unchanged.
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
	}

}
