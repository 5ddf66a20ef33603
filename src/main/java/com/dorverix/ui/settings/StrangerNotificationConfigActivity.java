package com.dorverix.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;

/**
 * Notification settings for messages from senders that are not contacts: whether they are
 * grouped, muted and popped up (read by SmsReceiverService).
 */
public class StrangerNotificationConfigActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.stranger_notification_preferences);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, StrangerNotificationConfigActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
