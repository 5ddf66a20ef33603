/*
 * Builds the settings hub from messaging_preferences. It keeps the remove-ads row's summary in
 * step with the purchase status each time the screen resumes. It shows the ad-free offer either
 * from the launch extra or from a tap on that row. It also stores the notification on/off flag
 * that other code reads through the two static helpers.
 */
package com.dorverix.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;
import com.dorverix.billing.util.BillingStatus;

/**
 * The settings hub. Each row of messaging_preferences opens its screen through the row's intent;
 * the remove-ads row (and the extra below) shows the ad-free offer.
 */
public class MessagingPreferenceActivity extends BasePreferenceActivity {
    /** Boolean extra: open with the remove-ads offer shown. */
    public static final String openPrimeDialogExtra = "open_prime_dialog";
    /**
     * Read with a default of true, so notifications count as on until false is stored.
     */
    private static final String notificationEnabledKey = "pref_notif_enabled_key";

    private Preference removeAdsPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.messaging_preferences);
        removeAdsPref = findPreference("pref_key_remove_ads");
        // Checked in onCreate, so the offer opens each time the activity is created from an intent
        // carrying the extra.
        if (getIntent().getBooleanExtra(openPrimeDialogExtra, false)) {
            showPrimeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the summary matches the purchase status on returning from
        // another screen.
        removeAdsPref.setSummary(BillingStatus.isPurchased(this)
                ? R.string.remove_ads_summary_paid : R.string.remove_ads_summary_unpaid);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Compared by identity with the row looked up in onCreate; returning true consumes the
        // tap, so the row's own intent does not start.
        if (preference == removeAdsPref) {
            showPrimeDialog();
            return true;
        }
        // Every other row takes the default handling, which starts that row's intent.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** The offer; without a billing client nothing can be bought, so Buy only says so. */
    void showPrimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.pref_title_remove_ads);
        // The status is read again when the dialog is built, so the dialog matches the status at
        // that moment.
        if (BillingStatus.isPurchased(this)) {
            builder.setMessage(R.string.remove_ads_done).setPositiveButton(R.string.ok, null);
        } else {
            builder.setMessage(R.string.remove_ads_offer)
                    .setPositiveButton(R.string.remove_ads_buy, new PrimeBuyClickListener(this))
                    .setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(notificationEnabledKey, true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(notificationEnabledKey, enabled).commit();
    }
}
