/*
 * Shows the date and time wheels in an AlertDialog, pre-filled from the scheduled time extra when
 * one is given. The message id, body, db source, SIM id and reset flag from the intent go to the
 * OK and Reset listeners, which set the result. The activity's calendar is shared with DatePicker,
 * so the OK handler sees that picker's date. App-lock hooks run on create, resume and destroy.
 */
package com.dorverix.timedatepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.dorverix.R;
import com.dorverix.util.AppLockManager;

import java.util.Calendar;

public class TimeDatePickerActivity extends Activity
{    
	DatePicker datePicker;
	TimePicker timePicker;
	Calendar calendar;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Color 0 makes the status bar fully transparent; setStatusBarColor exists from API 21 on.
        if (Build.VERSION.SDK_INT >= 21)        	
        	getWindow().setStatusBarColor(0);
        
        boolean isReset = getIntent().getBooleanExtra("extra_scheduled_reset", false);
        int dbSrc = getIntent().getIntExtra("extra_scheduled_db_src", 0);
        final String body = getIntent().getStringExtra("extra_scheduled_full_body");
        // A missing id becomes the string "-1".
        final String msgId = String.valueOf(getIntent().getLongExtra("extra_scheduled_msg_id", -1));
        int simId = getIntent().getIntExtra("sim_id", -1);
        
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeDatePickerActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_date_picker_dialog, null);
        
        datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
        timePicker = (TimePicker) layout.findViewById(R.id.time_picker);
        Long scheduledTime = getIntent().getLongExtra("extra_scheduled_time", -1);
        
        calendar = Calendar.getInstance();
        // Without a time, the calendar stays at now and the wheels keep their own starting values.
        if (scheduledTime != -1)
        {
        	calendar.setTimeInMillis(scheduledTime);
            timePicker.setTime(calendar);        	
            // DatePicker keeps this very calendar object, while TimePicker copies only the hour
            // and minute into its own.
            datePicker.setCalendar(calendar);
        }        
        
        builder.setTitle(getString(R.string.schedule));
        builder.setView(layout, 0, getResources().getDimensionPixelOffset(R.dimen.dialog_top_margin), 0, 0);
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(TimeDatePickerActivity.this, isReset, msgId, body, dbSrc, simId));
        builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
        // The Reset button is offered only when an existing schedule is being changed.
        if (isReset)
        	builder.setNeutralButton(R.string.reset, new CancelClickListener(this, msgId, body));
        builder.setOnDismissListener(new CloseListener(this));
        
        builder.show();
        
        AppLockManager.onActivityResumed(this);
    }

    
    @Override
	protected void onResume() 
    {
		super.onResume();
		
		AppLockManager.onAppResumed(this);
	}
    
    
    @Override
   	protected void onDestroy()
    {
           super.onDestroy();
           AppLockManager.onActivityPaused(this);        
   	}
    
    
    public static void launchForResult(Activity activity, Intent intent, int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
    }
}
