package com.dorverix.smspopup.controls;

import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Shows how many characters are left in the current SMS part (and the part count once the text
 * needs more than one part), and enables the send button only while there is text.
 */
public class CharCounter implements TextWatcher {
    private final TextView counter;
    private final View sendButton;

    public CharCounter(TextView counter) {
        this(counter, null);
    }

    public CharCounter(TextView counter, View sendButton) {
        this.counter = counter;
        this.sendButton = sendButton;
    }

    public static void updateCounter(String text, TextView counter, View sendButton) {
        // [0] parts, [2] code units left in the last part.
        int[] length = SmsMessage.calculateLength(text, false);
        int parts = length[0];
        int left = length[2];
        counter.setText(parts > 1 ? left + " / " + parts : String.valueOf(left));
        if (sendButton != null) {
            sendButton.setEnabled(text.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCounter(s.toString(), counter, sendButton);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
