/*
 * Checks that a message row built by MessageListAdapter takes its text size, typeface style and
 * bubble background from the default shared preferences. The three settings are committed before
 * the adapter exists, and a single-row MatrixCursor shaped by BubbleResources.projection supplies
 * the message. The row's body text view and custom_style background are then compared with what
 * those settings should produce.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageRowAppearanceTest {
    @Test
    public void fontSizeFontAndBubbleStyleFromTheAppearanceSettingsShapeAMessageRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes synchronously, so the values are in place before the row reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("font_size", "Huge")
                .putString("pref_theme_select_font", "MONOSPACE;BOLD;system;null;null;")
                .putInt("pref_appearance_conversation_ui_bubble_style", 9)
                .commit();
        MatrixCursor cursor = new MatrixCursor(BubbleResources.projection);
        // The values must line up with BubbleResources.projection column by column, or the adapter
        // reads the wrong fields.
        cursor.addRow(new Object[]{"sms", 1L, 1L, "5550100", "hello", 1000L, 1000L, 1, 1, -1, 0, 0,
                null, null, null, null, null, null, null, 1000L, null, null});
        MessageListAdapter adapter = new MessageListAdapter(activity, cursor, 0, null);
        FrameLayout parent = new FrameLayout(activity);
        // Text size of a plain TextView, the baseline the Huge setting is measured against.
        float normalSize = new TextView(activity).getTextSize();

        MessageListItem row = (MessageListItem) adapter.getView(0, null, parent);

        TextView body = (TextView) row.findViewById(R.id.text_view);
        // Huge is expected to scale the body by 1.3; half a pixel of slack allows for rounding.
        assertEquals(normalSize * 1.3f, body.getTextSize(), 0.5f);
        assertEquals(Typeface.BOLD, body.getTypeface().getStyle());
        // Bubble style 9 is expected to give this row the bubble_recv_10 background.
        assertEquals(R.drawable.bubble_recv_10,
                shadowOf(row.findViewById(R.id.custom_style).getBackground()).getCreatedFromResId());
    }
}
