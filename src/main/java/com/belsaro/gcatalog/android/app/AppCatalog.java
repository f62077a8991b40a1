/*
 * Static helpers that check whether a catalog has content in its local folder, which is resource
 * root + "/catalogs/" + catalog id + "/". Both methods run the same test: true only when that path
 * is a directory listing more than one entry.
 */
package com.belsaro.gcatalog.android.app;

import com.belsaro.gcatalog.android.model.Catalogs;

import java.io.File;

public class AppCatalog 
{
	private AppCatalog() {}
	
	public static boolean isLocalResourcesFound(Catalogs cat) 
	{
		boolean bRet = false;
		String localCatalogFolderName = AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER + "/" + AppGlobalConstant.CATALOG_FOLDER + "/" + cat.getId() + "/";
		File localCatalogFolder = new File(localCatalogFolderName);
		if (localCatalogFolder.isDirectory())
		{
			String[] files = localCatalogFolder.list();
			if (files != null ) 
			{
				// An empty folder or a folder with one entry counts as not found, and a null
				// listing, which File.list returns on an I/O error, also leaves the result false.
				if (files.length > 1) bRet = true;
				else bRet = false;
			}
		}
		return bRet;
	}
	
	public static boolean isNotification(Catalogs cat) 
	{
		boolean bRet = false;
		String localCatalogFolderName = AppGlobalConstant.LOCAL_RESOURCE_ROOT_FOLDER + "/" + AppGlobalConstant.CATALOG_FOLDER + "/" + cat.getId() + "/";
		File localCatalogFolder = new File(localCatalogFolderName);
		if (localCatalogFolder.isDirectory())
		{
			String[] files = localCatalogFolder.list();
			if (files != null ) 
			{
				// The rule is the same as in isLocalResourcesFound: the folder must exist and list
				// at least two entries.
				if (files.length > 1) bRet = true;
				else bRet = false;
			}
		}
		return bRet;
	}
}
