/*
 * Adds and removes keyword and phone-number rules through the blocker screens and checks the
 * effect with BlockerDatabase.isBlocked. add types into the first EditText of the current dialog
 * and confirms it. deleteFirst lays out the list and taps the delete icon on row 0. Both helpers
 * idle the looper or lay out the list before state is read, since list changes only show after the
 * main looper runs.
 */
package com.dorverix.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.SyncDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockerEntriesTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
    }

    /** Taps the add button and confirms the dialog with the text typed in. */
    private static void add(android.app.Activity activity, String text) {
        activity.findViewById(R.id.blocker_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No id is used to reach the dialog's field here, so the decor view is searched for it.
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order. It returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    /** Taps the delete icon of the first row. */
    private static void deleteFirst(android.app.Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.blocker_list);
        // Without populateItems the ListView has no child views, and getChildAt(0) would return
        // null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.blocker_item_delete).performClick();
    }

    @Test
    public void keywordsAreAddedAndDeletedAndAnEmptyOneIsRefused() {
        BlockerKeywordsActivity activity = Robolectric.setupActivity(BlockerKeywordsActivity.class);
        // The empty keyword is expected to be refused, so only "lottery" counts below.
        add(activity, "");
        add(activity, "lottery");
        assertEquals(1, activity.adapter.getCount());
        // A body that merely contains the keyword is enough to be blocked.
        assertTrue(BlockerDatabase.isBlocked("5550100", "a lottery win"));

        deleteFirst(activity);
        assertEquals(0, activity.adapter.getCount());
        assertFalse(BlockerDatabase.isBlocked("5550100", "a lottery win"));
    }

    @Test
    public void aTypedNumberIsBlacklistedAndDeleted() {
        BlockerBlacklistActivity activity = Robolectric.setupActivity(BlockerBlacklistActivity.class);
        activity.findViewById(R.id.blocker_add).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the choice dialog opens the dialog for typing a number.
        shadowOf(choice.getListView()).performItemClick(2);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(input.getWindow().getDecorView()).setText("5550100");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.entries.size());
        // The entry was typed without a plus, yet a sender with a leading plus is expected to
        // match it.
        assertTrue(BlockerDatabase.isBlocked("+5550100", "hi"));

        deleteFirst(activity);
        assertEquals(0, activity.entries.size());
        // After deletion the same number is no longer blocked.
        assertFalse(BlockerDatabase.isBlocked("5550100", "hi"));
    }
}
