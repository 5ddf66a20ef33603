/*
 * Checks that a conversation row whose body ends in a link under the configured snap-message
 * server shows its share container. Tapping the share button must then open
 * SnapMessageDisplayActivity with that link as an extra. The row comes from a MatrixCursor shaped
 * by BubbleResources.projection and is rendered through MessageListAdapter.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageRowTest {

    @Test
    public void aMessageWithASnapLinkShowsTheButtonThatOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server setting is written before the row is built because the link in the body
        // shares this prefix; commit makes the value readable at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_snap_message_server", "http://127.0.0.1:8000").commit();
        String link = "http://127.0.0.1:8000/snap_message/kksms_u1.html";
        MatrixCursor cursor = new MatrixCursor(BubbleResources.projection);
        // Values are positional and must match the order and count of BubbleResources.projection;
        // the body is the share_new_message text, a newline, then the link.
        cursor.addRow(new Object[]{"sms", 1L, 1L, "5550100", activity.getString(R.string.share_new_message) + "\n" + link,
                1000L, 1000L, 1, 1, -1, 0, 0, null, null, null, null, null, null, null, 1000L, null, null});
        MessageListItem row = (MessageListItem) new MessageListAdapter(activity, cursor, 0, null)
                .getView(0, null, new FrameLayout(activity));

        View button = row.findViewById(R.id.share_button);
        assertEquals(View.VISIBLE, row.findViewById(R.id.share_contaner).getVisibility());
        // The click is expected to start the page from the activity that owns the row, so that
        // activity's shadow records the intent.
        button.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnapMessageDisplayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("extra_snap_message_url"));
    }
}
