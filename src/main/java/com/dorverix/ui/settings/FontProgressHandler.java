/*
 * Applies font scan progress messages to the scan dialog on the handler's thread. msg.arg1 selects
 * the step: 1 shows the current font name, 2 the found count, and 3 marks fonts stale on success
 * and closes the dialog.
 */
package com.dorverix.ui.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.font.FontInfo;

/**
 * Message handler for font download progress dialog updates.
 * Updates the dialog's name, size, and dismiss state based on
 * the incoming FontInfo object.
 */
final class FontProgressHandler extends Handler {

    private final TextView nameView;
    private final TextView sizeView;
    private final android.support.v7.app.AlertDialog dialog;

    FontProgressHandler(AppearanceActivity activity, TextView nameView,
                        TextView sizeView, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.nameView = nameView;
        this.sizeView = sizeView;
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Each handled step reads info, so for arg1 1 to 3 obj must hold a FontInfo; other arg1
        // values do nothing.
        FontInfo info = (FontInfo) msg.obj;

        switch (msg.arg1) {
            case 1:
                nameView.setText(info.name);
                break;
            case 2:
                sizeView.setText(activity.getString(R.string.scan_font_found_count, info.size));
                break;
            case 3:
                if (info.success && activity.themeFontPref != null) {
                    activity.themeFontPref.markFontsStale();
                }
                // The dialog may already be closed, so dismissal is guarded by isShowing and any
                // exception is dropped.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    final AppearanceActivity activity;
}
