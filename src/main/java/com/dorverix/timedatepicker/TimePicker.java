/*
 * Hour and minute wheels plus an AM/PM switcher, backed by their own Calendar. The system's
 * 24-hour setting picks the mode: a 0 to 23 hour wheel with the switcher hidden, or a 1 to 12
 * wheel with the switcher shown. updateDisplay pushes the calendar into the widgets, and getHour
 * converts the wheel value and isAm back to 24-hour time. setTime copies only the hour and minute
 * before redrawing.
 */
package com.dorverix.timedatepicker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.dorverix.R;

import java.util.Calendar;

public class TimePicker extends FrameLayout implements View.OnClickListener
{
	private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextSwitcher amPmSwitcher;
    Calendar calendar;
    /**
     * Recomputed from the calendar by updateDisplay in 12-hour mode; flipped by clicks on the
     * switcher.
     */
    boolean isAm = true;
    private Context context;
    boolean is24Hour;

    public TimePicker(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        this.context = context;
        
        calendar = Calendar.getInstance();
        
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_picker, this, true);
        
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
        amPmSwitcher = (TextSwitcher) findViewById(R.id.meridiem);
        
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        
        hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        
        // Read once at construction; the mode stays fixed for this view's lifetime.
        is24Hour = DateFormat.is24HourFormat(context);        
        amPmSwitcher.setOnClickListener(this);
        
        minutePicker.setOnValueChangedListener(new MinuteChangeListener(this));
        hourPicker.setOnValueChangedListener(new HourChangeListener(this));
        
        updateDisplay();
    }

    public TimePicker(Context context) 
    {
        this(context, null);
    }
    
    // Helper Method to update display
    private void updateDisplay()
    {
    	if (is24Hour)
    	{
    		hourPicker.setMinValue(0);
    		hourPicker.setMaxValue(23);
    		hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
                    
    		amPmSwitcher.setVisibility(View.GONE);
    	}
    	else
    	{
    		hourPicker.setMinValue(1);
    		hourPicker.setMaxValue(12);
    		// Calendar.HOUR runs from 0 to 11, so 0 (midnight or noon) is shown as 12. For
    		// example, 13:05 shows as 1 with PM.
    		hourPicker.setValue(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
    		
    		if (calendar.get(Calendar.AM_PM) == Calendar.PM) 
    		{
    			isAm = false;
    			amPmSwitcher.setText("PM");
    		} 
    		else 
    		{
    			isAm = true;
    			amPmSwitcher.setText("AM");
    		}
    		
    		amPmSwitcher.setVisibility(View.VISIBLE);
    	}        
    	
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }
    
    
    public final int getHour() 
    {  // get hour in 24 hour format; 12 AM is hour 0 and 12 PM is hour 12
        // In 12-hour mode, 3 with PM gives 3 % 12 + 12 = 15. In 24-hour mode the wheel value is
        // returned as it is.
        return is24Hour ? hourPicker.getValue() : hourPicker.getValue() % 12 + (isAm ? 0 : 12);
    }

    
    public final int getMinute() 
    {
        // Read from the calendar, not from minutePicker.
        return calendar.get(Calendar.MINUTE);
    }
    
    
    public final void setTime(Calendar calendar)
    {
    	// Only the hour and minute are copied; this view's calendar keeps its own date.
    	this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
    	this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
    	
        updateDisplay();
    }
    
    @Override
	public void onClick(View view) 
    {
		// isAm is flipped first, so the branch below tests the new half of the day.
		isAm = !isAm;
	    if (isAm) 
	    {
	    	calendar.roll(Calendar.HOUR, -12);
	        amPmSwitcher.setText("AM");
	    } 
	    else 
	    {
	    	calendar.roll(Calendar.HOUR, 12);
	        amPmSwitcher.setText("PM");
	    }			        
	}    
}
