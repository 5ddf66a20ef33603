/*
 * Checks the recipients field of a new ComposeMessageActivity: with two contacts in the fake
 * providers, typing a fragment of one name narrows the suggestions to that contact, and committing
 * the first completion makes its number a recipient. The activity is given window focus so the
 * field can show its drop-down.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;

import com.dorverix.provider.PhoneProviders;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipientsEditorTest {

    /** Typing part of a name suggests the contact; taking the suggestion makes its number a recipient. */
    @Test
    public void typingANameSuggestsTheContactAndPickingItAddsItsNumber() throws InterruptedException {
        PhoneProviders.install();
        PhoneProviders.addContact("Annabel Lee", "5550123");
        PhoneProviders.addContact("Bob Stone", "5550456");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComposeMessageActivity.class)).setup()
                .windowFocusChanged(true).get();
        RecipientsEditor editor = activity.recipientsEditor;
        editor.requestFocus();
        // Cleared first so only "anna" is in the field when filtering starts.
        editor.setText("");
        editor.append("anna");
        // Filtering runs off the main thread, so this polls up to 100 times, 20 ms apart, until a
        // suggestion appears.
        for (int i = 0; i < 100 && editor.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more drain lets any results still posted settle before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getAdapter().getCount());
        // Column 1 of the suggestion row is expected to hold the name; "anna" matches Annabel Lee
        // regardless of case and not Bob Stone.
        assertEquals("Annabel Lee", ((Cursor) editor.getAdapter().getItem(0)).getString(1));

        editor.showDropDown(); // the list the field shows once it has suggestions and focus
        editor.onCommitCompletion(new CompletionInfo(0, 0, null)); // the first one is taken
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("5550123"), editor.getRecipients());
    }
}
