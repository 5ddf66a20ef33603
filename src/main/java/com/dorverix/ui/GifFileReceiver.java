/*
 * Adds a GIF delivered by broadcast, through the extra_gif_file_uri extra, to the message being
 * composed. The uri is also stored in the shared static MmsApp.pendingUri before addGifFromPlugin
 * runs.
 */
package com.dorverix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorverix.MmsApp;

final class GifFileReceiver extends BroadcastReceiver {
    final ComposeMessageActivity activity;

    GifFileReceiver(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        Uri uri = (Uri) intent.getParcelableExtra("extra_gif_file_uri");

        // An intent without the extra is ignored.
        if (uri != null) {
            MmsApp.pendingUri = uri;
            ComposeMessageActivity.addGifFromPlugin(activity, uri);
            ComposeMessageActivity.refreshComposeState(activity, true);
        }
    }
}
