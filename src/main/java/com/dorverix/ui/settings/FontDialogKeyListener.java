package com.dorverix.ui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dorverix.font.FontHelper;

/**
 * Key listener for font download progress dialog.
 * Cancels the download helper and dismisses the dialog when the back key is pressed.
 */
final class FontDialogKeyListener implements DialogInterface.OnKeyListener {

    private final FontHelper fontHelper;

    FontDialogKeyListener(AppearanceActivity activity, FontHelper fontHelper) {
        this.activity = activity;
        this.fontHelper = fontHelper;
    }

    /**
     * Back is consumed by returning true, so the dialog's own back handling does not run. Other
     * keys pass through.
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fontHelper.cancel();
            // A failure to dismiss is ignored, for example when the window is already gone.
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            return true;
        }
        return false;
    }

    final AppearanceActivity activity;
}
