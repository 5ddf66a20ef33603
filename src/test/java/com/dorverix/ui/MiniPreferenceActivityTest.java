/*
 * Checks that the messaging-app notifications action resolves to MiniPreferenceActivity, and that
 * answering its dialog with the positive button turns notifications off, sets RESULT_OK and
 * finishes the activity. The intent is first resolved through the package manager and then pinned
 * to the resolved class, so the activity is built the way the system would launch it.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dorverix.ui.settings.MessagingPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiniPreferenceActivityTest {
    @Test
    public void theNotificationsActionOpensTheQuestionAndTurnOffStopsNotifications() {
        Intent intent = new Intent(MiniPreferenceActivity.MESSAGING_APP_NOTIFICATIONS_ACTION);
        // Resolving the bare action shows the manifest declares a filter for it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MiniPreferenceActivity.class.getName(), info.activityInfo.name);

        // Pins the intent to the resolved component before building the activity.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(MiniPreferenceActivity.class, intent).setup().get();
        // Notifications start on, so the later assertFalse shows the button changed them.
        assertTrue(MessagingPreferenceActivity.isNotificationEnabled(activity));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains posted work before the setting and the result code are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MessagingPreferenceActivity.isNotificationEnabled(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
