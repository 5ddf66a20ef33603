/*
 * Checks QuickTextView against the quick messages provider: a stored message is listed, tapping it
 * hands its text to the registered TextChangeListener, and a message inserted later shows up in
 * the list. The listener appends to an EditText holding "Hi. ", so the check covers both the text
 * passed and that it is added after what was already typed.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.smspopup.provider.QuickMessageUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickTextViewTest {
    @Test
    public void aTappedQuickMessageIsInsertedAndAnAddedOneIsListed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContentValues values = new ContentValues();
        values.put("quickmessage_message", "On my way");
        activity.getContentResolver().insert(QuickMessageUris.CONTENT_URI, values);

        QuickTextView view = (QuickTextView) LayoutInflater.from(activity).inflate(R.layout.view_quicktext, null);
        activity.setContentView(view);
        final EditText body = new EditText(activity);
        body.setText("Hi. ");
        view.setClickListener(new TextChangeListener() {
            public void onTextChanged(CharSequence text) {
                body.append(text);
            }
        });
        ListView list = view.findViewById(R.id.list);
        // The list gets a size so it can build its rows before the click.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // Clicks position 0, the only stored message at this point.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Hi. On my way", body.getText().toString());

        // The same ContentValues are reused with new text for the second message.
        values.put("quickmessage_message", "Call me");
        activity.getContentResolver().insert(QuickMessageUris.CONTENT_URI, values);
        // Idles the main looper so the list's response to the provider change runs before the
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
