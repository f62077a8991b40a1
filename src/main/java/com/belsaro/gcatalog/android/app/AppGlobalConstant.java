/*
 * Constants shared across the app: package name, server address parts, local and cache folder
 * paths, resource file names, catalog type codes, bitmap size limits, network timeouts, the GCM
 * sender id and the keys of the GCM broadcast. The class has only a private constructor, so it is
 * never instantiated.
 */
package com.belsaro.gcatalog.android.app;

import android.os.Environment;

public class AppGlobalConstant
{	
	private AppGlobalConstant ( ) {}

	public static final String APP_PACKAGE_NAME =  "com.belsaro.gcatalog.android";	
	
	//Default server
	public static final String DEF_BASE_URL = "http://catalogmaster.example";
	/**
	 * This path starts with a slash, so it is meant to be joined to a base URL with no trailing
	 * slash, such as DEF_BASE_URL.
	 */
	public static final String SYNC_SERVER_WISHLIST_URI = "/public/wishlistnew/";
	
	/**
	 * The value starts with a port, so it forms a valid address only when appended directly to a
	 * host name, giving host:8080/syncserver.
	 */
	public static final String SYNC_SERVER_DATA_URI = ":8080/syncserver";
	public static final String SYNC_SERVER_RESOURCES_URI = "/files";

	public static final String LOG_TAG = "GCATALOG";

	/**
	 * The folder sits in the app's private data directory under the package name; App.onCreate
	 * creates it if it is missing.
	 */
	public static final String LOCAL_RESOURCE_ROOT_FOLDER = "/data/data/" + APP_PACKAGE_NAME +"/resources";
	/**
	 * The external Downloads directory is resolved once, when the class is loaded, so a later
	 * change of storage state does not change this path.
	 */
	public static final String LOCAL_CACHE_ROOT_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/gcatalogcache"; //On external SD

	
	public static final String ATTACHMENTS_FOLDER = "attachments";
	public static final String COMPANY_FOLDER = "companies";
	/**
	 * AppCatalog builds a catalog's folder as root + "/" + this name + "/" + catalog id.
	 */
	public static final String CATALOG_FOLDER = "catalogs";
	public static final String PRODUCT_FOLDER ="contexts";

	public static final String CATALOG_COVER_FILE_NAME = "cover_default.jpg";

	public static final String INTRO_ASSETS_FOLDER = "";
	
	public static final String COMPANY_LOGO_FILE_NAME = "logo.png";

	public static final String CATALOG_PAGE_FILE_NAME_PREFIX = "page_";
	public static final String CATALOG_PAGE_FILE_NAME_SUFFIX = "_default.jpg";
	/**
	 * Thumbnails use the same prefix as full pages, so only the suffix tells the two file kinds
	 * apart.
	 */
	public static final String CATALOG_PAGE_THUMB_FILE_NAME_PREFIX = "page_";
	public static final String CATALOG_PAGE_THUMB_FILE_NAME_SUFFIX = "_thumb.jpg";
	public static final String ATTACHMENTS_IMAGE_TRANSICTION_FILE_NAME_SUFFIX = "default_processed";
	public static final String ATTACHMENT_FILENAME = "attachment.pdf";
	
	public static final String PRODUCT_FILE_NAME_PREFIX = "product_";
	public static final String PRODUCT_FILE_NAME_SUFFIX = "_original.jpg";

	/**
	 * Previews share the "product_" prefix with original images and differ only in their suffix.
	 */
	public static final String PRODUCT_PREVIEW_FILE_NAME_PREFIX = "product_";
	public static final String PRODUCT_PREVIEW_FILE_NAME_SUFFIX = "_preview.jpg";

	public static final String KEY_CATALOG_TYPE = "type";

	/**
	 * Catalog type codes 0 to 2 are plain ints, so a code outside this range matches none of them.
	 */
	public static final int CATALOG_TYPE_STANDARD = 0;
	public static final int CATALOG_TYPE_CATALOGS = 1;
	public static final int CATALOG_TYPE_VIDEO = 2;
	
	public static final int MAX_BITMAP_WIDTH = 2048;
	public static final int MAX_BITMAP_HEIGHT = 2048;

	public static final boolean SHOW_COMPANY_TITLE_IN_ACTIVITY = true;  
	
	public static final int DEF_WISHLIST_MAX_VALUE = 50;
	
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//TimeOUT

	public static final int DEF_SERVER_CONNECTION_TIMEOUT_MS = 30000;  //30 sec
	/**
	 * The connection and read limits are separate values, so a connection can spend up to 30
	 * seconds connecting and up to another 30 seconds on a read.
	 */
	public static final int DEF_SERVER_READ_TIMEOUT_MS = 30000;  //30 sec

	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//CLOUD MESSAGING
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//Notification
	
	public static final String KEY_REFRESH_DATA = "refreshData";
	
	/**
	 * GCMIntentService broadcasts on this action with a boolean extra under KEY_REFRESH_DATA, so a
	 * receiver must register for "GCM" to get it.
	 */
	public static final String INTENT_FILTER_GCM = "GCM";
	
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//Video
	
	public static final String TAG_GLOBAL_VIDEO = "GLOBAL_VIDEO";

	
}
