/*
 * Forwards each change of the watched text to the activity's updateReplyText as a String.
 */
package com.dorverix.smspopup.ui;

import com.dorverix.ui.TextChangeListener;

class SmsPopupTextChangeCallback implements TextChangeListener {
    
    final SmsPopupActivity activity;
    
    SmsPopupTextChangeCallback(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(CharSequence s) {
        // s must not be null, since toString() is called on it.
        SmsPopupActivity.updateReplyText(activity, s.toString());
    }
}
