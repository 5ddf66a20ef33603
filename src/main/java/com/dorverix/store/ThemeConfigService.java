/*
 * Background service that handles one action. It downloads a JSON theme catalog and stops if the
 * version passed in is newer than the catalog's. Otherwise it stores the catalog's version, saves
 * the raw JSON to a file and, for each listed theme, saves its preview image as a PNG icon. Static
 * helpers read the saved config, build the storage paths and map theme names to package names.
 * That mapping goes through string-array resources of this app or of installed theme packages
 * found by THEME_ACTION.
 */
package com.dorverix.store;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorverix.R;
import com.dorverix.util.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {

	public static final String THEME_PACKAGE = "com.dorverix.theme.one";
	public static final String EXTRA_THEME_VERSION ="extra_theme_version";

	public static final String GET_THEME_CONFIG = "com.dorverix.ACTION_GET_THEME_CONFIG";

	public static String THEME_ACTION = "com.smskk.theme.action";

	public ThemeConfigService() {
		super("ThemeConfigService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents and any other action are ignored.
		if (intent == null || ! GET_THEME_CONFIG.equals(intent.getAction())) {
			return;
		}
		String temp = null;
		try {
			int version = intent.getIntExtra(EXTRA_THEME_VERSION, 0);
			// The catalog address is a setting, so a run can point it at another server.
			String url = PreferenceManager.getDefaultSharedPreferences(this).getString("theme_config_url", "http://cdn.example/theme/theme_config.txt");
			temp = HttpGetHelper.httpGet(url, new Bundle());
			JSONObject json = new JSONObject(temp);
			int newVersion = json.getInt("config_version");
			// Equal versions still go on: stored 3 with catalog 3 downloads again, while stored 4
			// with catalog 3 stops here.
			if (version > newVersion) {
				return;
			}
			PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putInt(EXTRA_THEME_VERSION, newVersion).commit();
			String filePath = getThemeConfigPath();
			File file = new File(filePath);
			// Missing folders are created first; FileWriter then overwrites any earlier config.
			if (! file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			BufferedWriter writer = null;
			
			try {
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(temp);
				writer.flush();
			} finally {
				writer.close();
			}
			JSONArray array = json.getJSONArray("themes");
			for (int i = 0; i < array.length(); i ++) {
				JSONObject obj = array.getJSONObject(i);
				// optString gives an empty string for missing keys; a theme whose package name
				// cannot be resolved is skipped.
				String str = obj.optString("theme_preview");
				String packageName = obj.optString("package_name");
				String name_en = obj.optString("theme_name_en");
				String name = resolveThemePackageName(this, packageName,name_en);
				if (name != null) {
					downloadIcon(str,name);
				}
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the decoded bitmap after saving it as a PNG at the icon path, or null when an icon
	 * file already exists, decoding fails or an exception occurs. A file left empty or partly
	 * written is deleted, so the existence check below treats only saved icons as done.
	 */
	public static Bitmap downloadIcon(String url,String name) {
		
		InputStream in = null;
		OutputStream out = null;
		Bitmap temp = null;
		File file = null;
		try {
			String filePath = getIconPath(name);
			file = new File(filePath);
			if (file.exists()) {
				return null;
			}
			file.getParentFile().mkdirs();
			file.createNewFile();
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			temp = BitmapFactory.decodeStream(in);
			if (temp != null) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				temp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.close();
			if (temp == null) {
				file.delete();
			}
		} catch(Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
		} finally {
			try {
				// Either stream may still be null here; those exceptions are swallowed along with
				// close failures.
				in.close();
			} catch (Exception e2) {
			}
			try {
				out.close();
			} catch (Exception e2) {
			}
		}
		return temp;
	}
	
	/**
	 * Returns only the first line of the saved config, or null for an empty file; a missing file
	 * throws from FileReader.
	 */
	public static String readThemeConfig() throws IOException {
		String filePath = getThemeConfigPath();
		File file = new File(filePath);
		BufferedReader reader = null;
		String temp = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			temp = reader.readLine();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return temp;
	}
	
	public static String getIconPath(String name) {
		StringBuilder builder = new StringBuilder(getThemeDirPath());
		builder.append("icon/").append(name);
		return builder.toString();
	}
	
	private static String getThemeConfigPath() {
		StringBuilder builder = new StringBuilder(getThemeDirPath());
		builder.append("theme_config");
		return builder.toString();
	}
	
	private static String getThemeDirPath() {
		// Paths are plain text concatenation: the config lives at the storage directory plus
		// .theme/theme_config, and icons at .theme/icon/ followed by the name.
		StringBuilder builder = new StringBuilder(String.valueOf(StoragePaths.getKksmsDirectory()));
		builder.append(".theme/");
		return builder.toString();
	}
	
	// Starts this service to fetch the theme config, passing the stored config version.
	public static void requestThemeConfig(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored yet the version is 0, so any catalog version of 0 or more is
		// accepted.
		int version = preferences.getInt(EXTRA_THEME_VERSION, 0);
		Intent intent = new Intent(context, ThemeConfigService.class);
		intent.setAction(GET_THEME_CONFIG);
		intent.putExtra(EXTRA_THEME_VERSION, version);
		context.startService(intent);
	}
	
	/**
	 * Checks the built-in theme package against this app's resources first. Otherwise it tries
	 * each package with an activity for THEME_ACTION in its own context and returns the first
	 * match. Packages that cannot be opened are skipped, and null means no match.
	 */
	public static String getThemePackage(Context context,String name) {
		String temp = matchThemePackage(context,name, THEME_PACKAGE);
		if (TextUtils.isEmpty(temp)) {
			Intent intent = new Intent(THEME_ACTION);
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				try {
					Context themeContext = context.createPackageContext(
							packageName, Context.CONTEXT_IGNORE_SECURITY);
					temp = matchThemePackage(themeContext,name,packageName);
					if (!TextUtils.isEmpty(temp)) {
						return temp;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			return temp;
		}
		return null;
	}

	private static String matchThemePackage(Context context,
			String name, String packageName) {
		String[] array = null;
		try {
			if (packageName.equals(THEME_PACKAGE)) {
				array = context.getResources().getStringArray(R.array.specify_theme_package_name_one);
			} else {
				// Other packages use a resource name built from the suffix, e.g. a package ending
				// in .theme.two looks up specify_theme_package_name_two; an unknown name gives id
				// 0, getStringArray then throws NotFoundException, and the method returns null.
				String code = packageName.replace("com.dorverix.theme.", "");
				int id = context.getResources().getIdentifier("specify_theme_package_name_"+code, "array", context.getPackageName());
				array = context.getResources().getStringArray(id);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if (array != null && array.length > 0) {
			for (int m = 0; m < array.length; m++) {
				String target = array[m];
				// An exact match returns the package being checked, not the array entry.
				if (target.equals(name)) {
					return packageName;
				}
			}
		}
		return null;
	}

	public static List queryThemeActivities(Context context) {
		Intent intent = new Intent(THEME_ACTION);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		return infos;
	}

	/**
	 * Maps a theme name to an entry of a package-name array through two index-aligned string
	 * arrays named after the package suffix. The suffix one reads this app's resources, and other
	 * suffixes open that package's context, giving null if it is not installed. Example: names
	 * Blue and Red with themeName Red give index 1, and the entry at index 1 of the package-name
	 * array is returned.
	 */
	public static String resolveThemePackageName(Context context, String packageName,
			String themeName) {
		String code = packageName.replace("com.dorverix.theme.", "");
		if (!code.equals("one")) {
			try {
				context = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e1) {
				return null;
			}
		}
		int id = context.getResources().getIdentifier("specify_theme_name_"+code, "array", context.getPackageName());
		String[] array = null;
		int flag = -1;
		try {
			array = context.getResources().getStringArray(id);
			for (int i = 0; i < array.length; i++) {
				String str = array[i];
				// The loop does not stop, so with duplicate names the last index wins.
				if (TextUtils.equals(themeName, str)) {
					flag = i;
				}
			}		
		} catch (Resources.NotFoundException e) {
			return null;
		}
		if (flag == -1) {
			return null;
		}
		int packageId = context.getResources().getIdentifier("specify_theme_package_name_"+code, "array", context.getPackageName());
		// The second array is read outside the try, so a missing or shorter array throws to the
		// caller instead of returning null.
		array = context.getResources().getStringArray(packageId);
		String temp = array[flag];
		return temp == null ? null : temp;
	}
}
