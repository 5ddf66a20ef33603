/*
 * Drives the SIM messages screen end to end: three messages are seeded in the fake phone
 * providers, the screen is reached through the settings hub's row, and its list is checked, cut by
 * one from a long-press delete, then emptied by delete-all. Each deletion waits on a confirm
 * dialog, so confirm() presses its positive button and drains the main looper before the list is
 * read again. rows() flattens the adapter's cursor rows into one string so each list check is a
 * single comparison.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.settings.MessagingPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageSimMessagesTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the addSimMessage calls the test makes.
        PhoneProviders.install();
    }

    @Test
    public void listsTheSimMessagesThenDeletesOneAndThenAll() {
        PhoneProviders.addSimMessage("5550100", "first", 1000L);
        PhoneProviders.addSimMessage("5550101", "second", 2000L);
        PhoneProviders.addSimMessage("5550102", "third", 3000L);
        // opened from the settings hub's SIM messages row
        MessagingPreferenceActivity hub = Robolectric.setupActivity(MessagingPreferenceActivity.class);
        hub.findPreference("pref_key_sim_messages").performClick(hub.getPreferenceScreen());
        // The click must start the SIM screen; that started intent is reused below to build the
        // activity, so it opens with what the hub sent.
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(ManageSimMessages.class.getName(), opened.getComponent().getClassName());
        ManageSimMessages screen = Robolectric.buildActivity(ManageSimMessages.class, opened).setup().get();
        // Runs the posted main-thread work so the list's content is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.sim_messages);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("5550100 first, 5550101 second, 5550102 third", rows(list));

        // delete the second from its long-press menu, after the confirm
        final AdapterView.AdapterContextMenuInfo second = new AdapterView.AdapterContextMenuInfo(null, 1, 2);
        // Menu item 2 gets a context-menu info for position 1 with id 2, as a long-press would
        // supply; positions are zero-based, so the second row, 5550101, is the one removed.
        screen.onContextItemSelected(new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return second;
            }
        });
        confirm();
        assertEquals("5550100 first, 5550102 third", rows(list));

        // delete all from the options menu, after the confirm
        shadowOf(screen).clickMenuItem(1);
        // Item 1 of the options menu is delete-all here; once confirmed, the list is hidden and
        // the note shows the empty text instead.
        confirm();
        TextView note = screen.findViewById(R.id.sim_messages_note);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(screen.getString(R.string.sim_messages_empty), note.getText().toString());
    }

    /**
     * Presses the positive button of the newest dialog, then drains the main looper so the
     * deletion's effect reaches the list before the next check.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns "" for an empty adapter; otherwise each row becomes "address body", joined by ", ".
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is read as a cursor already placed on that row, so the columns are
            // looked up by name.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            // The separator is skipped when i is 0, so there is no leading comma.
            rows.append(i > 0 ? ", " : "").append(row.getString(row.getColumnIndexOrThrow("address")))
                    .append(' ').append(row.getString(row.getColumnIndexOrThrow("body")));
        }
        return rows.toString();
    }
}
