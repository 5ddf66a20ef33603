/*
 * Checks the custom send delay typed into the dialog; a valid value is stored through
 * AppearancePrefs and the activity's summaries refresh, otherwise a delay_send_invalid toast
 * appears.
 */
package com.dorverix.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatEditText;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.util.AppearancePrefs;

/**
 * OnClickListener for the custom send delay input dialog.
 * Accepts only an integer within the 0-30 range.
 */
final class ValidatedIntClickListener implements DialogInterface.OnClickListener {

    private final AppCompatEditText input;
    private final Context context;

    ValidatedIntClickListener(SmsMmsPreferenceActivity activity,
                              AppCompatEditText editText, Context ctx) {
        this.activity = activity;
        this.input = editText;
        this.context = ctx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null field nothing happens: no value is saved and no toast appears.
        if (input != null) {
            String text = input.getText().toString();
            try {
                // parseInt throws NumberFormatException on empty text, decimals or spaces, handled
                // below as invalid: "12" passes, " 12" does not.
                int delaySeconds = Integer.parseInt(text);
                // Both ends are inclusive: 0 and 30 are saved, while -1 and 31 are rejected.
                if (delaySeconds < 0 || delaySeconds > 30) {
                    Toast.makeText(context, R.string.delay_send_invalid, Toast.LENGTH_LONG).show();
                } else {
                    AppearancePrefs.setDelaySend(context, delaySeconds);
                    activity.updateSummaries();
                }
            } catch (Exception ex) {
                Toast.makeText(context, R.string.delay_send_invalid, Toast.LENGTH_LONG).show();
            }
        }
    }

    final SmsMmsPreferenceActivity activity;
}
