package com.android.internal.telephony;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.dualsim.SimDetectorFactory;
import com.tracking.events.Analytics;

import java.lang.reflect.Method;

/**
 * Constants and helpers for the SMS provider.
 */
public final class Sms implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://sms");

    /**
     * Returns the Package Name of default sms app.
     *
     * @param context
     * @return the package name, or null if it can't be determined
     */
    public static String getDefaultSmsPackage(Context context) {
        // Null is the result for non-SMS devices, releases before KitKat, and any reflection
        // failure.
        String smsPackageName = null;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
        // isSmsCapable needs Lollipop, so the SDK check must stay ahead of it in this condition.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                !telephonyManager.isSmsCapable()) {
            // Devices without SMS capability have no default SMS app.
            smsPackageName = null;
        } else if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // SmsApplication is a hidden platform class, so it is looked up by name; if it is
                // absent or its signature differs, the catch below leaves the result null.
                final Class<?> clazz = Class.forName("com.android.internal.telephony.SmsApplication");
                Method method =
                    clazz.getMethod("getDefaultSmsApplication", Context.class, Boolean.TYPE);
                // Static method, hence the null receiver; the boolean argument is passed as false.
                Object o = method.invoke(null, context, false);
                if (o != null) {
                    ComponentName name = (ComponentName)o;
                    smsPackageName = name.getPackageName();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            // Default SMS apps only exist from KitKat, which follows JELLY_BEAN_MR2.
            smsPackageName = null;
        }
        return smsPackageName;
    }

    /**
     * @param context - Context
     * @param uri - uri where the message has to be stored
     * @param address - store address
     * @param body - message body
     * @param subject - subject of the message
     * @param date - timestamp of the message
     * @param read - read status
     * @param deliveryReport - delivery report (not passed on; the message is stored without it)
     * @param activeSlotId - active slot id
     * @param subId - subscription id
     * @return the uri of the inserted message, or null
     */
    public static Uri insertMessage(Context context, Uri uri, String address, String body,
            String subject, Long date, boolean read, boolean deliveryReport,
            int activeSlotId, int subId) {

        // -1 is the no-thread marker checked in insertMessageInThread, so thread_id is left out.
        return insertMessageInThread(context, uri, address, body, subject, date,
                read, false, -1, activeSlotId, subId);
    }

    /**
     * @param context - Context
     * @param uri - uri where the message has to be stored
     * @param address - store address
     * @param body - message body
     * @param subject - subject of the message
     * @param date - timestamp of the message
     * @param read - read status
     * @param deliveryReport - delivery report
     * @param threadId - to which thread id the message belongs to
     * @param activeSlotId - active slot id
     * @param subId - subscription id
     * @return the uri of the inserted message, or null
     */

    public static Uri insertMessageInThread(Context context, Uri uri, String address,
            String body, String subject, Long date, boolean read, boolean deliveryReport,
            long threadId, int activeSlotId, int subId) {

        // Seven is a sizing hint only; the slot column may make an eighth entry.
        ContentValues values = new ContentValues(7);

        values.put("address", address);
        if (date != null) {
            values.put("date", date);
        }

        values.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
        values.put("subject", subject);
        values.put("body", body);

        if (deliveryReport) {
            values.put("status", Integer.valueOf(32));
        }

        // -1 marks no thread; any other id, including 0, is written as is.
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }

        Uri resultUri = null;

        // dual SIM devices also store the slot id
        final boolean isDualSimEnabled = SimDetectorFactory.isDualSimEnabled(context);
        // Only this first set carries the detector's column; the simId fallback uses a fixed name.
        if(isDualSimEnabled) {
            final String slotIdColumn;
            // the detector may name its own slot id column
	        if (SimDetectorFactory.getDetector(context) != null
	                && SimDetectorFactory.getDetector(context).getSimIdColumn() != null) {
                slotIdColumn = SimDetectorFactory.getDetector(context).getSimIdColumn();
            } else {
                slotIdColumn = "sim_id";
            }

            values.put(slotIdColumn, activeSlotId);
        }

        // same values without any slot id column; left empty when not dual SIM
        final ContentValues simDeletedValues = new ContentValues();
        // Built only for dual SIM. It mirrors the first set minus the slot column, so a new column
        // must be added here, above and in buildSimValues.
        if(isDualSimEnabled) {
        	simDeletedValues.put("address", address);
            if (date != null) {
            	simDeletedValues.put("date", date);
            }
            simDeletedValues.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
            simDeletedValues.put("subject", subject);
            simDeletedValues.put("body", body);

	        if (deliveryReport) {
	        	simDeletedValues.put("status", Integer.valueOf(32));
	        }
	
	        if (threadId != -1L) {
	        	simDeletedValues.put("thread_id", threadId);
	        }
        }
        // Dual SIM order: detector or sim_id column, then simId, then no slot column; the first
        // non-null uri stops the chain.
        try {
            // first try with the values as built above
        	resultUri = SmsMmsDbManager.insert2(context, uri, values, subId);

            if(resultUri == null) {
	            if (isDualSimEnabled) {
			        // retry with the "simId" column
	                resultUri = SmsMmsDbManager.insert2(context, uri, buildSimValues(address,
                            date, read, subject, body, deliveryReport, threadId, activeSlotId), subId);
	                if(isDualSimEnabled && resultUri == null) {
	                    resultUri = SmsMmsDbManager.insert2(context, uri, simDeletedValues, subId);
	                    // fail_simid is logged whenever both slot columns gave null, whatever the
	                    // slotless insert returns.
	                    Analytics.logEvent(context, "dual_sim_insert_db_para", "fail_simid");
	                }
	            } else {
	                resultUri = SmsMmsDbManager.insert2(context, uri, values, subId);
	            }
	        }

            // Any non-null uri counts, so a slotless fallback logs success after fail_simid.
            if(isDualSimEnabled && resultUri != null) {
                Analytics.logEvent(context, "dual_sim_insert_db_para", "success");
            }
        } catch (Exception e) {
            // Reached when the first insert or one of its follow-ups throws; dual SIM restarts
            // from the simId attempt.
            if(isDualSimEnabled) {
                try {
                    // retry with the "simId" column
                    resultUri = SmsMmsDbManager.insert2(context, uri, buildSimValues(address, date, read,
                            subject, body, deliveryReport, threadId, activeSlotId), subId);

                    if(resultUri != null) {
                        Analytics.logEvent(context, "dual_sim_insert_db_para", "success");
                    } else {
                        // insert without any slot id column
                        resultUri = SmsMmsDbManager.insert2(context, uri, simDeletedValues, subId);
                        Analytics.logEvent(context, "dual_sim_insert_db_para", "fail_simid");
                    }
                } catch (Exception ex) {
                    // Exceptions from the simId attempt or its fallback end here, leaving one
                    // slotless try.
                    ex.printStackTrace();
                    // last attempt without any slot id column
                    try {
                        resultUri = SmsMmsDbManager.insert2(context, uri, simDeletedValues, subId);
                    } catch(Exception ee) {
                        ee.printStackTrace();
                    }
                }
            } else {
                try {
                    resultUri = SmsMmsDbManager.insert2(context, uri, values, subId);
                } catch(Exception ex) {
                    ex.printStackTrace();
                    // last attempt
                    try {
                        resultUri = SmsMmsDbManager.insert2(context, uri, values, subId);
                    } catch(Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }

        // Insert exceptions never escape; null means every attempt returned null or threw.
        return resultUri;
    }

    /**
     * Second dual-SIM attempt: same columns and rules as the first set, with the slot always under
     * simId.
     */
    private static ContentValues buildSimValues(String address, Long date, boolean read,
            String subject, String body, boolean deliveryReport, long threadId, int activeSlotId) {

        final ContentValues contentValues = new ContentValues();

        contentValues.put("address", address);
        if (date != null) {
        	contentValues.put("date", date);
        }
        contentValues.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
        contentValues.put("subject", subject);
        contentValues.put("body", body);

        if (deliveryReport) {
        	contentValues.put("status", Integer.valueOf(32));
        }

        if (threadId != -1L) {
        	contentValues.put("thread_id", threadId);
        }

        contentValues.put("simId", activeSlotId);
        return contentValues;
    }


    /**
     * Sets the box type of one message; true only when exactly one row changed. A null uri or a
     * type outside 1 to 6 returns false.
     */
    public static boolean updateMessageType(Context context, Uri messageUri, int type, int subId) {

        // messageUri must be a valid absolute uri which points to an sms table entry
        if(messageUri != null) {
            boolean isSent = false;
            boolean isFailed = false;
            switch (type) {
            case 1: // inbox
            case 3: // draft
                break;
            case 2: // sent
            case 4: // outbox
                isSent = true;
                break;
            case 5: // failed
            case 6: // queued
                isFailed = true;
                break;
            default:
            	return false;
            }

            // Inbox and draft keep their current read flag; only the type is written.
            ContentValues values = new ContentValues(3);
            values.put("type", type);
            
            // Failed and queued messages are marked unread, sent and outbox messages read.
            if (isFailed) {
                values.put("read", Integer.valueOf(0));
            }
            else if (isSent) {
                values.put("read", Integer.valueOf(1));
            }

            int rows = 0;
            // One retry after 100 ms; only interruption or SQLiteAbortException from the retry is
            // swallowed, other runtime exceptions propagate.
            try {
                rows = SmsMmsDbManager.updateUnfiltered(context, messageUri, values, null, null, subId, true);
            } catch (Exception e) {                
            	// retry once after a short pause
            	try{
            		Thread.sleep(100);
            		rows = SmsMmsDbManager.updateUnfiltered(context, messageUri, values, null, null, subId, true);
            	}catch (InterruptedException e1) {}
            	catch (SQLiteAbortException se) {}
            }
            // Zero or several updated rows both count as failure.
            return 1 == rows;
        }

        return false;
    }

    /**
     * Returns true if the type corresponds to a message, that self has sent
     *
     * @param type
     * @return
     */
    public static boolean isOutgoingType(int type) {
        // Queued and failed count as outgoing too; inbox, draft and unknown types do not.
        boolean isOutgoingmessageType = false;
        switch (type) {
            case 4: // outbox
            case 2: // sent
            case 6: // queued
            case 5: // failed
                isOutgoingmessageType = true;
        }

        return isOutgoingmessageType;
    }
}
