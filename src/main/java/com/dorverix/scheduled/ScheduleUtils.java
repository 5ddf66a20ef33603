/*
 * Registers, cancels and rebuilds exact wall-clock alarms for scheduled SMS. A scheduled body
 * carries its data after the message text as text#scs#timestamp_%@tag#sce#, and the parse and
 * extract helpers cut those pieces back out. scheduleSms builds a broadcast PendingIntent to
 * ScheduleBroadcastReceiver whose action ends with the tag, and cancelSms rebuilds that action so
 * the same alarm is matched and removed. rescheduleAll scans the sent box of data sources 0 and 1
 * and registers an alarm for each marked row.
 */
package com.dorverix.scheduled;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.dualsim.SimDetectorFactory;

public final class ScheduleUtils {
    public static final String[] SMS_PROJECTION = { "_id", "body" };
    /**
     * Filled lazily by initAlarmManager; each method that uses it calls that first, because the
     * field is null until then.
     */
    private static AlarmManager alarmManager;

    private static void initAlarmManager(Context context){
        if(alarmManager == null){
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
    }

    /**
     * 预约短信的处理
     * @param paramContext 上下文
     * @param paramLong 时间
     * @param scheduleId 预约短信的ID
     * @param msg 拼接到Action后的标签
     * @param dc_src 数据源
     * @param simId SIM卡ID
     */
    public static void scheduleSms(Context paramContext, long paramLong, String scheduleId, String msg,  int dc_src,  int simId) {
        initAlarmManager(paramContext);
        Intent intent = new Intent();
        intent.setClass(paramContext, ScheduleBroadcastReceiver.class);
        intent.putExtra("EXTRA_SCHEDULED_ID", scheduleId);
        intent.putExtra("EXTRA_DC_SRC", dc_src);
        intent.putExtra("sim_id", simId);
        // Alarms are told apart by action, not by extras: each tag gives its own alarm, and a
        // repeated tag replaces the earlier one. msg must be non-null, since toString is called on
        // it.
        intent.setAction("com.dorverix.action.scheduled" + msg.toString());

        // All alarms share request code 0, so the action is what keeps them separate;
        // FLAG_UPDATE_CURRENT writes the new extras into an existing matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(paramContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From API 19 set may be deferred and batched, so setExact is used there; RTC counts
        // wall-clock milliseconds and does not wake a sleeping device.
        if (Build.VERSION.SDK_INT < 19){
            alarmManager.set(AlarmManager.RTC,  paramLong, pendingIntent);
        } else  {
            alarmManager.setExact(AlarmManager.RTC,  paramLong, pendingIntent);
        }

    }
    /**
     * 取消预约短信
     * @param paramContext 上下文
     * @param msg  拼接到Action后的标签
     */
    public static void cancelSms(Context paramContext, String msg) {
        initAlarmManager(paramContext);
        Intent intent = new Intent();
        intent.setClass(paramContext, ScheduleBroadcastReceiver.class);
        // Extras are left out because intent matching ignores them; class and action alone find
        // the alarm that scheduleSms registered with the same tag.
        intent.setAction("com.dorverix.action.scheduled" + msg.toString());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(paramContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 解析预约短信时间
     * @param paramString 短信内容
     * @return 时间，内容为空时返回-1
     */
    public static long parseTimestamp(String paramString) {
        long timestamp; //返回时间
        if (!TextUtils.isEmpty(paramString)) {
            // Takes the digits between the last #scs# and the first _%@. For
            // "Hi#scs#5000_%@7#sce#", lastIndexOf gives 2, plus 5 is 7, and indexOf("_%@") gives
            // 11, so substring(7, 11) is "5000". Both markers must be present and the span
            // numeric, or substring or parseLong throws.
            timestamp = Long.parseLong(paramString.substring("#scs#".length() + paramString.lastIndexOf("#scs#"), paramString.indexOf("_%@")));
        } else {
            return -1;
        }
        return timestamp;
    }

    /**
     * 解析预约短信标签
     * @param paramString  短信内容
     * @return 标签，内容为空时返回null
     */
    public static String parseTag(String paramString) {
        String msg = null;
        if (!TextUtils.isEmpty(paramString)) {
            // Takes the text between the last _%@ and the first #sce#; in the same example that is
            // substring(14, 15), the tag "7".
            msg = paramString.substring("_%@".length() + paramString.lastIndexOf("_%@"), paramString.indexOf("#sce#"));
        }
        return msg;
    }

    /**
     * 删除短信特征
     * @param paramString 短信内容
     * @return 去除特征的短信
     */
    public static String extractBody(String paramString) {
        // A body without #scs# comes back whole, and a null body throws.
        return paramString.split("#scs#")[0];
    }

    /**
     * 全部重新安排
     * @param paramContext 上下文
     */
    public static void rescheduleAll(Context paramContext) {
        Uri uri = Uri.parse("content://sms/sent");
        // Data source 0 with a null projection, so every column comes back, including the SIM
        // column read below.
        Cursor cursor = SmsMmsDbManager.query2(paramContext, uri, null, null, null, null, 0);
        String body = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
                //筛选出有#scs#和#sce#的短信,重新安排执行
                if(body != null && body.contains("#scs#") && body.contains("#sce#")) {
                    long timestamp = parseTimestamp(body); //解析出短信时间
                    String tag = parseTag(body); //解析出短信标签
                    String scheduled_id = cursor.getString(cursor.getColumnIndex("_id")); //     获得短信主键


                    // Stays -1 on single-SIM devices or when the SIM column is missing or not a
                    // number; the exception is swallowed so one row cannot stop the scan.
                    int simId = -1;
                    try {
                        if (SimDetectorFactory.isDualSimEnabled(paramContext)) {
                            simId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(SimDetectorFactory.getDetector(paramContext).getSimIdColumn())));
                        }
                    } catch (Exception e){
                    }

                    // dc_src 0 matches the source this cursor came from, so the receiver later
                    // reads and updates the same store.
                    scheduleSms(paramContext, timestamp,  scheduled_id, tag, 0, simId);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Second pass: the same filter and parsing over data source 1, with alarms scheduled under
        // dc_src 1.
        cursor=SmsMmsDbManager.query2(paramContext, uri, null, null, null, null, 1);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
                if(body != null && body.contains("#scs#") && body.contains("#sce#")) {
                    long timestamp = parseTimestamp(body);
                    String tag = parseTag(body);
                    String scheduled_id = cursor.getString(cursor.getColumnIndex("_id"));

                    int simId = -1;
                    try {
                        if (SimDetectorFactory.isDualSimEnabled(paramContext)) {
                            simId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(SimDetectorFactory.getDetector(paramContext).getSimIdColumn())));
                        }
                    } catch (Exception e){
                    }

                    scheduleSms(paramContext, timestamp, scheduled_id, tag, 1, simId);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
