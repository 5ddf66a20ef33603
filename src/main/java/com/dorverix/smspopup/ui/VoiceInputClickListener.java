/*
 * Starts free-form speech recognition for the reply when a recognizer is installed; otherwise it
 * shows a toast and disables the button.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;

import com.dorverix.R;

final class VoiceInputClickListener implements android.view.View.OnClickListener {
    final QuickReplyActivity activity;

    VoiceInputClickListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        android.content.Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");

        // Checking for a matching activity first avoids the ActivityNotFoundException that
        // startActivityForResult throws when no recognizer exists.
        if(activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            // Voice input is flagged active before the launch is handed to MainThreadRunner.
            QuickReplyActivity.setVoiceInputActive(activity, true);
            com.dorverix.smspopup.util.MainThreadRunner.run(new VoiceInputStarter(this, intent));
        } else {
            // The button is disabled so it cannot be tapped again.
            android.widget.Toast.makeText(activity, R.string.note_no_speech_available, android.widget.Toast.LENGTH_LONG).show();
            view.setEnabled(false);
        }
    }
}
