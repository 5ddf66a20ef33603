/*
 * Marks the message with the stored id as read through AvatarImageLoader.markRead, using the
 * application instance rather than the activity as the context.
 */
package com.dorverix.smspopup.ui;

import com.dorverix.MmsApp;
import com.dorverix.smspopup.util.AvatarImageLoader;

final class SmsPopupMarkReadRunnable implements Runnable {

    final SmsPopupActivity activity;
    private final long id;
    
    SmsPopupMarkReadRunnable(SmsPopupActivity activity, long id) {
        this.activity = activity;
        this.id = id;
    }
    
    @Override
    public void run() {
        AvatarImageLoader.markRead(MmsApp.getInstance(), id);
    }
}
