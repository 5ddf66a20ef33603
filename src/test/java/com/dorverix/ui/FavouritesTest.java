/*
 * Checks Favourites under Robolectric: messages are added from the thread's message menu and later
 * listed and removed in FavouriteActivity. addFromTheMessageMenu inserts SMS rows for one thread,
 * opens the compose screen, and for each row opens its menu and clicks the item with id 35,
 * expecting the favourite-added toast each time. The tests then read the list that
 * FavouriteActivity builds, and FavouriteDb directly, after a long-press removal. The second test
 * also reuses a row view to check that an empty body clears the text.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.data.Conversation;
import com.dorverix.favourite.FavouriteActivity;
import com.dorverix.favourite.FavouriteDb;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.SyncDbHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
        // SyncDbHelper keeps a static instance, so clearing it makes this test build a new helper
        // against its own provider instead of keeping one from an earlier test.
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
    }

    /** Texts the bodies into one thread and adds each from its message menu to Favourites. */
    private static void addFromTheMessageMenu(String... bodies) {
        Context app = RuntimeEnvironment.getApplication();
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        for (String body : bodies) {
            ContentValues values = new ContentValues();
            values.put("thread_id", thread);
            values.put("address", "5550100");
            values.put("body", body);
            values.put("type", 1);
            app.getContentResolver().insert(Uri.parse("content://sms"), values);
        }
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessageListView messages = compose.messageList;
        messages.measure(0, 0);
        // Laying the list out tall lets the adapter build every row by position.
        messages.layout(0, 0, 480, 4000);
        for (int position = 0; position < bodies.length; position++) {
            MessageListItem item = (MessageListItem) messages.getAdapter().getView(position, null, messages);
            compose.showMessageMenu(item, position, item.message);
            ListView menu = (ListView) compose.popupMenu.findViewById(R.id.listViewContextMenu);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Only the item with id 35 is clicked; its result is the favourite-added toast
                // checked below.
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == 35) {
                    menu.performItemClick(null, i, 35);
                }
            }
            // The popup is dismissed before the next row, so each row's menu is opened fresh and
            // each toast belongs to one add.
            compose.popupMenu.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(compose.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Two messages added from the thread's message menu are listed in Favourites; a long press removes one. */
    @Test
    public void messagesAddedFromTheMessageMenuAreListedAndRemovedByLongPress() {
        addFromTheMessageMenu("keep this", "and this");

        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favouriteList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("and this", ((TextView) row.findViewById(R.id.body)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // A touch-down with no up, then 600 ms of looper time, lets the row's long-press timer
        // fire and open its context menu.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ContextMenuDialog menu = (ContextMenuDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.listViewContextMenu);
        assertEquals(4, items.getAdapter().getCount()); // copy, forward, reply, remove
        // Index 3 is the last of the four items, the remove entry.
        items.performItemClick(null, 3, 0);

        assertEquals(1, FavouriteDb.getAllFavourites().size());
        // The count drops both in FavouriteDb and in the open list's adapter without rebuilding
        // the activity.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A favourite with no text shows an empty row, not the text of the row its view was recycled from. */
    @Test
    public void aFavouriteWithNoTextShowsNoTextInARecycledRow() {
        addFromTheMessageMenu("keep this", "");

        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favouriteList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("keep this", ((TextView) row.findViewById(R.id.body)).getText().toString());
        // The view built for position 0 is passed back as convertView, so the empty body must
        // overwrite "keep this" rather than leave it showing.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.body)).getText().toString());
    }
}
