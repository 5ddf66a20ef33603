/*
 * Reacts to text-to-speech engine initialization. It dismisses any progress dialog, then speaks
 * the reply on SUCCESS or shows a short failure toast for any other status.
 */
package com.dorverix.smspopup.ui;

import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.dorverix.R;

class SmsPopupTtsInitListener implements TextToSpeech.OnInitListener {

    final SmsPopupActivity activity;
    
    SmsPopupTtsInitListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onInit(int status) {
        // The dialog is dismissed first, so it closes whether or not initialization succeeded.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        
        if (status == TextToSpeech.SUCCESS) {
            activity.speakReply();
        } else {
            Toast.makeText(activity, R.string.note_speech_tts_fail,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
