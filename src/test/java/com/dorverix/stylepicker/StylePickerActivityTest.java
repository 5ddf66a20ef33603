/*
 * Swipes StylePickerActivity's 3D carousel leftward by nearly its full width and applies the style
 * it lands on. It then checks the shown title, the stored style index, the random-colour flag, the
 * current theme package and the activity's result code.
 */
package com.dorverix.stylepicker;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.theme.ThemePrefs;
import com.dorverix.util.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StylePickerActivityTest {
    @Test
    public void theStyleSwipedToAndAppliedIsStored() {
        StylePickerActivity activity = Robolectric.buildActivity(StylePickerActivity.class).setup().get();
        Image3DSwitchView carousel = (Image3DSwitchView) activity.findViewById(R.id.switchView);
        long t = SystemClock.uptimeMillis();
        // The width comes from the layout pass that setup() ran. The drag goes from 10 px inside
        // the right edge to x = 10 over 800 ms.
        int width = carousel.getWidth();
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals("Blue", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Apply stores the choice through MessageUtils and ThemePrefs and sets RESULT_OK; the
        // asserts below read each of these back.
        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals(1, MessageUtils.getStyleIndex(activity));
        assertFalse(MessageUtils.isRandomColorEnabled(activity));
        assertEquals("theme_compact", ThemePrefs.getCurrentPackage(activity, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
