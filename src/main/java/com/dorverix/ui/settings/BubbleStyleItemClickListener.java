package com.dorverix.ui.settings;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles click events on the bubble style grid items.
 * Saves the selected bubble style to preferences and dismisses the dialog.
 */
final class BubbleStyleItemClickListener implements AdapterView.OnItemClickListener {

    private final android.support.v7.app.AlertDialog dialog;

    BubbleStyleItemClickListener(AppearanceActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is stored as-is (0-based), the same index BubbleStyleAdapter compares against.
        // commit() completes before the dialog is dismissed.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putInt("pref_appearance_conversation_ui_bubble_style", position)
                .commit();
        dialog.dismiss();
    }

    final AppearanceActivity activity;
}
