/*
 * Opens the target item through its own intent and then closes the quick action. If starting the
 * intent throws, it falls back to MainActivity. It reports the current item and page to the
 * controller, then calls finishQuickAction.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;

import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.util.ActionCallback;
import com.dorverix.ui.MainActivity;

final class SmsPopupOpenCallback implements ActionCallback {
    
    final SmsPopupActivity activity;
    private final ContactItem target;
    
    SmsPopupOpenCallback(SmsPopupActivity activity, ContactItem target) {
        this.activity = activity;
        this.target = target;
    }
    
    @Override
    public void execute() {
        if (target != null) {
            try {
                activity.startActivity(target.getOpenIntent());
                // markOpened runs only when startActivity returns normally, because a throw jumps
                // straight to the fallback.
                SmsPopupActivity.markOpened(activity, true);
            } catch (Exception e) {
                // Opening failed. Show the main activity instead.
                activity.startActivity(new Intent(activity.getApplicationContext(),
                        MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        
        // With a null target the launch is skipped, but the controller update and
        // finishQuickAction still run.
        if (activity.contactPager != null && activity.popupController != null) {
            int itemIndex = activity.contactPager.getCurrentItem();
            activity.popupController.onOpen(
                itemIndex, activity.pageIndex);
        }
        activity.finishQuickAction();
    }
}
