/*
 * Dialog button handler that starts the compose-message screen, flagged as opened from
 * snap-message navigation, and then closes the dialog.
 */
package com.dorverix.snapmessage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorverix.ui.ComposeMessageActivity;

final class OpenComposeListener implements DialogInterface.OnClickListener {
    private final Context context;

    OpenComposeListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.context, ComposeMessageActivity.class);
        // The boolean extra marks where this launch came from.
        intent.putExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", true);
        this.context.startActivity(intent);
        dialog.dismiss();
    }
}
