/*
 * Checks MmsWidgetViewsFactory, which supplies the rows of a conversation list widget. After
 * onDataSetChanged it must give one row per thread with the contact name, the last message, an
 * unread mark and a fill-in intent carrying the thread id. A newly received SMS must also ask the
 * widget manager to reload the list. setUp builds the factory for widget id 7 and calls onCreate
 * before each test.
 */
package com.dorverix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The shadow replaces AppWidgetManager for these tests, so reload requests land in a list the
 * tests can read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MmsWidgetViewsFactoryTest.RecordingAppWidgetManager.class)
public class MmsWidgetViewsFactoryTest {
    /** Records the reload requests that the framework would pass to the widget host. */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static, so it outlives a single test; setUp clears it. Each entry is "widgetId:viewId".
         */
        static final List<String> reloads = new ArrayList<String>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            reloads.add(appWidgetId + ":" + viewId);
        }
    }

    private Application app;
    private MmsWidgetViewsFactory factory;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = RuntimeEnvironment.getApplication();
        Contact.clearAll(app);
        RecordingAppWidgetManager.reloads.clear();
        factory = new MmsWidgetViewsFactory(app, new Intent().putExtra("appWidgetId", 7));
        factory.onCreate();
    }

    /**
     * Each SMS is inserted unread, so its thread shows the unread mark.
     */
    private void receive(String address, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        sms.put("date", date);
        sms.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void oneRowPerThreadWhoseTapOpensThatThread() {
        PhoneProviders.addContact("Ann", "5550100");
        receive("5550100", "lunch?", 1000L);
        receive("5550111", "call me", 2000L);
        factory.onDataSetChanged();

        // Two senders give two threads.
        assertEquals(2, factory.getCount());
        // Index 1 is Ann's thread, whose message at 1000 is older than the one from 5550111 at
        // 2000.
        RemoteViews views = factory.getViewAt(1);
        // As the host's list adapter marks its rows; then the row keeps its fill-in response.
        ReflectionHelpers.callInstanceMethod(views, "addFlags", ClassParameter.from(int.class, 2));
        View row = views.apply(app, new FrameLayout(app));
        assertEquals("Ann", text(row, R.id.widget_conversation_name));
        assertEquals("lunch?", text(row, R.id.widget_conversation_snippet));
        assertEquals(View.VISIBLE, row.findViewById(R.id.widget_conversation_unread).getVisibility());
        // The fill-in response is kept as a view tag under the framework's internal fillInIntent
        // id. Its mFillIntent field is the Intent a tap merges into the list's template.
        int fillIn = Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
        Intent open = ReflectionHelpers.getField(row.getTag(fillIn), "mFillIntent");
        // getOrCreateThreadId returns the thread the SMS landed in, and the default 0 makes a
        // missing extra fail.
        assertEquals(Conversation.getOrCreateThreadId(app, "5550100", 0), open.getLongExtra("thread_id", 0));
    }

    @Test
    public void anIncomingMessageReloadsTheWidget() {
        receive("5550100", "hello", 1000L);
        // onDataSetChanged is not called here, so the reload must follow from the insert alone.
        assertTrue(RecordingAppWidgetManager.reloads.contains("7:" + R.id.widget_listview));
        // Releases what onCreate set up before the next test runs.
        factory.onDestroy();
    }
}
