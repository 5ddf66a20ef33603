/*
 * Launches the stored speech recognition intent for a result from the listener's activity. Android
 * then delivers the recognizer's result to that activity's onActivityResult with request code
 * 8888.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;

import com.dorverix.smspopup.util.ActionCallback;

final class SpeechIntentCallback implements ActionCallback {
    
    final SmsPopupSpeechClickListener listener;
    final private Intent intent;
    
    SpeechIntentCallback(SmsPopupSpeechClickListener listener, Intent intent) {
        this.listener = listener;
        this.intent = intent;
    }
    
    @Override
    public void execute() {
        listener.activity.startActivityForResult(intent, 8888);
    }
}
