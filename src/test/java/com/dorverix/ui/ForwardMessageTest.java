/*
 * Runs three Robolectric scenarios in which a message or a number is handed to a compose screen:
 * an SMS forwarded from its row's menu, a favourite forwarded from its long-press menu, and the
 * "send message" entry of a number link. Each test drives the real views, then started() takes the
 * intent the application recorded, builds that activity from it and checks its editors or
 * recipients. setUp gives every test the same store: the phone providers, a cleared database
 * helper singleton, a cleared SMS radio and an existing thread for 5550100.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.data.Conversation;
import com.dorverix.favourite.FavouriteActivity;
import com.dorverix.favourite.FavouriteDb;
import com.dorverix.favourite.FavouriteItem;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Forwarding from the message menu and the favourites, and the number link's "send message". */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {
    private Application app;
    private long thread;

    @Before
    public void setUp() {
        // The providers go in before anything below touches the content resolver.
        PhoneProviders.install();
        // SyncDbHelper's static instance field outlives a single test in the same JVM, so it is
        // cleared here.
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
        // Subscription 1 becomes the default and its last recorded multipart send is cleared, so
        // the forwarding test's polling loop sees only its own send.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentMultipartTextMessageParams();
        app = RuntimeEnvironment.getApplication();
        // The thread id for the one-address set {5550100}; openThreadWith files its message under
        // this id.
        thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        // Run after the thread is created, so Conversation's cache holds nothing from before it
        // existed.
        Conversation.invalidateCache();
    }

    /** The thread 5550100 with one received message, its row. */
    private MessageListItem openThreadWith(String body) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", "5550100");
        values.put("body", body);
        // Type 1 is the provider's received (inbox) type, so the row shows as an incoming message.
        values.put("type", 1);
        values.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms"), values);
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        // Drains the main looper so work posted during setup has run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        MessageListView list = activity.messageList;
        // The list is measured and laid out by hand at 480 by 4000 pixels, so it has a size before
        // a row is requested.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Position 0 is the one message inserted above; getView builds a fresh row view from the
        // adapter.
        return (MessageListItem) list.getAdapter().getView(0, null, list);
    }

    /** The activity that was started last, built from its intent, which names it. */
    private <T extends ComposeMessageActivity> T started(Class<T> type) {
        // The next recorded start intent; the caller's earlier click must be the one that produced
        // it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checking the class name first makes a wrong screen fail here with a clear message
        // instead of a cast error further on.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The generic type lets callers get ForwardMessageActivity or
        // SpecifyPhoneNumberMessageActivity without a cast.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anSmsForwardedFromTheMessageMenuGoesToTheNewRecipientAndTheScreenCloses() throws Exception {
        MessageListItem row = openThreadWith("pass this on");
        ComposeMessageActivity compose = (ComposeMessageActivity) row.getContext();
        // Opens the menu for the message at position 0.
        compose.showMessageMenu(row, 0, row.message);
        ListView items = (ListView) compose.popupMenu.findViewById(R.id.listViewContextMenu);
        // Scans the popup's entries and clicks each one whose item id is 15, passing 15 as the
        // click id.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == 15) {
                items.performItemClick(null, i, 15);
            }
        }

        // started() asserts that the click opened ForwardMessageActivity.
        ForwardMessageActivity forward = started(ForwardMessageActivity.class);
        assertEquals("pass this on", forward.messageEditor.getText().toString());
        // The forwarded body arrives with no recipient, so the recipients editor must be on show.
        assertTrue(forward.isRecipientsEditorVisible());
        // The number is typed followed by a comma and space, the way a user ends an entry.
        forward.recipientsEditor.setText("5550199, ");
        forward.findViewById(R.id.send_button_sms).performClick();
        ShadowSmsManager radio = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        // The send may finish off the main thread, so this polls up to 100 times, sleeping 20 ms
        // and draining the main looper each round: about 2 seconds before the assertions below
        // fail on a null.
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5550199", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The short body goes out as a single part.
        assertEquals(Arrays.asList("pass this on"), radio.getLastSentMultipartTextMessageParams().getParts());
        // After the send, the forward screen is finishing.
        assertTrue(forward.isFinishing());
    }

    @Test
    public void aFavouriteForwardedFromItsMenuOpensWithItsBody() {
        FavouriteItem item = new FavouriteItem();
        item.address = "5550100";
        item.body = "worth keeping";
        // FavouriteItem keeps its date as a string of epoch milliseconds.
        item.date = String.valueOf(System.currentTimeMillis());
        FavouriteDb.addFavourite(item);
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.favouriteList);
        // The row view is built straight from the adapter for position 0, the only favourite.
        View row = list.getAdapter().getView(0, null, list);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), with no ACTION_UP after it, starts the press.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 600 ms of looper time passes the platform's default long-press timeout of 500 ms, so the
        // row's long-press menu opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The menu is the latest dialog shown.
        ContextMenuDialog menu = (ContextMenuDialog) ShadowDialog.getLatestDialog();
        ((ListView) menu.findViewById(R.id.listViewContextMenu)).performItemClick(null, 1, 0); // forward

        ForwardMessageActivity forward = started(ForwardMessageActivity.class);
        assertEquals("worth keeping", forward.messageEditor.getText().toString());
        // The favourite carries no recipient, so the recipients editor is on show for one to be
        // typed.
        assertTrue(forward.isRecipientsEditorVisible());
    }

    @Test
    public void theNumberLinksSendMessageOpensAScreenAddressedToTheNumber() {
        MessageListItem row = openThreadWith("Call 5550177 now");
        // The message text is a Spanned; the link spans are found on it by type.
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.text_view)).getText();
        // The first MessageLinkSpan, the one over 5550177, is clicked with the row as its view.
        text.getSpans(0, text.length(), MessageLinkSpan.class)[0].onClick(row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2); // send message

        // started() asserts that the screen addressed to a number opened.
        SpecifyPhoneNumberMessageActivity compose = started(SpecifyPhoneNumberMessageActivity.class);
        // The number comes in the intent, so the editor stays hidden and the recipient list holds
        // exactly that number.
        assertFalse(compose.isRecipientsEditorVisible());
        assertEquals(1, compose.getRecipients().size());
        assertEquals("5550177", compose.getRecipients().get(0).getNumber());
    }
}
