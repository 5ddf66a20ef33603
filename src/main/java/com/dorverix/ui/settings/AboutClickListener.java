/*
 * Handles a click on the about preference by showing a dialog with the app's name and its version
 * name from the package manager.
 */
package com.dorverix.ui.settings;

import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;

/**
 * Shows the about dialog: app name and version.
 */
final class AboutClickListener implements Preference.OnPreferenceClickListener {
    private final AboutPreferenceActivity activity;

    AboutClickListener(AboutPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String version = "";
        try {
            // If the package lookup fails, the version stays an empty string and the dialog is
            // still shown.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.pref_title_about)
                .setMessage(activity.getString(R.string.about_message, activity.getString(R.string.app_name), version))
                .setPositiveButton(R.string.ok, new CancelDialogClickListener(this)).show();
        // Returning true marks the click as handled.
        return true;
    }
}
