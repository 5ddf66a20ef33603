package com.dorverix.ui.settings;

import android.content.DialogInterface;

import com.dorverix.font.FontHelper;

/**
 * Click listener for font download cancel button.
 * Delegates to FontHelper.cancel() to abort the download.
 */
final class FontCancelClickListener implements DialogInterface.OnClickListener {

    private final FontHelper fontHelper;

    FontCancelClickListener(AppearanceActivity activity, FontHelper fontHelper) {
        this.activity = activity;
        this.fontHelper = fontHelper;
    }

    /**
     * Only aborts the download through fontHelper. This listener does not dismiss the dialog
     * itself.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fontHelper.cancel();
    }

    final AppearanceActivity activity;
}
