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
    	// The calendar is lenient: 31 Jan 2023 set to Feb becomes 3 Mar.
    	picker.calendar.set(Calendar.MONTH, value);        
        picker.updateDisplay();
    }
}
