package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.favourite.FavouriteActivity;
import com.dorverix.favourite.FavouriteDb;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.SyncDbHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
    }

    @Test
    public void aMessageAddedFromItsMenuIsListedAndRemovedByLongPress() {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class).get();
        ContentValues values = new ContentValues();
        values.put("address", "5550100");
        values.put("body", "keep this");
        values.put("type", 1);
        compose.getContentResolver().insert(Uri.parse("content://sms"), values);
        Cursor c = compose.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
        c.moveToFirst();
        MessageInfo message = new MessageInfo(compose, "sms", c, 0, null);
        c.close();
        new MessageMenuItemListener(compose, message, 0).onMenuItemClick(new RoboMenuItem(35));
        assertEquals(compose.getString(R.string.favourite_added), ShadowToast.getTextOfLatestToast());

        FavouriteActivity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.favouriteList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("keep this", ((TextView) row.findViewById(R.id.body)).getText().toString());

        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ContextMenuDialog menu = (ContextMenuDialog) ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.listViewContextMenu);
        assertEquals(4, items.getAdapter().getCount()); // copy, forward, reply, remove
        items.performItemClick(null, 3, 0);

        assertNull(FavouriteDb.getAllFavourites());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
