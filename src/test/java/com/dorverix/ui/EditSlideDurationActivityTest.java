/*
 * Checks the slide duration editor under Robolectric. open() starts it for slide 1 of 3 with a
 * duration of 5. The Done button and EditSlideDurationKeyListener both refuse zero or empty input
 * and keep the screen open. A valid entry finishes the activity with the new duration and the
 * slide index in the result intent.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditSlideDurationActivityTest {

    /**
     * The extras give the slide index, slide count and starting duration; the editor is expected
     * to show the duration as text.
     */
    private static EditSlideDurationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSlideDurationActivity.class)
                .putExtra("slide_index", 1).putExtra("slide_total", 3).putExtra("dur", 5);
        return Robolectric.buildActivity(EditSlideDurationActivity.class, intent).setup().get();
    }

    /** Done with 8 gives back 8 s for slide 1; a zero is refused with a message and the screen stays. */
    @Test
    public void appliesValidDurationRefusesZero() {
        EditSlideDurationActivity activity = open();
        EditText text = (EditText) activity.findViewById(R.id.slide_duration_text);
        assertEquals("5", text.getText().toString());

        text.setText("0");
        activity.findViewById(R.id.slide_duration_done).performClick();
        // A zero entry leaves the activity open and sets an error on the field rather than
        // finishing.
        assertFalse(activity.isFinishing());
        assertNotNull(text.getError());

        text.setText("8");
        activity.findViewById(R.id.slide_duration_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries back both the new duration and the slide_index it was opened with, so
        // the caller can tell which slide to change.
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("dur", 0));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("slide_index", -1));
    }

    /** The D-pad centre applies on key down only; an empty entry is refused. */
    @Test
    public void dpadCentreAppliesOnKeyDown() {
        EditSlideDurationActivity activity = open();
        EditText text = (EditText) activity.findViewById(R.id.slide_duration_text);
        text.setText("");
        // A new listener is made for each key event, so no state is carried between events within
        // a listener.
        new EditSlideDurationKeyListener(activity).onKey(text, KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(activity.isFinishing());
        text.setText("12");
        // A key-up with a valid "12" does nothing; only the key-down that follows applies it.
        new EditSlideDurationKeyListener(activity).onKey(text, KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(activity.isFinishing());
        new EditSlideDurationKeyListener(activity).onKey(text, KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // This test reads only the duration from the result intent, not the result code.
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("dur", 0));
    }
}
