/*
 * Callback that launches the speech intent from the listener's activity with request code 8888, so
 * the result reaches that activity's onActivityResult under that code.
 */
package com.dorverix.smspopup.ui;

final class VoiceInputStarter implements com.dorverix.smspopup.util.ActionCallback {
    final VoiceInputClickListener listener;
    
    private final android.content.Intent intent;
    
    VoiceInputStarter(VoiceInputClickListener listener, android.content.Intent intent) {
        this.listener = listener;
        this.intent = intent;
    }

    @Override
    public final void execute() {
        listener.activity.startActivityForResult(intent, 8888);
    } 

}
