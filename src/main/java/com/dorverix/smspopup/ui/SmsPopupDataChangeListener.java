/*
 * When the popup's data changes, refreshes the contact adapter, sets the indicator's visibility
 * from the state, and forwards the state and page to the activity.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

import com.dorverix.smspopup.controls.DataChangeListener;

class SmsPopupDataChangeListener implements DataChangeListener {
    
    final SmsPopupActivity activity;
    
    SmsPopupDataChangeListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDataChanged(int page, int state) {
        activity.contactAdapter.notifyDataSetChanged();
        
        // State 1 hides the indicator and states 2 and above show it; 0 or a negative state leaves
        // it as it was.
        if (state == 1) {
            activity.indicatorView.setVisibility(View.INVISIBLE);
        } else if (state >= 2) {
            activity.indicatorView.setVisibility(View.VISIBLE);
        }
        
        activity.updatePageState(state, page);
    }
}
