package com.dorverix.ui.settings;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Buy button of the remove-ads offer. The app holds no billing client, so no purchase starts and
 * the status stays unpaid.
 */
final class PrimeBuyClickListener implements DialogInterface.OnClickListener {
    private final MessagingPreferenceActivity activity;

    PrimeBuyClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, com.dorverix.R.string.billing_unavailable, Toast.LENGTH_LONG).show();
    }
}
