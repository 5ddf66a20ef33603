package com.dorverix.font;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the fonts to choose from: the system families in each style, then the font files that a
 * scan of external storage recorded in font.db (and fonts that other packages ship, recorded there
 * with their package and asset path). Also builds a typeface from a persisted font key's parts.
 */
public final class FontHelper {
	private static final String[] FAMILIES = {"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"};
	private static final String[] STYLES = {"NORMAL", "BOLD", "ITALIC", "BOLD_ITALIC"};
	private static FontHelper instance;
	private volatile boolean cancelled;
	private volatile Thread scanThread;

	public static synchronized FontHelper getInstance() {
		if (instance == null) {
			instance = new FontHelper();
		}
		return instance;
	}

	public ArrayList<FontInfo> getFontList(Context context) {
		ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
		for (String family : FAMILIES) {
			for (String style : STYLES) {
				fonts.add(new FontInfo(null, "system", null, family, style));
			}
		}
		SQLiteDatabase db = new FontDatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.query("UserFontsTable", new String[]{"pkgName", "FontName", "path", "appName"}, null, null, null, null, "FontName");
		try {
			while (cursor.moveToNext()) {
				// A scanned file has no package; its variant says "file".
				String variant = cursor.getString(0) != null ? cursor.getString(3) : "file";
				fonts.add(new FontInfo(cursor.getString(2), variant, cursor.getString(0), cursor.getString(1), "NORMAL"));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return fonts;
	}

	/**
	 * A system family when variant is "system", an asset of the source package when there is one,
	 * else the font file at path. Null when the font cannot be loaded.
	 */
	public static Typeface createTypeface(Context context, String family, String style, String variant, String path,
										  String source, PackageManager pm) {
		try {
			if ("system".equals(variant)) {
				Typeface base = "SANS_SERIF".equals(family) ? Typeface.SANS_SERIF
						: "SERIF".equals(family) ? Typeface.SERIF
						: "MONOSPACE".equals(family) ? Typeface.MONOSPACE : Typeface.DEFAULT;
				return Typeface.create(base, getTypefaceStyle(style));
			}
			if (source != null && !"null".equals(source)) {
				if (pm == null) {
					pm = context.getPackageManager();
				}
				return Typeface.createFromAsset(pm.getResourcesForApplication(source).getAssets(), path);
			}
			if (path != null && new File(path).isFile()) {
				return Typeface.createFromFile(path);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static int getTypefaceStyle(String style) {
		if ("BOLD".equals(style)) {
			return Typeface.BOLD;
		}
		if ("ITALIC".equals(style)) {
			return Typeface.ITALIC;
		}
		return "BOLD_ITALIC".equals(style) ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
	}

	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Walks external storage on a thread for .ttf/.otf files that load as fonts and records the new
	 * ones in font.db. Posts to the handler: arg1 1 with the folder being read (name), 2 with the
	 * number found so far (size), 3 at the end (success unless cancelled).
	 */
	public void startScan(final Context context, final Handler handler) {
		final Context appContext = context.getApplicationContext();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase db = new FontDatabaseHelper(appContext).getWritableDatabase();
				int[] found = {0};
				try {
					scan(Environment.getExternalStorageDirectory(), db, handler, found);
				} finally {
					db.close();
				}
				if (Thread.currentThread() != scanThread) {
					return;
				}
				FontInfo done = new FontInfo(null, null, null, null, null);
				done.success = !cancelled;
				post(handler, 3, done);
			}
		});
		this.scanThread = thread;
		this.cancelled = false;
		thread.start();
	}

	private void scan(File dir, SQLiteDatabase db, Handler handler, int[] found) {
		File[] files = dir.listFiles();
		if (files == null || this.cancelled || Thread.currentThread() != this.scanThread) {
			return;
		}
		FontInfo progress = new FontInfo(null, null, null, null, null);
		progress.name = dir.getAbsolutePath();
		post(handler, 1, progress);
		for (File file : files) {
			if (this.cancelled || Thread.currentThread() != this.scanThread) {
				return;
			}
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scan(file, db, handler, found);
			} else if ((name.endsWith(".ttf") || name.endsWith(".otf")) && createTypeface(null, null, null, null, file.getAbsolutePath(), null, null) != null) {
				Cursor cursor = db.query("UserFontsTable", new String[]{"_id"}, "path=?", new String[]{file.getAbsolutePath()}, null, null, null);
				boolean known = cursor.moveToFirst();
				cursor.close();
				if (!known) {
					ContentValues values = new ContentValues();
					values.put("FontName", file.getName().substring(0, file.getName().length() - 4));
					values.put("path", file.getAbsolutePath());
					db.insert("UserFontsTable", null, values);
				}
				FontInfo count = new FontInfo(null, null, null, null, null);
				count.size = ++found[0];
				post(handler, 2, count);
			}
		}
	}

	private static void post(Handler handler, int what, FontInfo info) {
		Message message = handler.obtainMessage();
		message.arg1 = what;
		message.obj = info;
		message.sendToTarget();
	}
}
