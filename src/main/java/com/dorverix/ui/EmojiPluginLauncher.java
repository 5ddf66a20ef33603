/*
 * Loads emoji plugins for the compose screen, and MmsApp.emojiPluginsLoaded picks the emoji set
 * and the source package.
 */
package com.dorverix.ui;

import com.dorverix.MmsApp;

final class EmojiPluginLauncher implements Runnable {
    final ComposeMessageActivity activity;

    EmojiPluginLauncher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // When the flag is set, the plugin set comes from the com.dorverix.emoji.plugins package;
        // otherwise the built-in set comes from the app's own package.
        if (MmsApp.emojiPluginsLoaded) {
            com.dorverix.emoji.EmojiPluginHelper.loadPlugins(activity, com.dorverix.emoji.EmojiPluginHelper.getPluginEmojiSet(), "com.dorverix.emoji.plugins");
        } else {
            com.dorverix.emoji.EmojiPluginHelper.loadPlugins(activity, com.dorverix.emoji.EmojiPluginHelper.getBuiltInEmojiSet(), activity.getPackageName());
        }
    }
}
