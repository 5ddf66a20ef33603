package com.dorverix.timedatepicker;

import java.util.Calendar;

final class HourChangeListener implements ValueChangeListener
{
    final TimePicker picker;

    HourChangeListener(TimePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(int value)
    {
        // getHour turns the wheel's 1–12 (with AM/PM) into the hour of the day.
        picker.calendar.set(Calendar.HOUR_OF_DAY, picker.getHour());
    }
}
