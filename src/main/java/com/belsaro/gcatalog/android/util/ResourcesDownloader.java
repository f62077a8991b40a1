/*
 * Fetches catalog resources from a remote base URL into a fixed local folder and returns file
 * Uris, either directly or from worker threads that report through a Handler. Every remote fetch
 * goes through getRemoteResource. It normalises the relative path, rejects paths that escape the
 * local root, creates subfolders, decides whether a cached copy can be reused, and otherwise calls
 * downloadFile, which retries and checks the size. The dated batch variant keeps a small SQLite
 * table of each local file's last known remote modification time, so unchanged files are not
 * downloaded again. Local lookups skip the network entirely.
 */
package com.belsaro.gcatalog.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ResourcesDownloader {

	/**
	 * Codes placed in Message.what. OK carries the file Uri in obj. Progress carries the bytes
	 * read so far in arg1 and the reported total in arg2. Multi-download-completed follows all
	 * per-item messages of a batch.
	 */
	public static final int MESSAGE_OK = 1;
	public static final int MESSAGE_ERROR = 2;
	public static final int MESSAGE_DOWNLOAD_PROGRESS = 3;
	public static final int MESSAGE_MULTI_DOWNLOAD_COMPLETED = 4;
	
	/**
	 * Every resource path is resolved under this root. The constructor creates it, and the path
	 * checks reject anything that resolves outside it.
	 */
	private final static String LOCAL_RESOURCES_ROOT_FOLDER_NAME = "/data/data/com.belsaro.gcatalog.android/resources";
	
	/**
	 * Results of getResourceType, chosen by searching the name for known extensions.
	 */
	public final static int TYPE_UNDEFINED = 0;
	public final static int TYPE_IMG = 1;
	public final static int TYPE_VIDEO = 2;
	
	/**
	 * Ends with a slash after construction, so appending a relative path that has no leading slash
	 * gives exactly one separator.
	 */
	private String baseUrl = "";
	private Context context = null;
	
	
	public ResourcesDownloader(Context context, String rootUrl){
		
		this.context = context;
		
		if (!rootUrl.endsWith("/")){
			baseUrl = rootUrl + "/";
		} else {
			baseUrl = rootUrl;
		}

		File downloadFolder = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME);
		// The mkdirs result is not checked, so a folder that already exists is fine.
		downloadFolder.mkdirs();
		
	}
	
	
	
	
	
	
	/**
	 * Download resource into local repository.
	 * 
	 * @param remoteFileUrl
	 * @param localFile
	 * @return
	 */
	private boolean downloadFile(String remoteFileUrl, File localFile, Handler handler) {

		// Each attempt writes localFile from scratch, and a failed attempt deletes its partial
		// file before the next one. The loop stops at the first attempt that both finishes the
		// stream and passes the size check, so the method returns true only in that case.
		final int MAX_NUM_RETRY = 3;
		
		//////////////////////////////////////////////////////////
		// Retry the download up to MAX_NUM_RETRY times
		// return true if download suceeded
		////////////////////////////////////////////////////////// 
		boolean bRet = false;
		for (int idxRetry = 0; idxRetry<MAX_NUM_RETRY; idxRetry++){
			
			InputStream input = null;
	        OutputStream output = null;
	        long dataLenght=-1;
	        
	
	        // DOWNLOAD SECTION //////////////////////////// //////////////////////////// ////////////////////////////
	        try {
	        	URL url = new URL(remoteFileUrl);
	            URLConnection connection = url.openConnection();

	            // Imposto il timeout dopo il quale considero la risorsa inacessibile
	        	connection.setConnectTimeout(3000);
	            connection.setReadTimeout(3000);
	            // This is -1 when the server sends no length. That value becomes the progress
	            // total in arg2 and is accepted by the size check below.
	            dataLenght = connection.getContentLength();
	            
	            input = new BufferedInputStream(connection.getInputStream());
	            output = new FileOutputStream (localFile);
	
	            byte data[] = new byte[1024];
	            int totCount = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	            	totCount += count;
	            	
	            	// One progress message per chunk read, sent before the chunk is written. With
	            	// full 1024-byte reads, a 2500-byte file yields arg1 values of 1024, 2048 and
	            	// 2500.
	            	if (handler != null){
		            	Message message = handler.obtainMessage(ResourcesDownloader.MESSAGE_DOWNLOAD_PROGRESS);
		            	message.arg1 = totCount;
		            	message.arg2 = (int)dataLenght;
		            	handler.sendMessage(message);
	            	}
	            	
	                output.write(data, 0, count);
	            }
	            
	            bRet = true;
	            
	        } catch (Exception e) {
	        	Log.println("Download file " + remoteFileUrl + " error. [" + e.getMessage() + "]");
	        }

	        // Each cleanup call has its own try, so a stream still null from an early failure, or
	        // a failing flush, does not stop the remaining closes. The streams are closed before
	        // the size check reads the file length.
	        try {output.flush();} catch (Exception E){}
	        try {output.close();} catch (Exception E){}
	        try {input.close();} catch (Exception E){}

	        
	        // CHECK SIZE SECTION
	        if (bRet){
	        	// Success is reset here so that only a matching size restores it. An exception
	        	// while reading the length counts as failure.
	        	bRet = false;
	        	try {
	        		long fileLenght = localFile.length(); 
	        		// The attempt counts as successful only when the bytes on disk equal the
	        		// length the connection reported, or when it reported none (-1: a chunked answer).
	        		if ( dataLenght == fileLenght || dataLenght < 0){
						bRet = true;
					} else {
						Log.println("Downloaded file " + remoteFileUrl + " invalid size: [remote: " + dataLenght + " local: " + fileLenght + "]");
					}
	        	} catch (Exception E){
	        		Log.printException(this, E);
	        	}
				
		        
			}
	        
	        
	        // Download completed
	        if (bRet){
	        	
	        	Log.println("Downloaded file : " + remoteFileUrl + " from remote server.");
	        	break;
	        	
	        } else {	
		        // Removing the partial file keeps the exists() check in getRemoteResource from
		        // treating it as a cached copy.
		        boolean deleted = localFile.delete();
		        Log.println( "Local file " + localFile.getAbsolutePath() + " deleted " + deleted);	        	
	        }
	        
		}
        
		return bRet;
	}

	
    @SuppressLint("DefaultLocale")
	private void createLocalFolder(String completeFolderPath) {
        
		// Only the part before the last slash is a folder. For example, "Img/Cat/a.JPG" gives
		// index 7 and creates "img/cat" under the root. A name with no slash, or with only a
		// leading one, needs no folder because the constructor made the root.
		int lastIdxOfSlash = completeFolderPath.lastIndexOf("/");
        if (lastIdxOfSlash>0){
        	
        	File completeLocalFolder = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME + "/" + completeFolderPath.substring(0, lastIdxOfSlash).toLowerCase());
	
        	if (completeLocalFolder.exists()==false){	
        		
        		boolean mkDir =  completeLocalFolder.mkdirs();
        		Log.println("Creating local folder " +  completeLocalFolder.toString() + " : " + mkDir );
        	}
        }
        
	}
	
	/**
	 * Same containment test as in FileManager. Canonical paths resolve ".." and symlinks, and the
	 * trailing separator rejects the root itself and sibling folders sharing its prefix.
	 */
	private static boolean isInsideResourcesFolder(File file) throws IOException {
		String rootPath = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(rootPath + File.separator);
	}
	
	
    
	/**
	 * Uses a case-sensitive substring search, so the extension may appear anywhere in the name.
	 * For example, "photo.jpg" finds ".jpg" at index 5 and returns TYPE_IMG, while "PHOTO.JPG"
	 * returns TYPE_UNDEFINED.
	 */
	public static int getResourceType( String resourceName ){
		
		int iType = TYPE_UNDEFINED;
		
		String mediaName = resourceName;
		
		Log.println( "MEDIA TYPE NAME : " + mediaName );

		if ( (mediaName.indexOf(".jpg") > 0 ) ||
			 (mediaName.indexOf(".jpeg") > 0 ) ||
			 (mediaName.indexOf(".png") > 0 ) ||    
			 (mediaName.indexOf(".gif") > 0 ) ||    
			 (mediaName.indexOf(".bmp") > 0 )      
			){
			iType = TYPE_IMG;
			
		} else
		if ( (mediaName.indexOf(".mp4") >= 0 )){			
			iType = TYPE_VIDEO;
		} 
		
		return  iType;
	}
	
	

	
	
	public static int getResourceType( Uri media ){
		
		// The encoded path keeps percent-escapes. If reading it throws, the blank fallback matches
		// no extension and yields TYPE_UNDEFINED.
		String mediaName = "";
		try {
			mediaName = media.getEncodedPath();
		} catch (Exception E) {
			mediaName = "";
		}
		
		return getResourceType(mediaName);
	}
	
	
	
	private Uri getRemoteResource(String relativeResourcePath, Date remoteResourceUpdatedDateTime, ResourceDb rdb, boolean forceDownload, Handler handler){
		
		// Returns a file Uri, or null when the path escapes the root, or when no usable cached
		// copy exists and the download fails.
		Uri retUri = null;
		
		// Backslashes become slashes and one leading slash is dropped, so "\img\A.png" becomes
		// "img/A.png". The URL keeps that case, while the local file is lowercased to "img/a.png".
		String s = StringUtil.replace(relativeResourcePath, "\\", "/");
		if (s.startsWith("/")){
			if (s.length()>1){
				s = s.substring(1);
			} else { 
				s = "";
			}
		}
		
		String resourceUrl = baseUrl +  s;
		File localFile = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME + "/" + s.toLowerCase());
		
		try {
			// A rejected or unresolvable path returns null before any folder is created or any
			// request is made.
			if (!isInsideResourcesFolder(localFile)){
				Log.println( "Invalid resource path " + relativeResourcePath );
				return null;
			}
		} catch (Exception ex){
			Log.println( "Unable to resolve resource path " + relativeResourcePath + "[" + ex.getMessage() + "]");
			return null;
		}
		
		// Creo eventuali sotto-directory
		createLocalFolder(s);
		
		// With forceDownload the cache is ignored. Otherwise an existing file is reused as is when
		// the date or the database is missing; when both are given, it is reused only if the
		// stored time equals the remote time in milliseconds. A file with no recorded time reads
		// as 0, so it is downloaded again.
		if (forceDownload == false){
			try {
				
				if (localFile.exists()){
					
					if (remoteResourceUpdatedDateTime == null || rdb == null){ // Verifica modifica non richiesta
						
						retUri = Uri.fromFile( localFile );
					
					} else {
						
						long rdbModified = rdb.getResourceModified( localFile );
						if (remoteResourceUpdatedDateTime.getTime() == rdbModified){ // Verifica modifiche OK
						
							// Mi salto successive modifiche
							retUri = Uri.fromFile( localFile );
						}
						
					}
				}
				
				
			} catch (Exception E) {
				Log.printException(this, E);
			}
			
		}
		
		try {
			
			if (retUri == null){
					
				// The database row is written only after a successful download, so a failed fetch
				// keeps the earlier record, and downloadFile has already deleted the partial file.
				boolean downloaded = downloadFile( resourceUrl, localFile, handler );
				if (downloaded){
					if (rdb != null && remoteResourceUpdatedDateTime != null){
						rdb.setResource(localFile, remoteResourceUpdatedDateTime.getTime());
					}
					retUri = Uri.fromFile( localFile );
				}
			}
			
		} catch (Exception ex){
			Log.println( "Unable to retrive remote resource " + resourceUrl + "[" + ex.getMessage() + "]");
		}
		
		return retUri;
	}
	
	
	public static Uri getLocalResourceUri(String relativeResourcePath){
		
		// Uses the same path normalisation as getRemoteResource but creates no folders and makes
		// no request. It returns a Uri only when the lowercased file already exists inside the
		// root, otherwise null.
		Uri retUri = null;
		
		
		String s = StringUtil.replace(relativeResourcePath, "\\", "/");
		if (s.startsWith("/")){
			if (s.length()>1){
				s = s.substring(1);
			} else { 
				s = "";
			}
		}
		
		File localFile = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME + "/" + s.toLowerCase(Locale.getDefault()));
	
		try{
			
			if (localFile.exists() && isInsideResourcesFolder(localFile)){
				retUri = Uri.fromFile( localFile );
			}
			
		} catch (Exception ex){
			Log.println( "Unable to retrive local resource " + localFile + "[" + ex.getMessage() + "]");
		}
		
		return retUri;
	}
	
	
	public void getRemoteMediaOnThread(final String relativeResourcePath, final boolean forceDownload, final Handler handler){

		
  	  // One new thread per call, with no date or database, so an existing local file is reused
  	  // unless forceDownload is set. The handler gets progress messages, then one OK with the Uri
  	  // in obj, or one ERROR.
  	  final Thread thread = new Thread() {
  		  
  		  @Override
		  public void run() {
  			
  			  Uri media = getRemoteResource( relativeResourcePath, null, null, forceDownload, handler );
  			  
  			  if (handler!=null){
  				  
  				  Message message;
  				  if (media != null){
	  					message = handler.obtainMessage(ResourcesDownloader.MESSAGE_OK, media);
	  					Log.println("Retrived : " + relativeResourcePath);
	  				  
  				  } else {
						message = handler.obtainMessage(ResourcesDownloader.MESSAGE_ERROR);
						Log.println("Error : " + relativeResourcePath);
  				  }
  				  handler.sendMessage(message);
  			  }
  		  }
  	  };
  	  thread.start();
	}	
	

	
	public void getRemoteMediaOnThread(final Vector<String> vOfRelativeResourcePath, final boolean forceDownload, final Handler handler){

		
	  	  final Thread thread = new Thread() {
	  		  
	  		  @Override
			  public void run() {

				  // Paths are fetched one after another on this single thread, each followed by
				  // its OK or ERROR message. Results therefore arrive in input order, before the
				  // final completion message.
				  for (String relativeResourcePath : vOfRelativeResourcePath){
				
		  			  
		  			  Uri media = getRemoteResource( relativeResourcePath, null, null, forceDownload, handler );
		  			  if (handler!=null){
			  			  Message message;
			  			  if (media != null){
								
			  				  message = handler.obtainMessage(ResourcesDownloader.MESSAGE_OK, media);
		  					  Log.println("Retrived : " + relativeResourcePath);
		  					  
			  			  } else {
			  				  message = handler.obtainMessage(ResourcesDownloader.MESSAGE_ERROR);
			  				  Log.println("Error : " + relativeResourcePath);
			  			  }
			  			  handler.sendMessage(message);
		  			  }
				  }
	  			  
	  			  if (handler!=null){
		  			  Message message = handler.obtainMessage(ResourcesDownloader.MESSAGE_MULTI_DOWNLOAD_COMPLETED);
		  			  handler.sendMessage(message);
	  			  }
	  			  	  			  
	  		  }
	  	  };
	  	  thread.start();
		}	
	
	
	
	
	public void getRemoteMediaOnThread(final Vector<String> vOfRelativeResourcePath, final Vector<Date> vOfRemoteResourceUpdatedDateTime, final Handler handler){

		
	  	  // Each path is paired with the date at the same index, so the date vector needs at least
	  	  // as many entries as the path vector. A null date skips the freshness check for that
	  	  // item, and a download is never forced.
	  	  final Thread thread = new Thread() {
	  		  
	  		  @Override
			  public void run() {

	  			  // One database helper serves the whole batch on this worker thread and is closed
	  			  // after the completion message.
	  			  final ResourceDb rdb = new ResourceDb(context);	
				  
				  int s = vOfRelativeResourcePath.size();
				  for (int i=0;i<s;i++){
					  
					  String relativeResourcePath = vOfRelativeResourcePath.get(i); 
					  Date remoteResourceUpdatedDateTime = vOfRemoteResourceUpdatedDateTime.get(i);
					  
					  Uri media = getRemoteResource( relativeResourcePath, remoteResourceUpdatedDateTime, rdb, false, handler );
		  			  if (handler!=null){
			  			  Message message;
			  			  if (media != null){
								
			  				  message = handler.obtainMessage(ResourcesDownloader.MESSAGE_OK, media);
		  					  Log.println("Retrived : " + relativeResourcePath);
		  					  
			  			  } else {
			  				  message = handler.obtainMessage(ResourcesDownloader.MESSAGE_ERROR);
			  				  Log.println("Error : " + relativeResourcePath);
			  			  }
			  			  handler.sendMessage(message);
		  			  }
				  }
				  
	  			  
	  			  if (handler!=null){
		  			  Message message = handler.obtainMessage(ResourcesDownloader.MESSAGE_MULTI_DOWNLOAD_COMPLETED);
		  			  handler.sendMessage(message);
	  			  }
	  			  
	  			  rdb.close();
	  		  }
	  	  };
	  	  thread.start();
		}	
	
	
	public Uri getLocalMedia(final String relativeResourcePath){

		Uri media = getLocalResourceUri( relativeResourcePath );
		return media;
		
	}	
	
	public void getLocalMediaOnThread(final String relativeResourcePath, final int startDelayMs, final Handler handler){

		
	  	  final Thread thread = new Thread() {
	  		  
	  		  @Override
			  public void run() {
  			
	  			  // An interrupt only ends the delay early; the lookup still runs afterwards.
	  			  if (startDelayMs>0){
		  			  try {
						  Thread.sleep(startDelayMs);
					  } catch (InterruptedException e) {
						e.printStackTrace();
					  }
	  			  }
	  			  
	  			  Uri media = getLocalResourceUri( relativeResourcePath );
	  			  if (handler!=null){
	  				  
	  				  Message message;
	  				  if (media != null){
		  					message = handler.obtainMessage(ResourcesDownloader.MESSAGE_OK, media);
		  					Log.println("getLocalMediaOnThread : " + relativeResourcePath);
		  				  
	  				  } else {
							message = handler.obtainMessage(ResourcesDownloader.MESSAGE_ERROR);
							Log.println("getLocalMediaOnThread Error : " + relativeResourcePath);
	  				  }
	  				  handler.sendMessage(message);
	  			  }
	  		  }
	  	  };
	  	  thread.start();
		}	
	
	
	
	
	/**
	 * Stores, for each local file's absolute path, the remote modification time in milliseconds of
	 * its last successful download, in a single table.
	 */
	private class ResourceDb extends SQLiteOpenHelper { 

		   
	    private SQLiteDatabase sqLiteDb = null;
	    private static final String DATABASE_NAME    = "rescache.db"   ;
	    private static final int    DATABASE_VERSION = 1               ;
		
	    private static final String FILELIST_TABLENAME = "filelistcache";
	    private static final String FILELIST_CREATE    = "CREATE TABLE filelistcache(resourcename VARCHAR(1000),modified LONG DEFAULT 0,PRIMARY KEY(resourcename))";
	    private static final String FILELIST_COLUMNS   = "resourcename,modified";
	    
	    
	    public ResourceDb( Context context) {
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
			try {
				// If opening fails the field stays null. Later calls then fail inside their own
				// catch blocks, so setResource records nothing and getResourceModified returns 0.
				sqLiteDb = openDataBase();
			} catch (Exception E){
				Log.printException(this, E);
			}
		}

	    public SQLiteDatabase openDataBase() throws SQLException {
	    	SQLiteDatabase sqLiteDb = getWritableDatabase();
	        return sqLiteDb;
	        
	    }
	    

		// Inizializza il database al suo interno vi sarà solo una tabella nella quale salvare i due campi. Se necessario è possibile estendere i campi.  
	    @Override	  
		public void onCreate( SQLiteDatabase db ) {
		    
			// SQLiteOpenHelper calls this only when the database file is first created.
			db.execSQL( FILELIST_CREATE );
		}

		// Gestisce i cambiamenti di versione del database
	    // il metodo viene invocato con il nuovo DATABASE_VERSION
	    @Override
	    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
	        
	    }
	    
	    
	    
	    
	    @Override
	    public void close(){
	    	
	    	
	    	try {
	    		sqLiteDb.close();
	    	} catch (Exception E){
	    		Log.printException(this, E);
	    	}

	    	

	    }
	    
	    
		
		
		private void setResource(File resource, long modified){
			
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.setLength( 0 );
			// resourcename is the primary key, so INSERT OR REPLACE keeps one row per file and
			// overwrites its time on each download.
			sbSQL.append( "INSERT OR REPLACE INTO " ).append( ResourceDb.FILELIST_TABLENAME );
			sbSQL.append( " ( " ).append(  ResourceDb.FILELIST_COLUMNS ).append( " ) " );
			sbSQL.append( " VALUES ( ?,? ) ");
			
			DAOStatement stmt = DAOStatement.prepareStatement( sbSQL.toString() );
			
			try {
				
				stmt.setString(1, resource.getAbsolutePath());
				stmt.setLong(2, modified);
				
				sqLiteDb.execSQL( stmt.getQuery(), stmt.getParams() );
				
				
			} catch (Exception E) {
				Log.printException(this, E);
			}

		}
		
		
		
		private long getResourceModified(File resource){
			
			// Stays 0 when no row matches, which getRemoteResource treats as out of date.
			long modified = 0;
			
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.setLength( 0 );
			
			sbSQL.append( "SELECT " ).append(  ResourceDb.FILELIST_COLUMNS  );
			sbSQL.append( " FROM  " ).append(  ResourceDb.FILELIST_TABLENAME );
			sbSQL.append( " WHERE resourcename= ? " );       
			
			DAOStatement stmt = DAOStatement.prepareStatement( sbSQL.toString() );
		    
			try {
				
				stmt.setString(1, resource.getAbsolutePath());
				
				
			    Cursor cr = sqLiteDb.rawQuery( stmt.getQuery() , stmt.getParams() ); 
			    DAOResultset rs = new DAOResultset( cr );
				
			    // se ho un dato valido lo leggo
			    while (rs.next()){
			    	// The primary key allows at most one row per path, so this loop reads one
			    	// value at most.
			    	modified       = rs.getLong( "modified" );
			    }
			    rs.close();
			    
			} catch (Exception E){
				Log.printException(this, E);
			}

			return modified;
		}
		
		
		
		
	}	
	
	
}
