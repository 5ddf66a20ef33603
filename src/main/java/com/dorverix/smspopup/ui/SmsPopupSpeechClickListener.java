/*
 * Starts free-form speech recognition from the popup. It first checks that some installed activity
 * can handle the recognizer intent. If one can, it marks speech active and posts a
 * SpeechIntentCallback to launch it. Otherwise it shows a notice and disables the button.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.smspopup.util.MainThreadRunner;

import java.util.List;

class SmsPopupSpeechClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupSpeechClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // speech recognizer button
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, 
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        PackageManager manager = activity.getPackageManager();
        // queryIntentActivities with no flags lists every matching activity, so an empty list
        // means no recognizer can take the intent.
        List<ResolveInfo> listIntent = 
                manager.queryIntentActivities(intent, 0);
        if (listIntent.size() > 0) {
            SmsPopupActivity.setSpeechActive(activity, true);
            MainThreadRunner.post(new SpeechIntentCallback(
                    this, intent));
        } else {
            Toast.makeText(activity, R.string.note_no_speech_available,
                    Toast.LENGTH_LONG).show();
            // Disabling the clicked view stops repeated attempts on a device that has no
            // recognizer.
            v.setEnabled(false);
        }
    }
}
