package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.blocker.BlockerActivity;
import com.dorverix.ui.settings.MessagingPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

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
    public void markAllReadFromTheDropDownLeavesNoUnreadMessage() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        MainActivity activity = start();
        assertEquals(2, unread());
        activity.toolbar.getMenu().findItem(100).getActionView().performClick();
        activity.dropDownMenu.performItemClick(0);
        idle();
        assertEquals(0, unread());
    }

    @Test
    public void searchFromTheToolbarListsBothMatchesAndOpensTheTappedThread() {
        MainActivity activity = start();
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("o", true);
        Intent query = shadowOf(activity).getNextStartedActivity();
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
        ListView list = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5550199: Your code is 1234", list.getAdapter().getItem(0));
        assertEquals("Ann Lee: Lunch at one?", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertEquals(row(1).getThreadId(),
                shadowOf(results).getNextStartedActivity().getLongExtra("thread_id", 0));
    }

    @Test
    public void settingsRowOfTheDrawerOpensTheSettings() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        ListView drawer = (ListView) activity.findViewById(R.id.list_view);
        drawer.performItemClick(null, 0, 0);
        assertEquals(MessagingPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockerRowOfTheDrawerOpensTheBlocker() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        activity.onItemSelected(6);
        assertEquals(BlockerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
