package com.dorverix.timedatepicker;

import java.util.Calendar;

final class YearChangeListener implements ValueChangeListener {
    final DatePicker picker;
    
    YearChangeListener(DatePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onValueChanged(int value) 
    {
    	// The calendar is lenient: 29 Feb 2024 moved to 2023 becomes 1 Mar.
    	picker.calendar.set(Calendar.YEAR, value);
        picker.updateDisplay();
    }
}
