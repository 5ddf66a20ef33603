/*
 * Click listener for one numbered popup action slot. The constructor derives the slot's label,
 * visibility and special flag from its position. onClick either opens voice or quick-menu input
 * while the activity is locked, or hands the position to requestAction.
 */
package com.dorverix.smspopup.ui;

import android.os.Build;
import android.view.View;

class SmsPopupActionClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;
    public int visibility;
    public String label;
    public boolean isSpecial;
    private final int position;

    public SmsPopupActionClickListener(SmsPopupActivity activity, 
            int position, String[] configArray) {
        this.activity = activity;
        this.visibility = View.VISIBLE;
        this.position = position;
        this.isSpecial = false;
        // Only positions 4, 5 and 8 are flagged special; for example, slot 5 gets isSpecial true.
        if (position == 4 || position == 5 || position == 8) {
            this.isSpecial = true;
        }
        // The label stays null when the position is past the end of the config array, for example
        // position 6 with a five-entry array.
        if (position < configArray.length) {
            this.label = configArray[position];
        }
        // Slot 0 is hidden with GONE, so it takes no layout space.
        if (position == 0) {
            this.visibility = View.GONE;
        }
    }

    @Override
    public void onClick(View v) {
        // On action event.
        if (activity.isLocked()) {
            boolean useVoice = activity.useSpeech;
            // Speech input opens only when useSpeech is set and the device runs API 19 or higher;
            // otherwise the quick menu opens.
            if (useVoice && Build.VERSION.SDK_INT >= 19) {
                SmsPopupActivity.openSpeechInput(activity);
            } else {
                SmsPopupActivity.openQuickMenu(activity);
            }
        } else {
            activity.requestAction(position);
        }
    }
}
