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
    	// The day is clamped to the new year's month length: 29 Feb 2024 moved to 2023 gives 28 Feb.
    	int day = picker.calendar.get(Calendar.DAY_OF_MONTH);
    	picker.calendar.set(Calendar.DAY_OF_MONTH, 1);
    	picker.calendar.set(Calendar.YEAR, value);
    	picker.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, picker.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        picker.updateDisplay();
    }
}
