package com.dorverix.ui.settings;

import com.dorverix.util.AppearancePrefs;

import android.content.DialogInterface;

/**
 * OnClickListener for the delay send choice dialog.
 * Items from index 5 on open the custom value dialog; other items are saved directly.
 */
final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

    ChoiceDialogClickListener(SmsMmsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Delay values up to 4 come from list positions, which are saved as the delay itself, so
        // item 3 stores 3. Any later item opens free entry instead.
        if (which >= 5) {
            SmsMmsPreferenceActivity.showCustomLimitDialog(activity);
        } else {
            AppearancePrefs.setDelaySend(activity, which);
            activity.updateSummaries();
        }

        // Dismissed in both branches, including after the custom dialog has been shown.
        dialog.dismiss();
    }

    final SmsMmsPreferenceActivity activity;
}
