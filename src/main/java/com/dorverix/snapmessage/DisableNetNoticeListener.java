/*
 * Dialog button handler that turns off the network-message notice in the default shared
 * preferences and then closes the dialog.
 */
package com.dorverix.snapmessage;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class DisableNetNoticeListener implements DialogInterface.OnClickListener {
    private final Context context;

    DisableNetNoticeListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously, so the flag is stored before the dialog is dismissed.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("PREF_NET_MESSAGE_NOTICE", false).commit();
        dialog.dismiss();
    }
}
