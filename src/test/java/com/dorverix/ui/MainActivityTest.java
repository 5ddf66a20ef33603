/*
 * Drives MainActivity's conversation list end to end under Robolectric. seed() installs the
 * providers, saves Ann Lee as the contact for 5550142, adds three inbox messages (two unread from
 * Ann, one read from the unsaved 5550199) and switches off the first-run prompts. Tests start the
 * activity, advance the main looper in timed steps with idle(), and read rows through the static
 * ConversationListFragment.listView, so positions follow the list order: 5550199 at 0 and Ann at 1
 * unless a test adds, pins or moves threads. Helpers open a thread by building
 * ComposeMessageActivity from the recorded start intent, long-press a row to get its
 * ContextMenuDialog, pick entries by their string title, and find the multi-select action menu in
 * the decor view.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.MotionEvent;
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
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.privatebox.PrivateBoxChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void seed() {
        // The application is fetched first, since sms() below writes through its content resolver.
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        // Only 5550142 is a saved contact, giving one named thread and one bare number.
        PhoneProviders.addContact("Ann Lee", "5550142");
        // Dates of 1000, 2000 and 3000 ms make 5550199's message the newest, so its thread sorts
        // above Ann's; Ann's two messages both have read 0, giving her an unread count of 2.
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

    /**
     * Runs 20 rounds of 100 ms looper time plus a 50 ms real sleep: about 2 seconds of looper time
     * and 1 second of wall time for background work to post its results. An interrupt ends the
     * wait early.
     */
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
        // Counts unread inbox rows across every thread; try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "read = 0", null, null)) {
            return c.getCount();
        }
    }

    private static ConversationItem row(int position) {
        // Returns the adapter's ConversationItem at the position, not a view.
        return (ConversationItem) ConversationListFragment.listView.getAdapter().getItem(position);
    }

    @Test
    public void listShowsSeededThreadsWithNamesSnippetsAndUnreadCounts() {
        start();
        ListAdapter adapter = ConversationListFragment.listView.getAdapter();
        // Three messages from two numbers give two threads.
        assertEquals(2, adapter.getCount());
        View ann = adapter.getView(1, null, ConversationListFragment.listView);
        View code = adapter.getView(0, null, ConversationListFragment.listView);
        // The view with id date holds the name and the unread count, and the view with id subject
        // holds the latest body.
        assertEquals("Ann Lee (2)", ((TextView) ann.findViewById(R.id.date)).getText().toString());
        assertEquals("Bring the map", ((TextView) ann.findViewById(R.id.subject)).getText().toString());
        assertEquals("5550199", ((TextView) code.findViewById(R.id.date)).getText().toString());
        assertEquals("Your code is 1234", ((TextView) code.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.unread).getVisibility());
        // Ann's unread marker is shown; 5550199's only message is read, so its marker is gone.
        assertEquals(View.GONE, code.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void threadOfMmsWithoutSubjectShowsItsSenderDateAndEmptySnippet() throws Exception {
        PhoneProviders.addContact("Bob Stone", "5550111");
        // Two received MMS from Bob's number, each with null as the second argument.
        MmsThreadTest.receivedMms("5550111", null, "Photos");
        MmsThreadTest.receivedMms("5550111", null, "More photos");
        start();
        // Bob's thread is the newest, so it is row 0.
        View bob = ConversationListFragment.listView.getAdapter().getView(0, null, ConversationListFragment.listView);
        assertEquals("Bob Stone (2)", ((TextView) bob.findViewById(R.id.date)).getText().toString());
        assertTrue(((TextView) bob.findViewById(R.id.from)).getText().length() > 0);
        // With no subject, the snippet is empty while the attachment marker is shown.
        assertEquals("", ((TextView) bob.findViewById(R.id.subject)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.attachment).getVisibility());
    }

    /**
     * A draft typed in a thread and left shows on the thread's row at once; reopened, it is in the
     * editor and not among the thread's messages, and leaving again keeps it.
     */
    @Test
    public void aDraftLeftInAThreadShowsOnItsRowAndReopensInTheEditorOnly() {
        MainActivity main = start();
        // The thread id is kept because the row's position is looked up again after each leave.
        int thread = row(1).getThreadId();
        ActivityController<ComposeMessageActivity> compose = openFromList(main, 1);
        compose.get().messageEditor.setText("see you there");
        // Two rounds: the second checks that reopening the thread and leaving again keeps the
        // draft.
        for (int i = 0; i < 2; i++) {
            // Pause and stop, without destroy, as when the user leaves the screen.
            compose.pause().stop();
            idle();
            // The drafted row may have moved to the top, so it is found by its thread id.
            int position = row(0).getThreadId() == thread ? 0 : 1;
            View ann = ConversationListFragment.listView.getAdapter().getView(position, null, ConversationListFragment.listView);
            assertEquals("Ann Lee (2), Draft", ((TextView) ann.findViewById(R.id.date)).getText().toString());
            compose = openFromList(main, position);
            assertEquals("see you there", compose.get().messageEditor.getText().toString());
            // Two items are the two seeded messages; the draft sits in the editor, not in the
            // list.
            assertEquals(2, compose.get().messageList.getAdapter().getCount());
        }
    }

    /** A reply sent from a thread shows on its row, with the new count, once the list is back. */
    @Test
    public void aReplySentFromAThreadShowsOnItsRowAfterBack() {
        MainActivity main = start();
        ActivityController<ComposeMessageActivity> compose = openFromList(main, 1);
        // Setting subscription 1 as the default gives the send a subscription to go out on.
        org.robolectric.shadows.ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        compose.get().messageEditor.setText("See you at one");
        compose.get().findViewById(R.id.send_button_sms).performClick();
        idle();
        // Back, then the rest of the lifecycle down to destroy, returns to the list.
        compose.get().onBackPressed();
        compose.pause().stop().destroy();
        idle();
        // Ann's thread is now the newest, so it is row 0, with a count of 3: two received messages
        // plus the reply.
        View ann = ConversationListFragment.listView.getAdapter().getView(0, null, ConversationListFragment.listView);
        assertEquals("Ann Lee (3)", ((TextView) ann.findViewById(R.id.date)).getText().toString());
        assertEquals("See you at one", ((TextView) ann.findViewById(R.id.subject)).getText().toString());
    }

    /** A thread's only message, failed, resent from its thread: the store made the thread anew, and the row shows it. */
    @Test
    public void aResentOnlyMessageKeepsItsThreadOnTheList() {
        PhoneProviders.addContact("Eli Park", "5550155");
        // A failed, read message dated 4000 ms is the newest, so Eli's thread is row 0.
        sms("failed", "5550155", 1, "Only try", 4000L);
        MainActivity main = start();
        ActivityController<ComposeMessageActivity> compose = openFromList(main, 0);
        org.robolectric.shadows.ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        MessageListView list = compose.get().messageList;
        // The row's speakerIcon is what opens the resend dialogs.
        list.getAdapter().getView(0, null, list).findViewById(R.id.speakerIcon).performClick();
        for (int i = 0; i < 2; i++) { // "Not sent" → Resend, then "Send again?" → Resend
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        compose.get().onBackPressed();
        compose.pause().stop().destroy();
        idle();
        View eli = ConversationListFragment.listView.getAdapter().getView(0, null, ConversationListFragment.listView);
        // Three threads: the resent message's thread is still listed next to the two seeded ones.
        assertEquals(3, ConversationListFragment.listView.getAdapter().getCount());
        assertEquals("Eli Park", ((TextView) eli.findViewById(R.id.date)).getText().toString());
        assertEquals("Only try", ((TextView) eli.findViewById(R.id.subject)).getText().toString());
    }

    private static ActivityController<ComposeMessageActivity> openFromList(MainActivity main, int position) {
        // Clearing first means the intent read below is the one this click started.
        shadowOf(main).clearNextStartedActivities();
        // getChildAt indexes the visible children, which match adapter positions while the list is
        // scrolled to the top.
        ConversationListFragment.listView.performItemClick(ConversationListFragment.listView.getChildAt(position), position, 0);
        ActivityController<ComposeMessageActivity> compose =
                Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return compose;
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesTheThreadAfterConfirm() {
        startAsDefaultSmsApp();
        // Row 1 is Ann's thread.
        choose(longPress(1), R.string.menu_delete_conversation);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One thread is left, and 0 unread follows because Ann's two messages were the only unread
        // ones.
        assertEquals(1, ConversationListFragment.listView.getAdapter().getCount());
        assertEquals(0, unread());
    }

    @Test
    public void markAllReadFromTheDropDownLeavesNoUnreadMessage() {
        // Equivalent to startAsDefaultSmsApp: the default package is set before the activity
        // starts.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        MainActivity activity = start();
        assertEquals(2, unread());
        // Opens dropDownMenu through the action view of the toolbar item with id 100, then picks
        // its first entry.
        activity.toolbar.getMenu().findItem(100).getActionView().performClick();
        activity.dropDownMenu.performItemClick(0);
        idle();
        assertEquals(0, unread());
    }

    @Test
    public void markAllReadInTheUnknownSendersListMarksOnlyTheStrangersThreads() {
        com.dorverix.ui.settings.StrangerNotificationConfigActivity settings =
                Robolectric.setupActivity(com.dorverix.ui.settings.StrangerNotificationConfigActivity.class);
        // The preference is flipped by clicking it, as a user would.
        settings.findPreference("pref_collapse_unnamed_contacts_messages").performClick(settings.getPreferenceScreen());
        // Before marking, 4 messages are unread: Ann's two, 5550188's "Parcel waiting" and Ann's
        // "Where are you?".
        sms("inbox", "5550188", 0, "Parcel waiting", 1500L);
        sms("inbox", "5550142", 0, "Where are you?", 4000L);
        MainActivity main = startAsDefaultSmsApp();
        shadowOf(main).clearNextStartedActivities();
        // Clicking row 0 starts StrangerConversationList, which is built below from that intent.
        ConversationListFragment.listView.performItemClick(ConversationListFragment.listView.getChildAt(0), 0, 0);
        // The result is stored as a MainActivity, so StrangerConversationList extends it.
        MainActivity strangers = Robolectric.buildActivity(StrangerConversationList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        strangers.toolbar.getMenu().findItem(100).getActionView().performClick();
        strangers.dropDownMenu.performItemClick(0);
        idle();
        // Only 5550188's message was marked, so 4 - 1 = 3 stay unread, and all 3 are Ann's, as the
        // next query checks.
        assertEquals(3, unread());
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "read = 0 AND address = ?", new String[] {"5550142"}, null)) {
            assertEquals(3, c.getCount());
        }
    }

    /** Opened from the list, a thread is read: its row, its notification and the reminders after. */
    @Test
    public void openingAThreadMarksItReadAndEndsItsNotification() throws Exception {
        com.dorverix.smspopup.ui.SmsNotifyDefaultAcivity screen =
                Robolectric.setupActivity(com.dorverix.smspopup.ui.SmsNotifyDefaultAcivity.class);
        // Clicking the preference enables reminders, so the reminder run below has something to
        // act on.
        screen.findPreference(app.getString(R.string.pref_reminders_enabled_key)).performClick(screen.getPreferenceScreen());
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Every seeded inbox message is marked read, so only the two received below count as
        // unread.
        app.getContentResolver().update(Uri.parse("content://sms/inbox"), read, null, null);
        PhoneProviders.addContact("Bob Stone", "5550111");
        com.dorverix.smspopup.services.SmsReceiverServiceTest.receive("5550111", "Are you up?");
        com.dorverix.smspopup.services.SmsReceiverServiceTest.receive("5550111", "Call me");
        android.app.NotificationManager manager = (android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The two messages from one sender share one notification.
        assertEquals(1, shadowOf(manager).size());
        MainActivity activity = start();
        // Bob's thread is the newest and shows its unread marker at row 0.
        assertEquals(View.VISIBLE, ConversationListFragment.listView.getChildAt(0).findViewById(R.id.unread).getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        ConversationListFragment.listView.performItemClick(ConversationListFragment.listView.getChildAt(0), 0, 0);
        Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        // Opening the thread leaves no unread message, and the notification is gone too.
        assertEquals(0, unread());
        assertEquals(0, shadowOf(manager).size());
        // A reminder run after the thread was read posts nothing new.
        com.dorverix.smspopup.services.SmsReceiverServiceTest.runReminder();
        assertEquals(0, shadowOf(manager).size());
        View bob = ConversationListFragment.listView.getAdapter().getView(0, null, ConversationListFragment.listView);
        assertEquals(View.GONE, bob.findViewById(R.id.unread).getVisibility());
    }

    /** Reading one of two senders' threads leaves one notification, now showing the other's message. */
    @Test
    public void readingAThreadLeavesTheNotificationOfWhatIsStillUnread() throws Exception {
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The seeded messages are marked read, as in the test above.
        app.getContentResolver().update(Uri.parse("content://sms/inbox"), read, null, null);
        PhoneProviders.addContact("Eli Brook", "5550155");
        PhoneProviders.addContact("Finn Gale", "5550166");
        com.dorverix.smspopup.services.SmsReceiverServiceTest.receive("5550155", "Eli: train at 9");
        // Finn's message is received last, so his thread is row 0; opening it leaves Eli's still
        // unread.
        com.dorverix.smspopup.services.SmsReceiverServiceTest.receive("5550166", "Finn: running late");
        MainActivity activity = start();
        openFromList(activity, 0);
        assertOneNotification("Eli Brook", "Eli: train at 9");
    }

    /** The one notification on show has this title and text. */
    private void assertOneNotification(String title, String text) {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be on show before its title and text are compared.
        assertEquals(1, shadowOf(manager).size());
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, shadowOf(shown).getContentTitle().toString());
        assertEquals(text, shadowOf(shown).getContentText().toString());
    }

    @Test
    public void searchFromTheToolbarListsBothMatchesAndOpensTheTappedThread() {
        MainActivity activity = start();
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.menu_search);
        // The search view is expanded first; setQuery with submit set to true then starts
        // SearchActivity.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("o", true);
        Intent query = shadowOf(activity).getNextStartedActivity();
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, query).setup().get();
        // The results list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(0);
        // "o" matches "Your code is 1234" and "Lunch at one?" but not "Bring the map", hence 2
        // results.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5550199: Your code is 1234", list.getAdapter().getItem(0));
        assertEquals("Ann Lee: Lunch at one?", list.getAdapter().getItem(1));
        // Item 1 is Ann's match; the intent it starts must carry Ann's thread id, which is row 1
        // of the list.
        list.performItemClick(null, 1, 1);
        assertEquals(row(1).getThreadId(),
                shadowOf(results).getNextStartedActivity().getLongExtra("thread_id", 0));
    }

    @Test
    public void settingsRowOfTheDrawerOpensTheSettings() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        ListView drawer = (ListView) activity.findViewById(R.id.list_view);
        // Drawer position 0 is the settings row.
        drawer.performItemClick(null, 0, 0);
        assertEquals(MessagingPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockerRowOfTheDrawerOpensTheBlocker() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        // onItemSelected is called with 6 directly rather than clicking a drawer row.
        activity.onItemSelected(6);
        assertEquals(BlockerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The long-press menu and multi-select of the list: with the app as the default SMS app, as
    // the delete, private box, select and pin items need.

    private static MainActivity startAsDefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start();
    }

    /** Holds a finger on the row at this position until the menu opens. */
    private static ContextMenuDialog longPress(int position) {
        ListView list = ConversationListFragment.listView;
        // y is 5 pixels below the row's top edge, inside the row.
        float y = list.getChildAt(position).getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // 1000 ms of looper time is past the platform's default long-press timeout of 500 ms, so
        // the menu opens while the finger is held.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // ACTION_CANCEL instead of ACTION_UP ends the gesture without a tap following the long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_CANCEL, 10, y, 0));
        return (ContextMenuDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> titles(ContextMenuDialog menu) {
        // Titles are read in the order the menu's adapter lists them.
        ListAdapter items = ((ListView) menu.findViewById(R.id.listViewContextMenu)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private void choose(ContextMenuDialog menu, int title) {
        ListView items = (ListView) menu.findViewById(R.id.listViewContextMenu);
        // The entry is found by the text of the string resource; a missing title gives index -1.
        items.performItemClick(null, titles(menu).indexOf(app.getString(title)), 0);
        idle();
    }

    /** The action bar's menu of the running multi-select mode. */
    private static MenuBuilder actionMenu(View view) {
        // Depth-first search of the view tree; the first ActionMenuView found gives the menu, and
        // null means none was found.
        if (view instanceof ActionMenuView) {
            return (MenuBuilder) ((ActionMenuView) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuBuilder menu = actionMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** Starts multi-select from the long-press menu of row 0, then checks row 1 too. */
    private MainActivity selectBothRows() {
        MainActivity activity = startAsDefaultSmsApp();
        // Multi-select starts with row 0 checked; the click on row 1 adds the second row.
        choose(longPress(0), R.string.menu_select_conversations);
        ConversationListFragment.listView.performItemClick(ConversationListFragment.listView.getChildAt(1), 1, 0);
        idle();
        return activity;
    }

    private static void act(MainActivity activity, int itemId) {
        // performIdentifierAction runs the item as a tap would; it fails with a null menu if no
        // multi-select bar is shown.
        actionMenu(activity.getWindow().getDecorView()).performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void longPressMenuListsTheItemsAndContactSettingsOpens() {
        MainActivity activity = startAsDefaultSmsApp();
        ContextMenuDialog menu = longPress(1);
        // Six entries for a saved contact when the app is the default SMS app.
        assertEquals(Arrays.asList("Contact settings", "View contact", "Delete conversation",
                "Move to private box", "Select conversations", "Pin to top"), titles(menu));
        shadowOf(activity).clearNextStartedActivities();
        choose(menu, R.string.menu_contact_settings);
        assertEquals(IndividualSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactItemFollowsWhetherTheSenderIsSavedAndOpensTheirSettings() {
        MainActivity activity = start();
        // Started without the default SMS package, both menus hold only two entries: the unsaved
        // 5550199 offers "Add to contacts", Ann offers "View contact".
        assertEquals(Arrays.asList("Contact settings", "Add to contacts"), titles(longPress(0)));
        ContextMenuDialog menu = longPress(1);
        assertEquals(Arrays.asList("Contact settings", "View contact"), titles(menu));
        shadowOf(activity).clearNextStartedActivities();
        choose(menu, R.string.menu_view_contact);
        android.content.Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(IndividualSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The "data" extra carries an IndividualData holding Ann's number.
        assertEquals("5550142", ((com.dorverix.data.IndividualData) settings.getParcelableExtra("data")).getPhoneNumber());
    }

    @Test
    public void moveToPrivateBoxTakesTheThreadOffTheList() {
        startAsDefaultSmsApp();
        choose(longPress(1), R.string.menu_move_to_private_box);
        idle();
        assertTrue(PrivateBoxChecker.isExistPhone("5550142"));
        assertEquals(1, ConversationListFragment.listView.getAdapter().getCount());
        // After Ann's thread is moved, only 5550199 is left at row 0.
        assertEquals("5550199", row(0).getAddress());
    }

    /** The private box's one notification keeps its caption when another thread moves in, and the list leaves it. */
    @Test
    public void aPrivateMessagesNotificationKeepsTheBoxsCaptionThroughAMove() throws Exception {
        PhoneProviders.addContact("Dana Price", "5550144");
        // Dana's message is dated 500 ms, the oldest, so her thread is row 2.
        sms("inbox", "5550144", 1, "Hello", 500L);
        startAsDefaultSmsApp();
        choose(longPress(2), R.string.menu_move_to_private_box);
        com.dorverix.smspopup.services.SmsReceiverServiceTest.receive("5550144", "I am at the door");
        // After Dana's move, row 0 is 5550199's thread, which becomes the second thread in the
        // private box.
        choose(longPress(0), R.string.menu_move_to_private_box);
        // A new MainActivity is started before the notification is checked.
        startAsDefaultSmsApp();
        assertOneNotification("New message", "You have new message");
    }

    @Test
    public void pinPutsTheThreadOnTopAndUnpinPutsItBack() {
        startAsDefaultSmsApp();
        long ann = row(1).getThreadId();
        choose(longPress(1), R.string.menu_pin_to_top);
        // Pinned, Ann's thread moves from row 1 to row 0.
        assertEquals(ann, row(0).getThreadId());
        ContextMenuDialog menu = longPress(0);
        assertTrue(titles(menu).contains("Unpin"));
        choose(menu, R.string.menu_unpin);
        // Unpinned, it drops back to row 1 under the newer 5550199 thread.
        assertEquals(ann, row(1).getThreadId());
    }

    /** Unpinning 5550142 leaves the pinned 95550142 whole, and 5550142 then offers "Pin to top" again. */
    @Test
    public void unpinRemovesOnlyThatNumberFromAPinListHoldingALongerOne() {
        // The pin list stores each number followed by "~=~"; 5550142 is also the tail of 95550142.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_pin_on_top_value", "95550142~=~5550142~=~").commit();
        startAsDefaultSmsApp();
        // Ann's row is found by address, since the pins decide the order.
        int ann = "5550142".equals(row(0).getAddress()) ? 0 : 1;
        ContextMenuDialog menu = longPress(ann);
        assertTrue(titles(menu).contains("Unpin"));
        choose(menu, R.string.menu_unpin);
        // Only the exact entry for 5550142 is removed; 95550142 stays whole.
        assertEquals("95550142~=~", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_pin_on_top_value", null));
        ann = "5550142".equals(row(0).getAddress()) ? 0 : 1;
        assertEquals(Arrays.asList("Contact settings", "View contact", "Delete conversation",
                "Move to private box", "Select conversations", "Pin to top"), titles(longPress(ann)));
    }

    @Test
    public void selectStartsMultiSelectWithThatRowCounted() {
        MainActivity activity = startAsDefaultSmsApp();
        choose(longPress(1), R.string.menu_select_conversations);
        // The long-pressed row 1 is the first checked row.
        assertTrue(ConversationListFragment.listView.isItemChecked(1));
        View bar = activity.getWindow().getDecorView();
        // The count view in the decor view shows 1.
        assertEquals("1", ((TextView) bar.findViewById(R.id.selected_count)).getText().toString());
        assertEquals("conversations selected", ((TextView) bar.findViewById(R.id.setting_title)).getText().toString());
    }

    @Test
    public void multiSelectCountsTheSelectedRows() {
        MainActivity activity = selectBothRows();
        assertEquals("2", ((TextView) activity.getWindow().getDecorView().findViewById(R.id.selected_count))
                .getText().toString());
    }

    @Test
    public void multiSelectDeleteRemovesTheSelectedThreads() {
        MainActivity activity = selectBothRows();
        act(activity, R.id.blocker_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both selected threads are deleted, so the list is empty.
        assertEquals(0, ConversationListFragment.listView.getAdapter().getCount());
    }

    @Test
    public void multiSelectMovesTheSelectedThreadsToThePrivateBox() {
        MainActivity activity = selectBothRows();
        act(activity, R.id.select_private_box);
        idle();
        assertTrue(PrivateBoxChecker.isExistPhone("5550142"));
        assertTrue(PrivateBoxChecker.isExistPhone("5550199"));
        // Both threads moved to the private box, leaving the list empty.
        assertEquals(0, ConversationListFragment.listView.getAdapter().getCount());
    }

    @Test
    public void multiSelectBlocksTheSendersOfTheSelectedThreads() {
        MainActivity activity = selectBothRows();
        act(activity, R.id.select_block);
        assertTrue(BlockerDatabase.isBlocked("5550142", null));
        assertTrue(BlockerDatabase.isBlocked("5550199", null));
        // The toast confirms the senders were blocked.
        assertEquals(app.getString(R.string.selected_senders_blocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiSelectPinPutsTheSelectedThreadOnTop() {
        MainActivity activity = startAsDefaultSmsApp();
        long ann = row(1).getThreadId();
        choose(longPress(1), R.string.menu_select_conversations);
        // Pin applies to the one selected row, Ann's.
        act(activity, R.id.select_pin);
        assertEquals(ann, row(0).getThreadId());
        // The pinned row moves to the top and reports isMarked.
        assertTrue(row(0).isMarked());
    }
}
