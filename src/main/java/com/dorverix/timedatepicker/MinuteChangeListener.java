package com.dorverix.timedatepicker;

import java.util.Calendar;

final class MinuteChangeListener implements ValueChangeListener
{
    final TimePicker picker;

    MinuteChangeListener(TimePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(int value)
    {
        // getMinute reads the calendar, so the wheel's value must land there.
        picker.calendar.set(Calendar.MINUTE, value);
    }
}
