/*
 * Robolectric tests for the quick-message settings screen. Each test builds the activity, adds
 * messages through its menu and add dialog, then reads the quick-message provider back to see what
 * was stored. The add helper fills the activity's input field, presses the dialog's positive
 * button and drains the main looper so that posted work finishes before any query. One test takes
 * a single row through insert, update and delete using the activity's static helpers, and checks
 * that an empty text is not stored. The other makes a message the default from its context menu
 * and checks that the quick-text picker lists it first.
 */
package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.smspopup.provider.QuickMessageUris;
import com.dorverix.ui.QuickTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigQuickMessagesActivityTest {

    /**
     * Queries every quick message, asserts the row count and returns the first row's text, or null
     * when there are no rows. Callers that expect zero rows use it only for the count check.
     */
    private static String onlyMessage(ConfigQuickMessagesActivity activity, int expectedRows) {
        Cursor c = activity.getContentResolver().query(QuickMessageUris.CONTENT_URI, null, null, null, null);
        assertEquals(expectedRows, c.getCount());
        String text = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("quickmessage_message")) : null;
        c.close();
        return text;
    }

    /**
     * The dialog is fetched as the latest one shown, so this relies on the menu click opening it
     * synchronously.
     */
    private static void add(ConfigQuickMessagesActivity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.addInput.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the positive click posted to the main thread, so the caller's next query
        // sees the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesAreAddedEditedAndDeletedAndAnEmptyOneIsRefused() {
        ConfigQuickMessagesActivity activity = Robolectric.setupActivity(ConfigQuickMessagesActivity.class);
        // An empty entry must store nothing, so the table count stays at zero.
        add(activity, "");
        onlyMessage(activity, 0);

        add(activity, "Call you later");
        assertEquals("Call you later", onlyMessage(activity, 1));

        // The row's _id is read back because update and remove both address a message by that id
        // string.
        Cursor c = activity.getContentResolver().query(QuickMessageUris.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        c.close();
        ConfigQuickMessagesActivity.updateMessage(activity, id, "In a meeting");
        assertEquals("In a meeting", onlyMessage(activity, 1));

        ConfigQuickMessagesActivity.removeMessage(activity, id);
        onlyMessage(activity, 0);
    }

    @Test
    public void theMessageMadeDefaultComesFirstInTheQuickTextPicker() {
        ConfigQuickMessagesActivity activity = Robolectric.setupActivity(ConfigQuickMessagesActivity.class);
        add(activity, "Call you later");
        add(activity, "In a meeting");
        ListView list = (ListView) activity.findViewById(R.id.quickmessage_list);
        // Idling lets the list lay out its rows; child 1 is then the second message added.
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the second message opens its menu; its third item sets the default.
        list.showContextMenuForChild(list.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // A freshly inflated picker reads the stored messages on its own. Its position 0 must be
        // the message just made default, even though that message was added second.
        QuickTextView picker = (QuickTextView) LayoutInflater.from(activity).inflate(R.layout.view_quicktext, null);
        ListView rows = (ListView) picker.findViewById(R.id.list);
        assertEquals("In a meeting", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
    }
}
