/*
 * Follows a delivery report from settings to screen under Robolectric: the delivery-report
 * preference is switched on, a text is sent on subscription 1, and a status-report PDU is then fed
 * back through the delivery PendingIntent the shadow radio recorded. The thread's row is then
 * built to show its status icon. The message menu item with id 20 starts DeliveryReportActivity,
 * and that activity is built from the started intent to read the recipient row.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.settings.SmsMmsPreferenceActivity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class DeliveryReportActivityTest {

    /**
     * With delivery reports on, a text asks for its report; the network's report, through the
     * app's PendingIntent, shows in the thread and in the message menu's details.
     */
    @Test
    public void withDeliveryReportsOnTheReportComesBackAndTheDetailsShowIt() throws Exception {
        PhoneProviders.install();
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        ShadowSmsManager radio = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        radio.clearLastSentMultipartTextMessageParams(); // the radio outlives the test
        Context app = RuntimeEnvironment.getApplication();
        // Clicking the delivery-report preference on the settings screen flips its stored value,
        // as a user's tap would, before any text is sent.
        SmsMmsPreferenceActivity settings = Robolectric.setupActivity(SmsMmsPreferenceActivity.class);
        settings.findPreference("pref_key_sms_delivery_reports").performClick(settings.getPreferenceScreen());
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550142")), 0);
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        compose.messageEditor.setText("did it arrive");
        compose.findViewById(R.id.send_button_sms).performClick();
        // The send is not recorded at once, so this polls up to 100 times, 20 ms apart, for the
        // multipart params; the delivery intents read later come from them.
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The network's SMS-STATUS-REPORT for 5550142: status 0, received.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 0x06, 1, 7});
        // The recipient's number is BCD-encoded between the fixed header and trailer bytes, which
        // are given as they stand.
        pdu.write(PhoneNumberUtils.numberToCalledPartyBCD("5550142"));
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0, 0, 0, 0x42, 0x10, 0x10, 0x21, 0, 0, 0, 0});
        // Only the first delivery intent is fired, with RESULT_OK and the PDU in the "pdu" extra
        // marked "3gpp".
        radio.getLastSentMultipartTextMessageParams().getDeliveryIntents().get(0).send(app, Activity.RESULT_OK,
                new Intent().putExtra("pdu", pdu.toByteArray()).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();

        MessageListView list = compose.messageList;
        list.measure(0, 0);
        // A tall layout gives the list room, so the adapter's view for position 0 is the one sent
        // message.
        list.layout(0, 0, 480, 4000);
        MessageListItem item = (MessageListItem) list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, item.findViewById(R.id.status_icon).getVisibility());
        compose.showMessageMenu(item, 0, item.message);
        ListView menu = (ListView) compose.popupMenu.findViewById(R.id.listViewContextMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Only the item whose id is 20 is clicked; the next assertion expects it to start
            // DeliveryReportActivity.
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
        // Position 1 is the recipient row, after the header at 0.
        DeliveryReportListItem row = (DeliveryReportListItem) rows.getAdapter().getView(1, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.recipient)).getText().toString().contains("5550142"));
        assertEquals("Status: Delivered", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }
}
