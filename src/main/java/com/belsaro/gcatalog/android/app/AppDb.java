/*
 * Opens the app's single SQLite database through SQLiteOpenHelper and hands out the shared
 * SQLiteDatabase, plus a DAOFactory and the wishlist built on it. onCreate builds the schema once,
 * when the file doesn't exist yet. With version 1 and an empty onUpgrade, a schema change needs
 * both a version bump and upgrade code. getInstance closes and rebuilds the helper whenever
 * App.getInstance() returns a different object from the one it was made with.
 */
package com.belsaro.gcatalog.android.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsaro.gcatalog.android.dao.DAOFactory;

/**
 * The app's database: one SQLite file with a table for each DAO (named as the server names them)
 * and the wishlist. The singleton follows the current App instance.
 */
public class AppDb extends SQLiteOpenHelper
{
	/**
	 * File name in the app's database directory; a different name starts from an empty database.
	 */
	private static final String DATABASE_NAME    = "gcatalog.db";
	/**
	 * onUpgrade runs only when this number grows beyond the one stored in the file.
	 */
	private static final int    DATABASE_VERSION = 1;

	// Dates are text yyyy-MM-dd HH:mm:ss, flags 0/1; attachments are polymorphic (attachable_type 'Hotspot' or 'Catalog')
	private static final String[] SCHEMA = {
		"CREATE TABLE companies(id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE contexts(id INTEGER PRIMARY KEY, company_id INTEGER, name TEXT)",
		"CREATE TABLE catalogs(id INTEGER PRIMARY KEY, context_id INTEGER, name TEXT, description TEXT, active INTEGER DEFAULT 1, cover_updated_at TEXT)",
		"CREATE TABLE catalog_translations(id INTEGER PRIMARY KEY, catalog_id INTEGER, locale TEXT, name TEXT, description TEXT)",
		"CREATE TABLE pages(id INTEGER PRIMARY KEY, catalog_id INTEGER, number INTEGER, image_file_name TEXT, updated_at TEXT)",
		"CREATE TABLE hotspots(id INTEGER PRIMARY KEY, page_id INTEGER, type INTEGER, shape_type INTEGER, x INTEGER, y INTEGER, width INTEGER, height INTEGER,"
			+ " jump_to_home INTEGER, jump_to_page INTEGER, jump_to_chapter INTEGER, jump_to_id INTEGER)",
		"CREATE TABLE hotspot_translations(id INTEGER PRIMARY KEY, hotspot_id INTEGER, locale TEXT, title TEXT)",
		"CREATE TABLE hotspots_products(hotspot_id INTEGER, product_id INTEGER)",
		"CREATE TABLE attachments(id INTEGER PRIMARY KEY, attachable_type TEXT, attachable_id INTEGER, typ TEXT, title TEXT, file_file_name TEXT, updated_at TEXT,"
			+ " transiction_base_page INTEGER, audio_loop INTEGER)",
		"CREATE TABLE products(id INTEGER PRIMARY KEY, context_id INTEGER, code TEXT, name TEXT, description TEXT, description_short TEXT, price REAL, updated_at TEXT)",
		"CREATE TABLE product_translations(id INTEGER PRIMARY KEY, product_id INTEGER, locale TEXT, name TEXT, description TEXT, description_short TEXT)",
		"CREATE TABLE categories(id INTEGER PRIMARY KEY, context_id INTEGER, parent_id INTEGER, name TEXT)",
		"CREATE TABLE category_translations(id INTEGER PRIMARY KEY, category_id INTEGER, locale TEXT, name TEXT)",
		"CREATE TABLE categories_products(category_id INTEGER, product_id INTEGER)",
		"CREATE TABLE images(id INTEGER PRIMARY KEY, imageable_type TEXT, imageable_id INTEGER, file_file_name TEXT, updated_at TEXT)",
		"CREATE TABLE resources(id INTEGER PRIMARY KEY, name TEXT, file_file_name TEXT, updated_at TEXT)",
		"CREATE TABLE distribution_profiles(id INTEGER PRIMARY KEY, name TEXT, params TEXT)",
		"CREATE TABLE catalogs_distribution_profiles(catalog_id INTEGER, distribution_profile_id INTEGER)",
		"CREATE TABLE distribution_profiles_syncusers(distribution_profile_id INTEGER, username TEXT)",
		"CREATE TABLE cat_tag_groups(id INTEGER PRIMARY KEY, catalog_id INTEGER, tags TEXT)",
		"CREATE TABLE tag_groups(id INTEGER PRIMARY KEY, description TEXT)",
		"CREATE TABLE tags(id INTEGER PRIMARY KEY, tag_group_id INTEGER, name TEXT, description TEXT)",
		"CREATE TABLE wishlist(product_id INTEGER PRIMARY KEY, qta INTEGER)"
	};

	/**
	 * Shared instance, replaced by getInstance when the App object changes.
	 */
	private static AppDb me = null;

	private final Context ctx;
	private final SQLiteDatabase sqliteDb;
	private final DAOFactory daoFactory;
	/**
	 * Package-private, so other classes in this package reach the wishlist directly.
	 */
	final AppWishlist wishlist;

	public static synchronized AppDb getInstance()
	{
		// The comparison is by identity: a new App object means the old helper holds a stale
		// context, so that helper is closed before the new one opens.
		if (me == null || me.ctx != App.getInstance())
		{
			if (me != null) me.close();
			me = new AppDb(App.getInstance());
		}
		return me;
	}

	private AppDb(Context ctx)
	{
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.ctx = ctx;
		// getWritableDatabase creates the file and runs onCreate on first use. Because it runs in
		// the constructor, DAOFactory and AppWishlist always receive an open database that has its
		// tables.
		sqliteDb = getWritableDatabase();
		daoFactory = new DAOFactory(sqliteDb);
		wishlist = new AppWishlist(sqliteDb);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper runs this inside a transaction, so if one statement fails no table is
		// kept. None of the tables declares foreign keys, so the array order doesn't matter.
		for (String sql : SCHEMA) db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public DAOFactory getDAOFactory() { return daoFactory; }

	/**
	 * The same connection the DAOs use, so closing it affects them too.
	 */
	public SQLiteDatabase getSqliteDb() { return sqliteDb; }
}
