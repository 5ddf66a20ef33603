package com.dorverix.timedatepicker;

import java.util.Calendar;

final class MonthChangeListener implements ValueChangeListener
{
    final DatePicker picker;
    
    MonthChangeListener(DatePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(int value)
    {
    	// The day is clamped to the new month's length: 31 Jan 2023 set to Feb gives 28 Feb.
    	int day = picker.calendar.get(Calendar.DAY_OF_MONTH);
    	picker.calendar.set(Calendar.DAY_OF_MONTH, 1);
    	picker.calendar.set(Calendar.MONTH, value);
    	picker.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, picker.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        picker.updateDisplay();
    }
}
