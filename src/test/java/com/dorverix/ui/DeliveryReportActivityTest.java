package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryReportActivityTest {

    /** The message menu's details entry opens the report: the recipient and the delivery status. */
    @Test
    public void theMessageDetailsShowTheRecipientAndItsDeliveryStatus() {
        PhoneProviders.install();
        Context app = RuntimeEnvironment.getApplication();
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550142")), 0);
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", "5550142");
        values.put("body", "did it arrive");
        values.put("type", 2);
        values.put("status", 0);
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms"), values);

        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessageListView list = compose.messageList;
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        MessageListItem item = (MessageListItem) list.getAdapter().getView(0, null, list);
        compose.showMessageMenu(item, 0, item.message);
        ListView menu = (ListView) compose.popupMenu.findViewById(R.id.listViewContextMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == 20) {
                menu.performItemClick(null, i, 20);
            }
        }
        Intent started = shadowOf(compose).getNextStartedActivity();
        assertEquals(DeliveryReportActivity.class.getName(), started.getComponent().getClassName());

        DeliveryReportActivity report = Robolectric.buildActivity(DeliveryReportActivity.class, started).setup().get();
        ListView rows = report.getListView();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(2, rows.getAdapter().getCount()); // the header and one recipient
        DeliveryReportListItem row = (DeliveryReportListItem) rows.getAdapter().getView(1, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.recipient)).getText().toString().contains("5550142"));
        assertEquals("Status: Delivered", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.sent_on)).getText().toString().startsWith("Sent on: "));
    }
}
