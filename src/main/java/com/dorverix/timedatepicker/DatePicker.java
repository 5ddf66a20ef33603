/*
 * Holds day, month and year wheels in step with one Calendar. Each wheel's change listener writes
 * into the calendar and then calls updateDisplay, which resets the day range to the real month
 * length and pushes all three values back to the wheels. The getters read the calendar, not the
 * wheels. Months are shown as three-letter names over values 0 to 11, which match Calendar.MONTH.
 */
package com.dorverix.timedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorverix.R;

import java.util.Calendar;

public class DatePicker extends FrameLayout
{
	private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    Calendar calendar;
    private Context context;
    private String[] monthNames;
    
    public DatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;  
        calendar = Calendar.getInstance();
        
        // Index i names Calendar.MONTH value i, matching the month wheel's range of 0 to 11.
        monthNames = new String[12];
        monthNames[0] = "Jan";
        monthNames[1] = "Feb";
        monthNames[2] = "Mar";
        monthNames[3] = "Apr";
        monthNames[4] = "May";
        monthNames[5] = "Jun";
        monthNames[6] = "Jul";
        monthNames[7] = "Aug";
        monthNames[8] = "Sep";
        monthNames[9] = "Oct";
        monthNames[10] = "Nov";
        monthNames[11] = "Dec";
        
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_picker, this, true);
        dayPicker = (NumberPicker) findViewById(R.id.day_picker);
        monthPicker = (NumberPicker) findViewById(R.id.month_picker);
        yearPicker = (NumberPicker) findViewById(R.id.year_picker);
        
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        // This day is overwritten by the updateDisplay call at the end of the constructor.
        dayPicker.setValue(20);
        dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        
        yearPicker.setMinValue(1950);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        
        monthPicker.setOnValueChangedListener(new MonthChangeListener(this));
        dayPicker.setOnValueChangedListener(new DayChangeListener(this));        
        yearPicker.setOnValueChangedListener(new YearChangeListener(this));
        
        updateDisplay();
    }

    public DatePicker(Context context)
    {
        this(context, null /* attrs */);
    }
    
    
    public final void setCalendar(Calendar calendar) 
    {
    	// The Calendar is stored by reference, so later wheel changes write into the caller's
    	// object.
    	this.calendar = calendar;
    	
        updateDisplay();
    }

    
    //Helper Method to update display
    final void updateDisplay() 
    {
    	// The day range is reset before setValue so the value falls inside it. For example,
    	// February 2023 gives a range of 1 to 28.
    	dayPicker.setMinValue(calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
    	dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));    	
    	dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));    	
    	monthPicker.setValue(calendar.get(Calendar.MONTH));    	
    	yearPicker.setValue(calendar.get(Calendar.YEAR));    	
    }
    
    
    public final int getDay() 
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final int getMonth() 
    {
        return calendar.get(Calendar.MONTH);
    }

    public final int getYear() 
    {
        return calendar.get(Calendar.YEAR);
    }
}
