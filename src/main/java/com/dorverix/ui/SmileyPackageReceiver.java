/*
 * Reacts to package broadcasts about the emoji plugins: it sets pluginsInstalled on the view and
 * the app-wide MmsApp.emojiPluginsLoaded, rebuilds the emoji groups, and updates the grid and
 * adapter. It then starts EmojiPluginLauncher on a new thread when shown in a
 * ComposeMessageActivity, and expands every group again.
 */
package com.dorverix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorverix.MmsApp;
import com.dorverix.util.MessageUtils;

final class SmileyPackageReceiver extends BroadcastReceiver {
    final SmileyView view;

    SmileyPackageReceiver(SmileyView smileyView) {
        this.view = smileyView;
    }

    public final void onReceive(Context context, Intent intent) {
        // Broadcasts for other packages pass this check only while some app can handle the emoji
        // plugin action; the next check is then also true, so such broadcasts always count as
        // installed.
        if (intent.getDataString().startsWith("package:com.dorverix.emoji") || MessageUtils.canHandleAction(context, ComposeMessageActivity.emojiPluginAction)) {
            // Any other action counts as a removal unless a plugin can still handle the emoji action.
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                    || MessageUtils.canHandleAction(context, ComposeMessageActivity.emojiPluginAction)) {
                this.view.pluginsInstalled = true;
                MmsApp.emojiPluginsLoaded = true;
                // Groups are rebuilt before notifyDataSetChanged because the adapter reads
                // view.emojiGroups for its counts and children.
                this.view.updateEmojiGroups();
                if (this.view.emojiGrid != null) {
                    this.view.emojiGrid.setPluginsInstalled(true);
                }
                if (this.view.emojiAdapter != null) {
                    this.view.emojiAdapter.notifyDataSetChanged();
                }
            } else {
                // Reached only for a package under the com.dorverix.emoji prefix, with an action
                // other than PACKAGE_ADDED and no handler left, e.g. when the last plugin is
                // removed.
                this.view.pluginsInstalled = false;
                MmsApp.emojiPluginsLoaded = false;
                this.view.updateEmojiGroups();
                if (this.view.emojiGrid != null) {
                    this.view.emojiGrid.setPluginsInstalled(false);
                }
                if (this.view.emojiAdapter != null) {
                    this.view.emojiAdapter.notifyDataSetChanged();
                }
            }
            // The emoji pictures are loaded again: the plugin's, or the app's own once it is gone.
            if (this.view.getContext() instanceof ComposeMessageActivity) {
                new Thread(new EmojiPluginLauncher((ComposeMessageActivity) this.view.getContext()),
                        "EmojiPluginLauncher").start();
            }
            if (this.view.emojiGrid != null && this.view.emojiAdapter != null) {
                for (int i = 0; i < this.view.emojiAdapter.getGroupCount(); i++) {
                    this.view.emojiGrid.expandGroup(i);
                }
            }
        }
    }
}
