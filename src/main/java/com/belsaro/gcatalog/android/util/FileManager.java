/*
 * Deletes the named files from the app's local resources folder. Each name is resolved against
 * that root, and any name whose canonical path falls outside the root is logged and skipped.
 */
package com.belsaro.gcatalog.android.util;

import com.belsaro.android.lib.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FileManager {
	
	
	private final static String LOCAL_RESOURCES_ROOT_FOLDER_NAME = "/data/data/com.belsaro.gcatalog.android/resources";

	
	
	public static void removeResource ( Vector<String> vOfFiles){

		// One exception, such as failing to resolve a path, stops the rest of the batch. A false
		// result from delete() is not checked.
		try {
			
			for ( String fileName : vOfFiles){
				
				Log.println("S: " + fileName);
				File currentFile = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME +  "/" + fileName );
				if (!isInsideResourcesFolder(currentFile)){
					Log.println("Invalid resource path " + fileName);
					continue;
				}
				currentFile.delete();
			}
			
						
		} catch( Exception ex){
			Log.println( "Unable to remove resource [" + ex.getMessage() + "]");
		}
		
	}
	
	private static boolean isInsideResourcesFolder(File file) throws IOException {
		String rootPath = new File(LOCAL_RESOURCES_ROOT_FOLDER_NAME).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Canonical paths resolve ".." segments and symlinks. The added separator also rejects the
		// root itself and sibling folders whose names merely start with it.
		return filePath.startsWith(rootPath + File.separator);
	}
	
	
	
}
