/*
 * Holds the dual SIM on/off switch and the default SIM choice. Changing the switch asks whether to
 * restart. Confirming it leads, through RestartDelayClickListener, to restartApp. restartApp shows
 * a progress dialog, schedules a relaunch alarm one second out, and queues two delayed main-thread
 * steps at 500 ms and 600 ms, so both run before the alarm fires.
 */
package com.dorverix.ui.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;

/**
 * Dual SIM on/off and the default SIM. SIM detection runs once per process, so switching dual SIM
 * offers a restart: the app is relaunched by an alarm and the process exits.
 */
public class DualSimPreferenceActivity extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Set by restartApp; not private, so other classes of the package can reach it.
     */
    ProgressDialog progressDialog;
    /**
     * While true, restartApp returns at once; in this file only setPendingRestart changes it.
     */
    private boolean pendingRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dual_sim_preferences);
        findPreference("pref_enable_dual_sim").setOnPreferenceChangeListener(this);
        ListPreference defaultSimPref = (ListPreference) findPreference("pref_set_default_sim");
        SimSummaryChangeListener summaryListener = new SimSummaryChangeListener(this);
        defaultSimPref.setOnPreferenceChangeListener(summaryListener);
        // Feeds the listener the stored value once, as though it had just been chosen, so the row
        // reflects it before any change is made.
        summaryListener.onPreferenceChange(defaultSimPref, defaultSimPref.getValue());
    }

    /** The new on/off value is stored (returns true); the restart is offered. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        new AlertDialog.Builder(this).setMessage(R.string.dual_sim_restart_message)
                .setPositiveButton(R.string.ok, new RestartDelayClickListener(this))
                .setNegativeButton(R.string.cancel, null).show();
        // Cancel only closes the dialog, so the new value stays stored even though no restart
        // happens.
        return true;
    }

    static void restartApp(DualSimPreferenceActivity activity) {
        if (activity.pendingRestart) {
            return;
        }
        // Shown before the alarm and the delayed steps are queued.
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.dual_sim_restarting));
        // With no launch intent, no alarm is set, but the dismiss and exit steps below are still
        // queued.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 and this
            // launch intent, so a repeated call leaves one relaunch.
            PendingIntent pending = PendingIntent.getActivity(activity, 0, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device; the relaunch is due
            // 1000 ms from now, after the 600 ms step below.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pending);
        }
        new DialogDismissHandler(activity).sendEmptyMessageDelayed(0, 500);
        new Handler().postDelayed(new DualSimExitRunnable(activity), 600);
    }

    static void setPendingRestart(DualSimPreferenceActivity activity, boolean pending) {
        activity.pendingRestart = pending;
    }
}
