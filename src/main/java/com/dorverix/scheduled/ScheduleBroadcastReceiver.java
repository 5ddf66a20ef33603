/*
 * When the alarm set by ScheduleUtils.scheduleSms fires, onReceive reads the scheduled row id,
 * data-source number and SIM id from the intent. It loads that row from the sent box through
 * SmsMmsDbManager.query2 and strips the scheduling markers from its body. It writes the cleaned
 * body back with type 6, then broadcasts the send action to SmsReceiver, passing along the SIM id.
 */
package com.dorverix.scheduled;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.transaction.SmsReceiver;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context paramContext, Intent paramIntent) {
        String scheduleId = paramIntent.getStringExtra("EXTRA_SCHEDULED_ID");
        int dc_src = paramIntent.getIntExtra("EXTRA_DC_SRC", 0);
        int simId = paramIntent.getIntExtra("sim_id", -1);

        if(!TextUtils.isEmpty(scheduleId)){
            Uri uri = Uri.parse("content://sms/sent").buildUpon().appendPath(scheduleId).build();
            Cursor cursor = SmsMmsDbManager.query2(paramContext, uri, ScheduleUtils.SMS_PROJECTION, " _id = ? ",
                    new String[]{ scheduleId }, null, dc_src);

            String msg = null;
            ContentValues values;
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                   // Keeps the text before the first marker, so "Hi#scs#5000_%@7#sce#" becomes
                   // "Hi"; if several rows come back, the last one wins.
                   msg = cursor.getString(cursor.getColumnIndex("body")).split("#scs#")[0];//获取预约短信的msg
                }
            }
            if (cursor != null) {
                cursor.close();
            }
                values = new ContentValues();
                //body
                values.put("body", msg);
                //type
                values.put("type", Integer.valueOf(6));
                //更新
                SmsMmsDbManager.update2(paramContext, uri, values, " _id = ? ", new String[]{ scheduleId }, dc_src);
                //发送短信
                Intent SendIntent = new Intent("com.dorverix.transaction.SEND_MESSAGE", null, paramContext,
                        SmsReceiver.class).putExtra("sim_id", simId);
                paramContext.sendBroadcast(SendIntent);


        }

    }
}
