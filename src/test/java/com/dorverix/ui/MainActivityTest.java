package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.blocker.BlockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        PhoneProviders.addContact("Ann Lee", "5550142");
        sms("inbox", "5550142", 0, "Lunch at one?", 1000L);
        sms("inbox", "5550142", 0, "Bring the map", 2000L);
        sms("inbox", "5550199", 1, "Your code is 1234", 3000L);
        // The first run is done: no style picker, no welcome dialog.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_first_show_style_picker", false)
                .putBoolean("pref_first_open_kksms", false).commit();
    }

    private void sms(String box, String address, int read, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("read", read);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private int unread() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "read = 0", null, null)) {
            return c.getCount();
        }
    }

    private static ConversationItem row(int position) {
        return (ConversationItem) ConversationListFragment.listView.getAdapter().getItem(position);
    }

    @Test
    public void listShowsSeededThreadsWithNamesSnippetsAndUnreadCounts() {
        start();
        ListAdapter adapter = ConversationListFragment.listView.getAdapter();
        assertEquals(2, adapter.getCount());
        View ann = adapter.getView(1, null, ConversationListFragment.listView);
        View code = adapter.getView(0, null, ConversationListFragment.listView);
        assertEquals("Ann Lee (2)", ((TextView) ann.findViewById(R.id.date)).getText().toString());
        assertEquals("Bring the map", ((TextView) ann.findViewById(R.id.subject)).getText().toString());
        assertEquals("5550199", ((TextView) code.findViewById(R.id.date)).getText().toString());
        assertEquals("Your code is 1234", ((TextView) code.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.unread).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void threadOfMmsWithoutSubjectShowsItsSenderDateAndEmptySnippet() throws Exception {
        PhoneProviders.addContact("Bob Stone", "5550111");
        MmsThreadTest.receivedMms("5550111", null, "Photos");
        MmsThreadTest.receivedMms("5550111", null, "More photos");
        start();
        View bob = ConversationListFragment.listView.getAdapter().getView(0, null, ConversationListFragment.listView);
        assertEquals("Bob Stone (2)", ((TextView) bob.findViewById(R.id.date)).getText().toString());
        assertTrue(((TextView) bob.findViewById(R.id.from)).getText().length() > 0);
        assertEquals("", ((TextView) bob.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.attachment).getVisibility());
    }

    @Test
    public void deleteThreadAfterConfirmRemovesItsMessages() {
        MainActivity activity = start();
        ConversationListFragment.deleteThread(row(1).getThreadId(), activity.conversationManager.queryHandler);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ConversationListFragment.listView.getAdapter().getCount());
        assertEquals(0, unread());
    }

    @Test
    public void markAllReadLeavesNoUnreadMessage() {
        MainActivity activity = start();
        assertEquals(2, unread());
        activity.conversationManager.markAllRead();
        idle();
        assertEquals(0, unread());
    }

    @Test
    public void blockerRowOfTheDrawerOpensTheBlocker() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        activity.onItemSelected(6);
        assertEquals(BlockerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adRowStaysHiddenWhileUnpaid() {
        // The second entry to the main screen is the one that asks for an ad.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pref_entry_main_view_times", 1).commit();
        start();
        ListAdapter adapter = ConversationListFragment.listView.getAdapter();
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(row(i).getThreadId() > 0);
        }
    }
}
