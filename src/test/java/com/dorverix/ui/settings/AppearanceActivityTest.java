/*
 * Drives the appearance settings screen through its dialogs and list rows. One test picks a bubble
 * style from the style dialog's list and a sent-bubble colour from the colour picker's seek bars,
 * then reads both back through AppearancePrefs. The other test taps the inbox-background checkbox
 * and answers the image picker with an OK result that carries no data. It then checks that the
 * screen stays open, the box is checked and no second picker is started. A recursive helper
 * collects views of a given class from a dialog's view tree.
 */
package com.dorverix.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorverix.colorpicker.ColorPickerPreference;
import com.dorverix.util.AppearancePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppearanceActivityTest {
    @Test
    public void theChosenBubbleStyleAndCustomColourAreStored() {
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class).setup().get();

        activity.onPreferenceTreeClick(activity.getPreferenceScreen(),
                activity.findPreference("pref_appearance_conversation_ui_bubble_style"));
        // The latest dialog is taken as the style dialog, and its first ListView is taken as the
        // style list, which must offer 20 entries.
        ListView styles = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(20, styles.getAdapter().getCount());
        // Clicking position 4, with id 4, must store style 4, so the stored value is expected to
        // equal the list position.
        styles.performItemClick(styles.getAdapter().getView(4, null, styles), 4, 4);
        assertEquals(4, AppearancePrefs.getBubbleStyle(activity));

        ((ColorPickerPreference) activity.findPreference("pref_appearance_conversation_ui_sent_bubble_color")).showPickerDialog(null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Seek bars come back in tree order, so indexes 1 and 2 rely on the picker's layout
        // placing them second and third.
        ArrayList<View> bars = find(picker.getWindow().getDecorView(), SeekBar.class);
        // Hue 0 at full saturation and value: red.
        ((SeekBar) bars.get(1)).setProgress(100);
        ((SeekBar) bars.get(2)).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the OK button run before the colour is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored colour is expected to carry full alpha as well as the red channel.
        assertEquals(0xFFFF0000, AppearancePrefs.getSentBubbleColor(activity));
    }

    @Test
    public void anOkResultWithNoImageFromTheInboxBackgroundPickerLeavesTheScreenUp() {
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        CheckBoxPreference inboxBackground = (CheckBoxPreference) activity.findPreference("inbox_ui_background");
        ListView list = activity.getListView();
        // Preference rows have no fixed position, so the loop scans the adapter for the row whose
        // item is the checkbox preference and clicks that row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == inboxBackground) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is checked so that the result below is delivered against the same
        // request the picker was started for.
        assertEquals(103, picker.requestCode);

        // RESULT_OK with a null data intent is the case under test: the screen must not finish,
        // the box must stay checked and no other picker may be launched.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertTrue(inboxBackground.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Walks the tree depth first, adding a matching view before its children, so results follow
     * tree order; a view that is not a group yields at most itself.
     */
    private static ArrayList<View> find(View view, Class<?> type) {
        ArrayList<View> found = new ArrayList<View>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
