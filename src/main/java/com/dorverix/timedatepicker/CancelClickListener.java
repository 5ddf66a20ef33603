/*
 * Handles the reset button: it sets RESULT_OK with the message id, a false set flag and the tag
 * parsed from the body. It dismisses and finishes nothing itself.
 */
package com.dorverix.timedatepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorverix.scheduled.ScheduleUtils;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final TimeDatePickerActivity activity;
    private final String msgId;
    private final String body;

    CancelClickListener(TimeDatePickerActivity activity1, String msgId, String body)
    {
        activity = activity1;
        this.msgId = msgId;
        this.body = body;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int whichButton)
    {
        Intent data = new Intent();
        
        data.putExtra("extra_scheduled_msg_id", msgId);                	
    	data.putExtra("extra_is_set_scheduled", false);
    	// The tag comes from the full stored body that the activity read from its intent.
    	data.putExtra("extra_uuid", ScheduleUtils.parseTag(body));
    	
    	activity.setResult(Activity.RESULT_OK, data);         	
    }
}
