/*
 * Checks the snap-message notice that SnapMessageHelper.start shows when called from navigation,
 * hosted on a plain Activity. Its positive button opens ComposeMessageActivity with the navigation
 * snap flag set. Its neutral button turns snap messages off, after which isSnapMessageEnabled
 * returns false.
 */
package com.dorverix.snapmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.ui.ComposeMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageNoticeTest {

    /**
     * Each call shows a new notice, taken as the latest dialog.
     */
    private AlertDialog notice(Activity activity) {
        SnapMessageHelper.start(activity, SnapMessageSource.Navigation);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNoticeOpensASnapComposeOrIsNotShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The notice is a support-library AlertDialog, which needs an AppCompat theme on its
        // context.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        // Snap messages start out enabled, before any button is pressed.
        assertTrue(SnapMessageHelper.isSnapMessageEnabled(activity));

        notice(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.getBooleanExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", false));

        // A second notice is opened; its neutral button is the one that disables the feature.
        notice(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SnapMessageHelper.isSnapMessageEnabled(activity));
    }
}
