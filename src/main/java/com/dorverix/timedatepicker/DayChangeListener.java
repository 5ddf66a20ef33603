/*
 * Writes the picked day into the DatePicker's calendar, then updateDisplay pushes it back to all
 * three wheels.
 */
package com.dorverix.timedatepicker;

import java.util.Calendar;

final class DayChangeListener implements ValueChangeListener
{
    final DatePicker picker;
    
    DayChangeListener(DatePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(int value)
    {
    	picker.calendar.set(Calendar.DAY_OF_MONTH, value);
        picker.updateDisplay();
    }
}
