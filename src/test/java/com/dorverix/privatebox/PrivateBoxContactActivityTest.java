/*
 * Exercises PrivateBoxContactActivity, the list of numbers whose messages belong in the private
 * box. A number enters through a typed dialog or through the app's contact picker, and adding one
 * moves its existing SMS from box 0 into box 1; the row's delete icon undoes both. The private
 * contacts persist across tests, so setUp empties them first, and idle gives the background moves
 * time to finish before counts are read.
 */
package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.pick.ContactPickActivity;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxContactActivityTest {
    /**
     * A fixed 50 rounds of 10 ms with a looper idle each, about 0.5 s, with no condition checked.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Number of SMS in the given box, whatever their order.
     */
    private static int count(PrivateBoxContactActivity activity, int box) {
        Cursor cursor = SmsMmsDbManager.query2(activity, Uri.parse("content://sms"), new String[] {"body"},
                null, null, null, box);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** The private contacts' database outlives a test: start each with none. */
    @Before
    public void setUp() {
        PhoneProviders.install();
        // Removes every stored contact by the keys of getAllContacts, copied to a list first.
        PrivateBoxChecker.removeContacts(new java.util.ArrayList(PrivateBoxChecker.getAllContacts().keySet()));
    }

    @Test
    public void aTypedNumberBecomesPrivateAndItsDeleteIconRemovesIt() throws Exception {
        PrivateBoxContactActivity activity = Robolectric.setupActivity(PrivateBoxContactActivity.class);
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("body", "hello");
        // Inserted through the resolver with no box, so it lands in box 0 as the first counts
        // show.
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);

        PrivateBoxContactActivity.showAddNumberDialog(activity);
        // The dialog's view is the number field itself.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("5550100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PrivateBoxChecker.isExistPhone("5550100"));
        // Adding the number moved its one message from box 0 to box 1.
        assertEquals(0, count(activity, 0));
        assertEquals(1, count(activity, 1));
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // A fresh row view for position 0, whose delete icon is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        idle();
        assertFalse(PrivateBoxChecker.isExistPhone("5550100"));
        // Removing the contact brings the message back to box 0 and empties the list.
        assertEquals(1, count(activity, 0));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void twoContactsPickedInTheAppsPickerBecomePrivate() throws Exception {
        // Three contacts, of which only the first two are picked.
        PhoneProviders.addContact("Ann", "5550101");
        PhoneProviders.addContact("Bob", "5550102");
        PhoneProviders.addContact("Cy", "5550103");
        PrivateBoxContactActivity activity = Robolectric.setupActivity(PrivateBoxContactActivity.class);
        // The add button offers a choice of sources; item 0 is the app's own contact picker.
        activity.findViewById(R.id.rightButton).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

        // The picker is built from the very intent the activity started for a result.
        ContactPickActivity picker = Robolectric.buildActivity(ContactPickActivity.class, request.intent).setup().get();
        idle();
        ListView phones = (ListView) picker.findViewById(R.id.pick_list);
        // One row per phone number.
        assertEquals(3, phones.getCount());
        phones.performItemClick(null, 0, 0);
        phones.performItemClick(null, 1, 0);
        picker.findViewById(R.id.pick_done).performClick();
        assertTrue(picker.isFinishing());

        // Hands the picker's result back by hand, as the platform would on finish.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertTrue(PrivateBoxChecker.isExistPhone("5550101"));
        assertTrue(PrivateBoxChecker.isExistPhone("5550102"));
        // The unpicked contact stays out.
        assertFalse(PrivateBoxChecker.isExistPhone("5550103"));
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
    }
}
