/*
 * Handles the OK button. It copies the chosen date and time into the activity's calendar and
 * accepts the result only if that moment is later than now. For an existing message it rewrites
 * the stored row's body and date and schedules it again; for a new message it returns just the
 * time. setResult runs on every path, so a past time still returns RESULT_OK, with no extras.
 */
package com.dorverix.timedatepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.scheduled.ScheduleUtils;

import java.util.Calendar;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final TimeDatePickerActivity activity;
    private final boolean scheduled;
    private final String msgId;
    private final String body;
    private final int dbSource;
    private final int simId;

    ConfirmClickListener(TimeDatePickerActivity activity1, boolean isSet, String msgId, String body, int dbSrc, int simID)
    {
        activity = activity1;
        scheduled = isSet;
        this.msgId = msgId;
        this.body = body;
        this.dbSource = dbSrc;
        this.simId = simID;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int whichButton)
    {
    	// Fields are set one at a time on the shared calendar, so seconds and milliseconds keep
    	// whatever the calendar held before.
    	activity.calendar.set(Calendar.YEAR, activity.datePicker.getYear());
    	activity.calendar.set(Calendar.MONTH, activity.datePicker.getMonth());
    	activity.calendar.set(Calendar.DAY_OF_MONTH, activity.datePicker.getDay());
    	activity.calendar.set(Calendar.HOUR_OF_DAY, activity.timePicker.getHour());
    	activity.calendar.set(Calendar.MINUTE, activity.timePicker.getMinute());
    	
    	Intent data = new Intent();
    	    	
	    long scheduledTime = activity.calendar.getTimeInMillis();
	    if (scheduledTime > System.currentTimeMillis())
	    {
	    	if (scheduled)
	    	{
	    		data.putExtra("extra_is_set_scheduled", true);
	    		data.putExtra("extra_scheduled_msg_id", msgId);

	    		final String token = ScheduleUtils.parseTag(body);
	    		data.putExtra("extra_uuid", token);
	    		            
	    		Uri onlyToSentTable = Uri.parse("content://sms/sent");
            
	    		onlyToSentTable.buildUpon().appendPath(msgId);
	    		//Reschedule using the new scheduled time
	    		String bodyBeginning = body.substring(0, body.indexOf("#scs#") + "#scs#".toString().length());
	    		// The new body keeps everything up to and including "#scs#" and everything from
	    		// "_%@" on, with the time placed between them. For example, "A#scs#5_%@B" with
	    		// time 9 becomes "A#scs#9_%@B". If "_%@" is missing, substring(-1) throws.
	    		String bodyEnding = body.substring(body.indexOf("_%@"));
	    		String newBody = bodyBeginning + scheduledTime + bodyEnding;
            
	    		ContentValues values = new ContentValues();
	    		values.put("body", newBody);
	    		// The date column is set to the same new time as the body, so the row stays
	    		// consistent.
	    		values.put("date", scheduledTime);
            
	    		// The row is matched by _id = msgId, and scheduleSms gets the same token that
	    		// is returned in extra_uuid.
	    		SmsMmsDbManager.update2(activity, onlyToSentTable, values, " _id = ? ", new String[]{msgId}, dbSource);                              
	    		ScheduleUtils.scheduleSms(activity, scheduledTime, msgId, token, dbSource, simId);
	    	}
	    	else
	    	{
	    		// For a new message no row is touched; the caller gets only the time and the flag.
	    		data.putExtra("extra_scheduled_time", scheduledTime);
	    		data.putExtra("extra_is_set_scheduled", true);
	    	}
	    }
	    else
	    	Toast.makeText(activity, R.string.invalid_scheduled_time, Toast.LENGTH_LONG).show();

	    activity.setResult(Activity.RESULT_OK, data);
    }
}
