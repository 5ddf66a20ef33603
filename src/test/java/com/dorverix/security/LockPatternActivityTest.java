/*
 * Drives LockPatternActivity through setting a private box pattern and then checking it. draw
 * turns dot numbers into touch events on the activity's pattern view, and is also used by other
 * tests to set a pattern; the test follows the activity's stages from too short, through confirm,
 * to a wrong and a right confirmation, then opens the compare screen and expects only the right
 * pattern to open PrivateBoxActivity.
 */
package com.dorverix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.dorverix.privatebox.PrivateBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {

    /** Drags over the dots (1-9, row by row) of the activity's pattern view. */
    public static void draw(LockPatternActivity activity, int... dots) {
        // Idling first lets the view be laid out, so its width and height are set.
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView view = activity.lockPatternView;
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Dot numbers run left to right, top to bottom; dot 6 gives column 2 and row 1, so x
            // is 2.5 thirds of the width and y 1.5 thirds of the height.
            x = ((dots[i] - 1) % 3 + 0.5f) * view.getWidth() / 3;
            y = ((dots[i] - 1) / 3 + 0.5f) * view.getHeight() / 3;
            // The first dot presses down and each later one drags to it.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at the last dot to end the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static LockPatternActivity open(Intent intent) {
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    @Test
    public void setPatternThenOnlyTheRightOneOpensThePrivateBox() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        LockPatternActivity.startCreate(app, LockType.PRIVATE_BOX);
        LockPatternActivity setup = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Three dots are too few and leave the continue button off.
        draw(setup, 1, 2, 3);
        assertEquals(UiStage.ChoiceTooShort, setup.uiStage);
        assertFalse(setup.rightFooterButton.isEnabled());
        draw(setup, 1, 2, 3, 6);
        setup.rightFooterButton.performClick();
        assertEquals(UiStage.NeedToConfirm, setup.uiStage);
        // A different fourth dot fails the confirmation.
        draw(setup, 1, 2, 3, 5);
        assertEquals(UiStage.ConfirmWrong, setup.uiStage);
        draw(setup, 1, 2, 3, 6);
        setup.rightFooterButton.performClick();
        assertTrue(setup.isFinishing());
        // The pattern is stored as its dot numbers, and the lock type becomes 0, a pattern.
        assertEquals("1236", AppLockManager.getPattern(app, LockType.PRIVATE_BOX));
        assertEquals(0, AppLockManager.getLockType(app));
        // Takes the box started on setting, so the next started activity is the compare screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the box, opened on setting

        LockPatternActivity.startCompare(app, LockType.PRIVATE_BOX);
        LockPatternActivity check = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A wrong pattern leaves the compare screen open.
        draw(check, 1, 2, 3, 5);
        assertFalse(check.isFinishing());
        draw(check, 1, 2, 3, 6);
        assertTrue(check.isFinishing());
        // The right one closes it and opens the private box.
        assertEquals(PrivateBoxActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
