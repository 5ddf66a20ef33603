package com.dorverix.smspopup.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SmsPopupEditorActionListener implements TextView.OnEditorActionListener {
    
    final SmsPopupActivity activity;
    
    // On reply text box event (send button on keyboard).
    SmsPopupEditorActionListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onEditorAction(TextView v,
            int actionId, KeyEvent event) {
        
        // Return true to consume event and false to trigger other events.
        boolean result = true;

        // A non-null event is treated as a hardware Enter key, never as a send.
        if (event != null) {
            // Hardware key event.  If shift is pressed hitting "enter" should
            // just insert a new line.
            if (!event.isShiftPressed() && v != null) {
                // Without shift, Enter moves focus to the view on the right; with none there, the
                // event passes on.
                View next = v.focusSearch(View.FOCUS_RIGHT);
                if (next != null) {
                    next.requestFocus();
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else if (actionId == EditorInfo.IME_ACTION_SEND && v != null) {
            // Software keyboard.  Send button was clicked.
            SmsPopupActivity.sendReply(activity, v.getText().toString(), -1);
        }
        
        // The send path and any other IME action with a null event keep true and are consumed.
        return result;
    }
}
