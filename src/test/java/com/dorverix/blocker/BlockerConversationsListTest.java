/*
 * Walks the path from the blacklist screen to its conversation chooser. A seeded inbox SMS makes
 * one conversation, the add button's choice dialog launches BlockerConversationsList, one row is
 * selected, and the chooser's add button blacklists that row's sender. The chooser is built from
 * the exact intent the blacklist activity started, so it receives the real extras.
 * BlockerConversationsList.listView is read as a static field rather than through the instance.
 */
package com.dorverix.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.SyncDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockerConversationsListTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
    }

    @Test
    public void theChosenConversationsSendersAreBlacklisted() {
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/inbox"), sms);

        BlockerBlacklistActivity blacklist = Robolectric.setupActivity(BlockerBlacklistActivity.class);
        blacklist.findViewById(R.id.blocker_add).performClick();
        // Item 1 of the add dialog is the entry that opens the conversation chooser.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent started = shadowOf(blacklist).getNextStartedActivity();
        BlockerConversationsList chooser =
                Robolectric.buildActivity(BlockerConversationsList.class, started).setup().get();
        // The chooser loads its conversations through the main looper, so the looper is idled
        // before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, chooser.adapter.getCount());

        // populateItems lays out the rows so the item click reaches an existing child.
        shadowOf(BlockerConversationsList.listView).populateItems();
        BlockerConversationsList.listView.performItemClick(null, 0, chooser.adapter.getItemId(0));
        // The selection counter reads 1 once the single conversation is chosen.
        assertEquals("1", ((TextView) chooser.getWindow().getDecorView()
                .findViewById(R.id.selected_conversation_count_view)).getText().toString());
        // Before the add button is pressed the sender must not be blocked, whatever the body.
        assertFalse(BlockerDatabase.isBlocked("5550100", "hi"));
        chooser.addButton.performClick();

        assertTrue(chooser.isFinishing());
        assertTrue(BlockerDatabase.isBlocked("5550100", "hi"));
    }
}
