package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.services.SmsReceiverService;
import com.dorverix.util.AppearancePrefs;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private Application app;
    /**
     * Thread id of 5550100, created again in setUp for every test; every row that message()
     * inserts belongs to it.
     */
    private long thread;

    @Before
    public void setUp() {
        PhoneProviders.install();
        // Sends go to subscription 1, and clearing that manager's last send means awaitSent and
        // the null checks see only this test's send.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).clearLastSentMultipartTextMessageParams();
        app = RuntimeEnvironment.getApplication();
        thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        Conversation.invalidateCache(); // earlier tests' threads and addresses
        AddressLookup.getInstance(0).load();
    }

    /**
     * Inserts one row from 5550100 into the thread, dated now, with the given Telephony type and
     * status (-1 none, 0 complete), and returns the new row's Uri.
     */
    private Uri message(String body, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", "5550100");
        values.put("body", body);
        values.put("type", type);
        values.put("status", status);
        values.put("date", System.currentTimeMillis());
        return app.getContentResolver().insert(SMS, values);
    }

    /**
     * Returns the controller rather than the activity so that tests can pause, stop or resume it.
     */
    private ActivityController<ComposeMessageActivity> open(Intent intent) {
        ActivityController<ComposeMessageActivity> controller =
                Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ActivityController<ComposeMessageActivity> openThread() {
        return open(ComposeMessageActivity.createComposeIntent(app, thread, 0));
    }

    /**
     * Measures with unspecified specs and lays the list out 480 by 4000 so that its rows are
     * attached, then builds a fresh view for the position without recycling one, giving the row as
     * the adapter renders it now.
     */
    private static MessageListItem row(ComposeMessageActivity activity, int position) {
        MessageListView list = activity.messageList;
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (MessageListItem) list.getAdapter().getView(position, null, list);
    }

    /** Clicks the per-message menu's entry of this id. */
    private static void choose(ComposeMessageActivity activity, int id) {
        // popupMenu is only set once a message menu has been shown, so a menu must be open first;
        // every entry whose id matches is clicked.
        android.widget.ListView list = (android.widget.ListView) activity.popupMenu.findViewById(R.id.listViewContextMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, id);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The label of the per-message menu's entry of this id. */
    private static String title(ComposeMessageActivity activity, int id) {
        ListView list = (ListView) activity.popupMenu.findViewById(R.id.listViewContextMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                return ((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle().toString();
            }
        }
        // Null when the open menu has no entry with this id.
        return null;
    }

    /**
     * Polls up to 100 times with 20 ms sleeps (about 2 s) and returns null if nothing was sent in
     * that time.
     */
    private ShadowSmsManager.TextMultipartParams awaitSent() throws InterruptedException {
        ShadowSmsManager radio = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return radio.getLastSentMultipartTextMessageParams();
    }

    private int typeOf(String body) {
        Cursor cursor = app.getContentResolver().query(SMS, new String[] {"type"}, "body = ?", new String[] {body}, null);
        try {
            // Gives -1 when no row has this body and the first match's type when several rows do.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private void send(ComposeMessageActivity activity, String body) {
        activity.messageEditor.setText(body);
        activity.findViewById(R.id.send_button_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void threadShowsItsMessagesWithStatusNewestLastAndNewOnesAsTheyArrive() {
        // Inserted oldest first: an inbox row, a sent row with status complete, a failed row and
        // an outbox row; the asserts expect a status icon on the sent row, the speaker icon on the
        // failed row and "Sending…" on the outbox row, all in insertion order.
        message("got it", 1, -1);
        message("delivered one", 2, 0);
        message("failed one", 5, -1);
        message("sending one", 4, -1);
        ComposeMessageActivity activity = openThread().get();
        assertEquals(4, activity.messageList.getCount());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.status_icon).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.speakerIcon).getVisibility());
        assertEquals("Sending…", ((android.widget.TextView) row(activity, 3).findViewById(R.id.info_view)).getText().toString());

        // A row inserted while the screen is open reaches the list after one looper idle and shows
        // up last, at position 4.
        message("a new one", 1, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.messageList.getCount());
        assertEquals("a new one", row(activity, 4).message.body);
    }

    @Test
    public void sendToTheThreadQueuesTheTextAndTheRadioSendsIt() throws Exception {
        ComposeMessageActivity activity = openThread().get();
        send(activity, "hello there");
        ShadowSmsManager.TextMultipartParams sent = awaitSent();
        assertNotNull(sent);
        assertEquals("5550100", sent.getDestinationAddress());
        assertEquals(Arrays.asList("hello there"), sent.getParts());
        // The row stays at type 4 (outbox), because nothing here reports the send as done.
        assertEquals(4, typeOf("hello there"));
        assertEquals("", activity.messageEditor.getText().toString());
    }

    /** The radio's error comes back through the PendingIntent the app gave it: failed, with the toast. */
    @Test
    public void aSendErrorMovesTheTextToFailedWithAToast() throws Exception {
        ComposeMessageActivity activity = openThread().get();
        send(activity, "no signal");
        // Fires the first sent PendingIntent with a generic failure, the path the radio takes to
        // report an error.
        awaitSent().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the other started services until it reaches the intent for SmsReceiverService.
        while (!SmsReceiverService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is created and started by hand with flags 0 and start id 1; the type is then
        // polled because it moves the row to failed off the test thread.
        Robolectric.buildService(SmsReceiverService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 100 && typeOf("no signal") != 5; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, typeOf("no signal"));
        assertEquals(app.getString(R.string.toast_message_not_sent), ShadowToast.getTextOfLatestToast());
    }

    /** A scheduled message's row shows its text, not the schedule's marker. */
    @Test
    public void aScheduledRowShowsOnlyItsText() {
        // The marker's time is a day ahead (86400000 ms = 24 h); the row is stored as sent (type
        // 2).
        message("Happy birthday!#scs#" + (System.currentTimeMillis() + 86400000L) + "_%@tag#sce#", 2, -1);
        ComposeMessageActivity activity = openThread().get();
        assertEquals("Happy birthday!", ((TextView) row(activity, 0).findViewById(R.id.text_view)).getText().toString());
    }

    /** A tap on a row shown again (its text cached) opens its number's dialog; "Send message" sends to it. */
    @Test
    public void aNumberInAMessageOpensItsDialogAndSendsFromIt() throws Exception {
        message("5550388", 1, -1);
        ComposeMessageActivity activity = openThread().get();
        row(activity, 0);
        MessageListItem item = row(activity, 0);
        long now = System.currentTimeMillis();
        // A down and an up 50 ms apart at (1, 1), so the row takes it as a tap.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView actions = dialog.getListView();
        actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 2); // Send message
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecifyPhoneNumberMessageActivity.class.getName(), started.getComponent().getClassName());

        // SpecifyPhoneNumberMessageActivity is a ComposeMessageActivity, so send() works on it,
        // and its send goes to the number that was tapped.
        ComposeMessageActivity specify = Robolectric.buildActivity(SpecifyPhoneNumberMessageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        send(specify, "on my way");
        assertEquals("5550388", awaitSent().getDestinationAddress());
    }

    /** A tap on the number inside a longer text opens that number's dialog; "Send message" sends to it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured, so the tap lands on the number
    public void aTapOnANumberInsideATextOpensItsDialogAndSendsFromIt() throws Exception {
        message("Call me at 5553344 please", 1, -1);
        ComposeMessageActivity activity = openThread().get();
        row(activity, 0);
        TextView body = (TextView) activity.messageList.getChildAt(0).findViewById(R.id.text_view);
        Layout layout = body.getLayout();
        // Three characters into "5553344", so the point lies inside the number rather than on its
        // edge.
        int at = body.getText().toString().indexOf("5553344") + 3;
        float x = body.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        // Layout positions are relative to the text area, so the total left and top padding is
        // added; one pixel above the baseline keeps y inside the line's glyphs.
        float y = body.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(at)) - 1;
        long now = SystemClock.uptimeMillis();
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 2); // Send message
        Intent started = shadowOf(activity).getNextStartedActivity();
        ComposeMessageActivity specify = Robolectric.buildActivity(SpecifyPhoneNumberMessageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        send(specify, "calling back");
        assertEquals("5553344", awaitSent().getDestinationAddress());
    }

    @Test
    public void anMmstoLinkOpensTheThreadOfItsNumber() {
        ComposeMessageActivity activity = open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mmsto:5550100"))).get();
        // An mmsto: link for a known number opens that thread directly, with the recipients editor
        // hidden.
        assertFalse(activity.isRecipientsEditorVisible());
        assertEquals("5550100", activity.getRecipients().get(0).getNumber());
    }

    @Test
    public void aSubjectMakesTheMessageMultimediaAndLeavesTheBodyAlone() {
        ComposeMessageActivity activity = openThread().get();
        activity.messageEditor.setText("body");
        // Showing the subject editor and typing a subject turns the message into MMS without
        // touching the body; clearing the subject turns it back into SMS.
        ComposeMessageActivity.showSubjectEditor(activity, true);
        activity.subjectEditor.setText("news");
        assertEquals("body", activity.messageEditor.getText().toString());
        assertTrue(activity.workingMessage.isMms());
        activity.subjectEditor.setText("");
        assertFalse(activity.workingMessage.isMms());
    }

    @Test
    public void sendToANewRecipientTypedIntoTheEditor() throws Exception {
        ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class)).get();
        activity.recipientsEditor.setText("5550199, ");
        send(activity, "first words");
        assertEquals("5550199", awaitSent().getDestinationAddress());
        assertFalse(activity.isRecipientsEditorVisible());
    }

    @Test
    public void anInvalidAddressOrAnEmptyBodyIsRefused() throws Exception {
        ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class)).get();
        activity.recipientsEditor.setText("5550199, ");
        activity.messageEditor.setText("   ");
        // A body of only spaces keeps the send button disabled even with a valid recipient.
        assertFalse(activity.findViewById(R.id.send_button_sms).isEnabled());

        // "+" is not a valid address: the send shows a dialog, and nothing is stored or passed to
        // the radio.
        activity.recipientsEditor.setText("+, ");
        send(activity, "words");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(-1, typeOf("words"));
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void leavingWithTextSavesADraftThatReopeningRestoresAndAnEmptyOneIsDropped() {
        ActivityController<ComposeMessageActivity> controller = openThread();
        controller.get().messageEditor.setText("half written");
        // Pausing and stopping with text in the editor stores it as a draft (type 3), and opening
        // the thread again puts it back in the editor.
        controller.pause().stop();
        assertEquals(3, typeOf("half written"));
        assertEquals("half written", openThread().get().messageEditor.getText().toString());

        ActivityController<ComposeMessageActivity> again = openThread();
        // Leaving with an emptied editor removes the stored draft, so no row has that body
        // afterwards.
        again.get().messageEditor.setText("");
        again.pause().stop();
        assertEquals(-1, typeOf("half written"));
    }

    @Test
    public void aDelayedSendCountsDownAndCancellingKeepsItFromTheRadio() throws Exception {
        // The delay is set to 5 and the looper is later advanced 6 s, past the countdown, so a
        // send that was not cancelled would have reached the radio.
        AppearancePrefs.setDelaySend(app, 5);
        ComposeMessageActivity activity = openThread().get();
        activity.messageEditor.setText("wait for it");
        activity.findViewById(R.id.send_button_sms).performClick();
        MessageListItem item = row(activity, 0);
        assertEquals(View.VISIBLE, item.progressView.getVisibility());
        // A click on the countdown cancels the send; the row ends as failed (type 5) and the radio
        // never gets it.
        item.progressView.performClick();
        for (int i = 0; i < 100 && typeOf("wait for it") != 5; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Thread.sleep(200);
        assertEquals(5, typeOf("wait for it"));
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void theMessageMenuLocksAndDeletesAMessage() {
        message("keep me", 1, -1);
        ComposeMessageActivity activity = openThread().get();
        MessageInfo info = row(activity, 0).message;
        activity.showMessageMenu(row(activity, 0), 0, info);
        // The ids in the message menu: 28 locks the message, 24 copies its text to the clipboard,
        // 21 is "Delete" and 20 is "Message details".
        choose(activity, 28);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(activity, 0).message.locked);

        activity.showMessageMenu(row(activity, 0), 0, row(activity, 0).message);
        choose(activity, 24);
        assertEquals("keep me", ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        activity.showMessageMenu(row(activity, 0), 0, row(activity, 0).message);
        assertEquals("Delete", title(activity, 21));
        assertEquals("Message details", title(activity, 20));
        choose(activity, 21);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.messageList.getCount());
    }

    /** A touch on the row shown at this position; one held 600 ms opens its menu. */
    private static void touch(ComposeMessageActivity activity, int position, long millis) {
        row(activity, position);
        View item = activity.messageList.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + millis,
                millis > 500 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a row opens no message menu, even once the long-press time has passed; a long press does. */
    @Test
    public void aTapOnARowOpensNoMenuAndALongPressDoes() {
        message("see you", 1, -1);
        ComposeMessageActivity activity = openThread().get();
        touch(activity, 0, 50);
        // Advancing past the long-press time after the tap shows that no delayed long press fires
        // from it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertNull(activity.popupMenu);
        touch(activity, 0, 600);
        assertTrue(activity.popupMenu.isShowing());
    }

    @Test
    public void selectMessagesCountsTheCheckedRowsAndDeletesThem() throws InterruptedException {
        message("one", 1, -1);
        message("two", 1, -1);
        message("three", 1, -1);
        ComposeMessageActivity activity = openThread().get();
        // Rows are "one", "two", "three"; the middle one stays unselected and must be the only
        // survivor.
        String kept = row(activity, 1).message.body;
        // A long press on row 0 opens its menu, and entry 34 starts selection with row 0 checked;
        // the tap on row 2 checks it as well, so the bar shows 2.
        touch(activity, 0, 600);
        choose(activity, 34);
        touch(activity, 2, 50);
        View bar = activity.getWindow().getDecorView();
        assertEquals("2", ((TextView) bar.findViewById(R.id.selected_count)).getText().toString());
        bar.findViewById(R.id.blocker_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion ends off the main thread, so this polls until the list shrinks, up to about 2
        // s.
        for (int i = 0; i < 100 && activity.messageList.getCount() > 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.messageList.getCount());
        assertEquals(kept, row(activity, 0).message.body);
    }

    @Test
    public void enterInTheRecipientsBoxTakesTheRecipientsWithoutALineBreak() {
        ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class)).get();
        activity.recipientsEditor.requestFocus();
        activity.recipientsEditor.setText("5550199");
        // Puts the cursor after the seventh and last character, so Enter comes at the end of the
        // number.
        activity.recipientsEditor.setSelection(7);
        activity.recipientsEditor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_ENTER));
        // Enter leaves the text without a newline and takes 5550199 as the working message's
        // recipient.
        assertEquals("5550199", activity.recipientsEditor.getText().toString());
        assertEquals(Arrays.asList("5550199"), activity.workingMessage.getRecipientNumbers());
    }

    @Test
    public void aPickedSuggestionForTheOnlyRecipientMovesTypingToTheBody() {
        ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class)).get();
        activity.recipientsEditor.requestFocus();
        activity.recipientsEditor.setText("5550199, ");
        // Picking the first suggestion while this is the only recipient moves focus to the message
        // editor.
        activity.recipientsEditor.onItemClick(null, null, 0, 0);
        assertTrue(activity.messageEditor.hasFocus());
    }

    @Test
    public void backOnTheScreenTheTitleNamesTheRecipientTypedWithoutAComma() {
        ActivityController<ComposeMessageActivity> controller = open(new Intent(app, ComposeMessageActivity.class));
        controller.get().recipientsEditor.setText("5550199");
        // The number is typed with no trailing comma; after pause and resume the action bar title
        // still names it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5550199", controller.get().getSupportActionBar().getTitle().toString());
    }
}
