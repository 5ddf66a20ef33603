/*
 * Opens the version-1 "font.db" database and creates UserFontsTable in it when the table is
 * missing.
 */
package com.dorverix.font;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FontDatabaseHelper extends SQLiteOpenHelper {
	public FontDatabaseHelper(Context context) {
		super(context, "font.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(
					"CREATE TABLE IF NOT EXISTS UserFontsTable(_id INTEGER PRIMARY KEY,pkgName VARCHAR,appName NVARCHAR,FontName VARCHAR,path VARCHAR)");
		} catch (SQLException e) {
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reruns the create statement, and IF NOT EXISTS leaves an existing table and
		// its rows untouched.
		onCreate(db);
	}
}
