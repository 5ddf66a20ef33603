/*
 * Launches the app from the application context, records the launch on the activity, and then
 * finishes the quick action.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;

import com.dorverix.smspopup.util.ActionCallback;
import com.dorverix.smspopup.util.AvatarImageLoader;

final class SmsPopupLaunchCallback implements ActionCallback {
    
    final SmsPopupActivity activity;
    
    SmsPopupLaunchCallback(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void execute() {
        // Launch the application.
        Intent threadIntent = 
            AvatarImageLoader.getLaunchIntent(activity, null, 0);
        // The intent comes from getLaunchIntent with null and 0 arguments. Starting it from the
        // application context rather than the activity means it runs outside the activity's task.
        activity.getApplicationContext().startActivity(threadIntent);
        SmsPopupActivity.markLaunched(activity, true);
        activity.finishQuickAction();
    }
}
