/*
 * On page selection, updates the activity's page state and records the current contact's id in
 * markedIds.
 */
package com.dorverix.smspopup.ui;

import com.dorverix.smspopup.controls.PageSelectListener;

class SmsPopupPageSelectListener implements PageSelectListener {
    
    final SmsPopupActivity activity;
    
    SmsPopupPageSelectListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPageSelected(int state, int page) {
        activity.updatePageState(page, state);
        
        long markId = activity.contactPager.getCurrentContact().getId();
        // Verify id is valid.
        if (markId > 0) {
            activity.markedIds.add(markId);
        }
    }
}
