package com.dorverix.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rotation over the ads of one load: which ones may be shown and where the next turn starts.
 */
public final class AdRecorder {
    private static final String KEY_INDEX = "pref_ad_rotation_index";

    /** The ads for apps that are not installed yet, in their order. */
    public static List<AdInfo> filterAds(Context context, List<AdInfo> ads) {
        PackageManager packageManager = context.getPackageManager();
        List<AdInfo> shown = new ArrayList<AdInfo>();
        for (AdInfo ad : ads) {
            try {
                if (ad.packageName != null) {
                    packageManager.getPackageInfo(ad.packageName, 0);
                    continue;
                }
            } catch (PackageManager.NameNotFoundException notInstalled) {
            }
            shown.add(ad);
        }
        return shown;
    }

    public static int getAdIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_INDEX, 0);
    }

    public static void recordIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_INDEX, index).apply();
    }
}
