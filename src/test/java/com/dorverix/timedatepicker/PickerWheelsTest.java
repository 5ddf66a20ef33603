/*
 * Tests the time and date picker wheels in an inflated time_date_picker_dialog layout. Each wheel
 * is a NumberPicker, and tap() clicks the increment or decrement button found by id inside it. The
 * tests check three things: wrapping at the ends of the minute, day and month ranges; clamping of
 * the day when the month or year changes; and that dragging upward by the height of the text
 * advances the minute wheel by one.
 */
package com.dorverix.timedatepicker;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;


import com.dorverix.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerWheelsTest {

    /**
     * A field initializer, so JUnit gives each test its own freshly inflated dialog.
     */
    private final View dialog = LayoutInflater.from(RuntimeEnvironment.getApplication())
            .inflate(R.layout.time_date_picker_dialog, null);

    private void tap(int wheel, int button) {
        dialog.findViewById(wheel).findViewById(button).performClick();
    }

    @Test
    public void arrowsStepTheWheelsAndWrapAtTheEnds() {
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        DatePicker date = (DatePicker) dialog.findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        // Minute 59 and day 31 sit at the top of their ranges and January at the bottom, so those
        // taps wrap; hour 10 simply steps down to 9.
        calendar.set(2024, Calendar.JANUARY, 31, 10, 59);
        time.setTime(calendar);
        date.setCalendar(calendar);

        tap(R.id.minute_picker, R.id.np_increment);
        tap(R.id.hour_picker, R.id.np_decrement);
        tap(R.id.day_picker, R.id.np_increment);
        tap(R.id.month_picker, R.id.np_decrement);

        // Minute 59 + 1 wraps to 0 without carrying into the hour, which moved only by its own tap
        // from 10 to 9. Likewise day 31 wraps to 1 and January back to December, while the year
        // stays 2024.
        assertEquals(0, time.getMinute());
        assertEquals(9, time.getHour());
        assertEquals(1, date.getDay());
        assertEquals(Calendar.DECEMBER, date.getMonth());
        assertEquals(2024, date.getYear());
    }

    @Test
    public void movingTheMonthOrYearKeepsTheDayWithinTheNewMonth() {
        DatePicker date = (DatePicker) dialog.findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JANUARY, 31);
        date.setCalendar(calendar);

        // January 31 plus one month would give February 31; 2024 is a leap year, so the day clamps
        // to 29.
        tap(R.id.month_picker, R.id.np_increment);
        assertEquals(Calendar.FEBRUARY, date.getMonth());
        assertEquals(29, date.getDay());

        // Going back to 2023, a common year, clamps the 29th to February 28 while the month stays
        // the same.
        tap(R.id.year_picker, R.id.np_decrement);
        assertEquals(2023, date.getYear());
        assertEquals(Calendar.FEBRUARY, date.getMonth());
        assertEquals(28, date.getDay());
    }

    @Test
    public void draggingUpTurnsToTheNextValue() {
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.minute_picker);
        minutes.setValue(30);
        // Measured with UNSPECIFIED specs and laid out by hand, because the view is not attached
        // to a window and would otherwise have no size.
        minutes.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        minutes.layout(0, 0, minutes.getMeasuredWidth(), minutes.getMeasuredHeight());
        float x = minutes.getWidth() / 2f;
        float y = minutes.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of inputText's height each drag the finger up by that full height.
        // No ACTION_UP is sent, so the value has to change during the drag itself.
        for (int i = 1; i <= 10; i++) {
            minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x,
                    y - minutes.inputText.getHeight() * i / 10f, 0));
        }
        // Dragging upward turns to the next value: 30 becomes 31.
        assertEquals(31, minutes.getValue());
    }
}
