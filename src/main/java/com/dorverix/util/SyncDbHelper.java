/*
 * Opens a single, lazily built SQLite database named SyncHelper.db at schema version 3, tied to
 * the application object. It creates tables for private-box contacts, blocked messages, a
 * blacklist, blocked keywords and favourites.
 */
package com.dorverix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorverix.MmsApp;

public final class SyncDbHelper extends SQLiteOpenHelper {
	public static Object lock = new Object();
	private static SyncDbHelper instance = null;

	private SyncDbHelper(final Context context) {
		super(context, "SyncHelper.db", null, 3);
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// All statements share one try, so an exception logs its message and skips every table
		// after the failing one.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "PrivateBoxContact" + "(phone TEXT,name TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "blocker_meaasge" + "(_id" + "" + " INTEGER PRIMARY KEY,"
					+ "thread_id" + " INTEGER," + "address" + " TEXT," + "person" + " INTEGER," + "date" + " INTEGER,"
					+ "protocol" + " INTEGER," + "read" + " INTEGER DEFAULT 0," + "status" + " INTEGER DEFAULT -1,"
					+ "type" + " INTEGER," + "reply_path_present" + " INTEGER," + "subject" + " TEXT," + "body" + " TEXT,"
					+ "service_center" + " TEXT," + "locked" + " INTEGER DEFAULT 0," + "error_code" + " INTEGER DEFAULT 0,"
					+ "seen" + " INTEGER DEFAULT 0," + "sim_id" + " INTEGER DEFAULT 0," + "mode" + " TEXT"
					+ ");");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "blocker_blacklist" + "(phone TEXT,name TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "blocker_keyword_list" + "(keyword TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "favourite" + "(_id" + " INTEGER PRIMARY KEY,"
					+ "name" + " TEXT," + "address" + " TEXT," + "date" + " INTEGER," + "body" + " TEXT,"
					+ "is_me" + " INTEGER" + ");");
		} catch (Exception ex) {
			Log.e("SyncHelper.db", ex.getMessage());
		}
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Every statement is CREATE TABLE IF NOT EXISTS, so an upgrade keeps existing tables and
		// rows and only adds tables that are absent; columns added to an existing table's
		// definition are not applied.
		onCreate(db);
	}

	public static SyncDbHelper getInstance() {
		if (instance == null)
			instance = new SyncDbHelper(MmsApp.getInstance());
		return instance;
	}
}
