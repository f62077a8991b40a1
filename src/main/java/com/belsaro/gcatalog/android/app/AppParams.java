/*
 * Reads and writes the app's settings as strings in one private SharedPreferences file. Numbers
 * and flags are stored as text and parsed on every read, with a default when they are missing or
 * unparsable. Distribution profile values sit under keys built from the profile id and the key
 * name. Every read goes to SharedPreferences, so nothing is cached here, and getInstance makes a
 * new wrapper when App.getInstance() changes.
 */
package com.belsaro.gcatalog.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences: server and sync values, cloud messaging,
 * notifications and the distribution profile values, stored under "<profileId>|<key>". The
 * singleton follows the current App instance.
 */
public class AppParams
{
	private static final String PREFS_NAME = "appparams";

	private static AppParams me = null;

	private final Context ctx;
	private final SharedPreferences sp;

	public static synchronized AppParams getInstance()
	{
		if (me == null || me.ctx != App.getInstance()) me = new AppParams(App.getInstance());
		return me;
	}

	private AppParams(Context ctx)
	{
		this.ctx = ctx;
		sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setDefaultValuesIfAreBlanck()
	{
		// getServerUrl already falls back to DEF_BASE_URL, so this only fires when an empty string
		// was stored.
		if (getServerUrl().length() == 0) setServerUrl(AppGlobalConstant.DEF_BASE_URL);
	}

	/**
	 * Every getter reads SharedPreferences, so there is no copy to refresh.
	 */
	public void reload()
	{
	}

	public void setValue(String key, String value)
	{
		// apply writes to disk asynchronously, but the next get sees the new value at once.
		sp.edit().putString(key, value).apply();
	}

	private String getValue(String key, String def)
	{
		return sp.getString(key, def);
	}

	public String getServerUrl() { return getValue("serverurl", AppGlobalConstant.DEF_BASE_URL); }
	public void setServerUrl(String url) { setValue("serverurl", url); }
	public String getServerUser() { return getValue("serveruser", ""); }
	public void setServerUser(String user) { setValue("serveruser", user); }
	public String getServerPassword() { return getValue("serverpassword", ""); }
	public void setServerPassword(String pwd) { setValue("serverpassword", pwd); }

	/**
	 * No separator is added, so the stored URL and SYNC_SERVER_DATA_URI must join exactly as they
	 * are.
	 */
	public String getServerDataUrl() { return getServerUrl() + AppGlobalConstant.SYNC_SERVER_DATA_URI; }
	public String getServerResourcesUrl() { return getServerUrl() + AppGlobalConstant.SYNC_SERVER_RESOURCES_URI; }

	public String getSyncUuid() { return getValue("syncuuid", ""); }
	public void setSyncUuid(String uuid) { setValue("syncuuid", uuid); }
	public void setSyncLastConnect(int ok) { setValue("synclastconnect", String.valueOf(ok)); }

	public String getCmRegisterId() { return getValue("cmregisterid", ""); }
	public void setCmRegisterId(String id) { setValue("cmregisterid", id); }
	public void setCmRegisteredToCatalogServer(int registered) { setValue("cmregistered", String.valueOf(registered)); }

	/**
	 * Missing or non-numeric text gives 0.
	 */
	public int getLastCompanyId() { return toInt(getValue("lastcompanyid", ""), 0); }
	public void setLastCompanyId(int id) { setValue("lastcompanyid", String.valueOf(id)); }

	/**
	 * A missing value means off, since isOn needs "1" or "true".
	 */
	public boolean isGeneralNotify() { return isOn(getValue("generalnotify", "")); }
	public void setGeneralNotify(boolean notify) { setValue("generalnotify", notify ? "1" : "0"); }

	// The notified catalogue ids as |id1|id2|
	public boolean isNotifiedCatalog(int catalogId) { return getValue("notifiedcatalogs", "|").contains("|" + catalogId + "|"); }

	public void addNotifiedCatalog(int catalogId)
	{
		// Appends the id and a closing bar: starting from "|", adding 5 and then 12 gives
		// "|5|12|". The bars on both sides stop 1 from matching 12.
		if (!isNotifiedCatalog(catalogId)) setValue("notifiedcatalogs", getValue("notifiedcatalogs", "|") + catalogId + "|");
	}

	public void removeNotifiedCatalog(int catalogId)
	{
		// Replacing "|5|" with "|" turns "|5|12|" into "|12|"; an id that isn't listed leaves the
		// text unchanged.
		setValue("notifiedcatalogs", getValue("notifiedcatalogs", "|").replace("|" + catalogId + "|", "|"));
	}

	public boolean isProfileEnableWishlist(int profileId) { return isOn(getProfileValue(profileId, "enablewishlist")); }
	public boolean isProfileEnableViewOrdini(int profileId) { return isOn(getProfileValue(profileId, "enableviewordini")); }
	public boolean isProfileEnableSocialShare(int profileId) { return isOn(getProfileValue(profileId, "enablesocialshare")); }
	public boolean isProfileEnableEmailShare(int profileId) { return isOn(getProfileValue(profileId, "enableemailshare")); }
	public boolean isProfileEnableViewCode(int profileId) { return isOn(getProfileValue(profileId, "enableviewcode")); }
	public boolean isProfileEnableViewPrices(int profileId) { return isOn(getProfileValue(profileId, "enableviewprices")); }
	public String getProfilePriceSpecs(int profileId) { return getProfileValue(profileId, "pricespecs"); }
	public String getProfileProductListSortField(int profileId) { return getProfileValue(profileId, "productlistsortfield"); }
	/**
	 * A missing or non-numeric value falls back to DEF_WISHLIST_MAX_VALUE.
	 */
	public int getProfileMaxWishlistValue(int profileId) { return toInt(getProfileValue(profileId, "maxwishlistvalue"), AppGlobalConstant.DEF_WISHLIST_MAX_VALUE); }
	public String getProfileWishlistEmailAddress(int profileId) { return getProfileValue(profileId, "wishlistemailaddress"); }
	public String getProfileWishlistEmailSubject(int profileId) { return getProfileValue(profileId, "wishlistemailsubject"); }

	// A profile value as FrmCatalogsCovers.setAppPrams stores it; lines may end with \r
	private String getProfileValue(int profileId, String key)
	{
		// A missing key gives "", so every profile flag reads as off and every profile string as
		// empty.
		return getValue(profileId + "|" + key, "").trim();
	}

	private static boolean isOn(String value)
	{
		// "1", or "true" in any case, means on; anything else, including "yes" and "", means off.
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	private static int toInt(String value, int def)
	{
		try {
			// parseInt doesn't trim, so text such as " 5" falls back to def.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
