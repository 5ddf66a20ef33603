/*
 * Collects static helpers for an SMS app: storing received SMS in the message provider or a
 * blocker database, building SQL selection fragments, sending multipart text over a SIM-specific
 * route, and applying theme colors, fonts and wallpapers to views. Received messages enter through
 * saveReceivedSms, which picks an update path or an insert path. Both paths build their row with
 * buildSmsValues, then hand it to SmsMmsDbManager or, for blocked messages, to BlockerDatabase.
 * Most other members read or write single keys in the default SharedPreferences. Several of them
 * come in pairs that share a key, such as the ad counters, the net-message list and the
 * popup-duplicate record.
 */
package com.dorverix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.EventAgent;
import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.ad.AdSource;
import com.dorverix.blocker.BlacklistEntry;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.data.Contact;
import com.dorverix.data.ContactList;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.font.FontManager;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.dualsim.log.SmsSender;
import com.dorverix.privatebox.PrivateBoxCallback;
import com.dorverix.privatebox.MoveToPrivateBoxTask;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.snapmessage.SnapMessageSimSelector;
import com.dorverix.transaction.SmsReceiver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and reads or writes no instance state.
 */
public final class MessageUtils {
    /**
     * Public and not final, so any class can reassign this action string at run time; nothing in
     * this class reads it.
     */
    public static String storeAction = "com.dorverix.store.action";

    /**
     * Column order matters: saveOrUpdateSms reads the row id with cursor.getLong(0), so _id has to
     * stay first.
     */
    private final static String[] smsProjection = new String[] {
            "_id",
            "address",
            "protocol"
    };
    /**
     * Delimiter for the list strings handled by containsWithSeparator and removeWithSeparator; it
     * is not final, so reassigning it changes how lists already stored with the old delimiter are
     * matched.
     */
    public static String separator = "~=~";

    /**
     * Deletes the character before the cursor, widened to cover the drawable spans found there.
     * @param editText edit text to delete from.
     */
    public static void deleteDrawableSpans(EditText editText) {
        // With a collapsed cursor the selection start is moved back by one, so at 5 with no span
        // there, [4, 5) is deleted. If a span covers [2, 6), the deletion widens to [2, 6).
        Editable editable = editText.getEditableText();
        // Nothing happens when the view has no editable text; the batch edit brackets the delete
        // so the input method is updated once for the whole change.
        if (editable != null) {
            editText.beginBatchEdit();
            // With the cursor at offset 0 and no selection this gives -1; if no span is found
            // there, the clamps below turn the range into [0, 0), a delete that removes nothing.
            int selectionStart = editText.getSelectionStart()
                    - (editText.getSelectionStart() == editText.getSelectionEnd() ? 1 : 0);
            int selectionEnd = editText.getSelectionEnd();
            int startIndex = selectionStart;
            int endIndex = selectionEnd;
            DynamicDrawableSpan[] spans =
                    editable.getSpans(selectionStart, selectionEnd, DynamicDrawableSpan.class);
            // Starts from the first span's bounds and widens to any span that starts before or
            // ends after that first span, so several adjacent images can go in one delete.
            if (spans != null && spans.length > 0) {
                int spanStart = editable.getSpanStart(spans[0]);
                int spanEnd = editable.getSpanEnd(spans[0]);
                startIndex = spanStart;
                endIndex = spanEnd;
                for (int i = 0; i < spans.length; i++) {
                    DynamicDrawableSpan span = spans[i];
                    if (editable.getSpanStart(span) < spanStart) {
                        startIndex = editable.getSpanStart(spans[i]);
                    }
                    if (editable.getSpanEnd(span) > spanEnd) {
                        endIndex = editable.getSpanEnd(spans[i]);
                    }
                }
            }
            // Indexes are clamped because the moved-back selection start can be -1 when the cursor
            // sits at the very beginning.
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (endIndex < 0) {
                endIndex = 0;
            }
            // A reversed range or one past the end of the text is skipped, though endBatchEdit
            // below still runs so the batch is always closed.
            if (endIndex >= startIndex && endIndex <= editable.length()) {
                editable.delete(startIndex, endIndex);
            }
            editText.endBatchEdit();
        }
    }

    /**
     * Builds an SQL selection comparing column against value: phone numbers go through the
     * provider's PHONE_NUMBERS_EQUAL function, while values containing @ are matched exactly. For
     * column address and value a"b@x the result is (address = "a""b@x"). A null value falls into
     * the phone branch and, through string concatenation, is compared against the literal text
     * null.
     */
    public static String phoneNumberClause(String column, String value) {
        String clause;
        // Double quotes inside the value are doubled so they stay part of the literal.
        String escapedValue = value == null ? null : value.replace("\"", "\"\"");
        if (value == null || !value.contains("@")) {
            clause = "PHONE_NUMBERS_EQUAL(" + column + ",\"" + escapedValue + "\")";
        }
        else {
            clause = "(" + column + " = \"" + escapedValue + "\")";
        }

        return clause;
    }


    /**
     * Returns the thread_id of the newest SMS (date DESC) whose address matches recipient under
     * PHONE_NUMBERS_EQUAL, queried through SmsMmsDbManager with the given SIM id. It returns 0
     * when context or recipient is null, when no row matches, or when the query throws. The method
     * is synchronized on the class, so concurrent lookups run one at a time.
     */
    public synchronized static long getThreadId(Context context,
            String recipient, int simid) {
        long threadId = 0;
        if (null != recipient && null != context) {
            Cursor cursor = null;
            try {
                String[] projection = {"thread_id"};
                String where = "PHONE_NUMBERS_EQUAL(address, ?)";
                String[] selectionArgs = new String[] { recipient };
                cursor = SmsMmsDbManager.query2(context,
                        com.android.internal.telephony.Sms.CONTENT_URI, projection,
                        where, selectionArgs, "date DESC", simid);

                if (null != cursor && cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                }
            } catch (Exception e) {

            } finally {
                // Any query exception is swallowed above, leaving threadId at 0; the cursor is
                // closed here either way.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return threadId;
    }

    /**
     * Stores a received message; class 0 messages are not stored.
     */
    public static Uri saveReceivedSms(
            Context context, SmsMessage[] msgs, int thread_id, int sub_id, boolean runCallSetting, int simId, String smsBody) {
        Uri rawUri = null;
        // Only the first part decides the path, so msgs must hold at least one element or this
        // access throws.
        SmsMessage sms = msgs[0];

        // The caller then gets null, the same value insertSms returns for a blocked message.
        if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            return rawUri;
        }

        // A replace-type message may overwrite an earlier row from the same address and protocol.
        // Ordinary messages go straight to insertSms with smsBody, which is stored only if the
        // message turns out to be blocked.
        if (sms.isReplace()) {
            rawUri = saveOrUpdateSms( context, msgs, thread_id, sub_id, runCallSetting, simId);
        } else {
            rawUri = insertSms(context, msgs, sub_id, runCallSetting, simId,smsBody);
        }

        return rawUri;
    }

    /**
     * Looks up an inbox row with the same originating address and protocol identifier; if one
     * exists it is updated in place and its Uri is returned, otherwise the message is inserted as
     * new. The update writes the first part's body only, while the insert path joins every part.
     */
    private static Uri saveOrUpdateSms (
            Context context, SmsMessage[] msgs, int thread_id, int sub_id, boolean runCallSetting, int simId) {
        Uri uri = null;
        SmsMessage sms = msgs[0];

        ContentValues values = buildSmsValues(sms, runCallSetting);

        // Body
        values.put("body", sms.getMessageBody());

        // Use address and protocol identifier to identify the sms.
        String[] selectionArgs = new String[] {
                sms.getOriginatingAddress(), Integer.toString(sms.getProtocolIdentifier())
        };
        // Only the first matching row is updated; the query has no sort order, so which row comes
        // first is left to the provider.
        Cursor cursor = SmsMmsDbManager.query2(context, com.android.internal.telephony.SmsInbox.CONTENT_URI,
                smsProjection,
                "address = ? AND protocol = ?", selectionArgs, null, sub_id);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long messageId = cursor.getLong(0);
                    Uri messageUri = ContentUris.withAppendedId(
                            com.android.internal.telephony.Sms.CONTENT_URI, messageId);
                    // The update count is not checked; the Uri is returned even if no row changed.
                    SmsMmsDbManager.update2( context, messageUri, values, null, null, sub_id);
                    return messageUri;
                }
            } finally {
                cursor.close();
            }
        }

        // Reached when the cursor is null or empty; smsBody is passed as null, so a blocked
        // message stored from here gets a null mode value.
        uri = insertSms(context, msgs, sub_id, runCallSetting, simId, null);

        return uri;
    }

    /**
     * Build ContentValues for sms inserting or updating.
     *
     * @param sms Object settings in sms.
     * @param runCallSetting if it is called by run call setting
     * @return content values
     */
    private static ContentValues buildSmsValues(SmsMessage sms, boolean runCallSetting) {
        // Fills the columns shared by insert and update: address, date, protocol, read, an
        // optional seen and subject, reply path and service center. It never sets body or
        // thread_id, and insertSms relies on the missing thread_id to trigger its thread lookup.
        ContentValues values = new ContentValues();

        // Address sender
        values.put("address", sms.getDisplayOriginatingAddress());

        // Date
        long timeMillis = System.currentTimeMillis();
        // The stored date is the time of saving, not the timestamp carried in the message itself.
        values.put("date", new Long(timeMillis));

        // Protocol identifier
        values.put("protocol", sms.getProtocolIdentifier());

        // runCallSetting true stores the message as already read (1); false stores it as unread
        // (0).
        if (runCallSetting) {
            values.put("read", 1);
        } else {
            // Unread
            values.put("read", 0);
        }
        // The seen column is written only when DeviceUtils.isCarrierFlag() is true, and it takes
        // the same value as read.
        if(DeviceUtils.isCarrierFlag()) {
            if (runCallSetting) {
                values.put("seen", 1);
            } else {
                // Unread
                values.put("seen", 0);
            }
        }
        // Subject
        if(sms.getPseudoSubject() != null && sms.getPseudoSubject().length() > 0){
            // The subject column is added only for a non-null, non-empty pseudo-subject; otherwise
            // it stays absent from the values.
            values.put("subject", sms.getPseudoSubject());
        }

        // Reply path present
        values.put("reply_path_present", sms.isReplyPathPresent() ? 1 : 0);

        // Service center
        values.put("service_center", sms.getServiceCenterAddress());
        return values;
    }

    /**
     * Insert sms to database.
     *
     * @param msgs SmsMessage[] settings in sms.
     * @param runCallSetting if it is called by run call setting
     * @return inserted uri
     */
    private static Uri insertSms( Context context, SmsMessage[] msgs, int sub_id, boolean runCallSetting, int simId, String smsBody) {
        // Joins all parts into one body, resolves the sender and the thread, then routes the row
        // either to BlockerDatabase or to the SMS inbox. The Uri stays null when the message is
        // blocked.
        Uri uri = null;
        SmsMessage sms = msgs[0];

        ContentValues values = buildSmsValues(sms, runCallSetting);
        // values1 starts empty and stays empty unless dual SIM is enabled. In that case it becomes
        // a second row with the same columns as values, minus the SIM id column that is added only
        // to values further down.
        ContentValues values1 = new ContentValues();
        boolean isDualSimEnable = SimDetectorFactory.isDualSimEnabled(null);
        String body = concatMessageBody(msgs);
        values.put("body", body);
        if(isDualSimEnable){
            values1 = buildSmsValues(sms, runCallSetting);
            values1.put("body", body);
        }
        // Always null here, because buildSmsValues never writes thread_id, so the thread lookup
        // below runs for every message whose address is non-null.
        Long threadId = values.getAsLong("thread_id");
        String address = values.getAsString("address");

        // A non-empty address is resolved through Contact.get, and the contact's number is used
        // for the thread lookup and the block check; the stored address column keeps the display
        // address. An empty address is replaced by the unknown-sender string in both rows.
        if (!TextUtils.isEmpty(address)) {
            Contact contact = Contact.get(address, true);
            if (contact != null) {
                address = contact.getNumber();
            }
        } else {
            address = context.getString(R.string.unknown_sender);
            values.put("address", address);
            if(isDualSimEnable){
                values1.put("address", address);
            }
        }

        // Runs unless the contact lookup left address null; the resulting thread id is written
        // into both rows.
        if ((threadId == null || threadId == 0) && address != null) {
            threadId = Conversation.getOrCreateThreadId(context, address, sub_id);
            values.put("thread_id", threadId);
            if(isDualSimEnable){
                values1.put("thread_id", threadId);
            }
        }

        // The block check sees the resolved number and the joined body of all parts.
        boolean isBlocked = BlockerDatabase.isBlocked(address,body);
        // With dual SIM on and a simId other than -1, the SIM is recorded under the detector's own
        // column name, or under sim_id when the detector reports none; only values receives it.
        if(SimDetectorFactory.isDualSimEnabled(null))
            if(simId!=-1)
                values.put(SimDetectorFactory.getDetector(context.getApplicationContext()).getSimIdColumn() != null
                        ? SimDetectorFactory.getDetector(context.getApplicationContext()).getSimIdColumn() : "sim_id", simId);
        // A blocked message stores the caller's smsBody under mode and goes to the blocker
        // database instead of the inbox. No Uri is produced, and the thread is not marked changed.
        if (isBlocked) {
            values.put("mode", smsBody);
            BlockerDatabase.insertMessage(values, values1);
        } else {
            // The row is inserted first; only then is the thread marked changed and the
            // auto-delete strategy run for that thread with the same sub_id.
            uri = SmsMmsDbManager.insertWithFallback(context, com.android.internal.telephony.SmsInbox.CONTENT_URI, values, values1 ,sub_id);
            Conversation.markThreadChanged(threadId);
            AutoDeleteStrategy.getSmsInstance().deleteIfEnabled( context.getApplicationContext(), threadId, sub_id);
        }
        return uri;
    }

    /**
     * Returns the display body of a single-part message as is, which may be null. For several
     * parts it appends the non-empty display bodies in array order and skips null entries, so
     * parts "Hel", null, "lo" give "Hello". An empty array yields the empty string.
     */
    private static String concatMessageBody(SmsMessage[] msgs) {
        int count = msgs.length;
        String body = "";

        if (count == 1) {
            body = msgs[0].getDisplayMessageBody();
        } else {
            StringBuilder bodyBuilder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (msgs[i] != null && !TextUtils.isEmpty(msgs[i].getDisplayMessageBody())) {
                    bodyBuilder.append(msgs[i].getDisplayMessageBody());
                }
            }
            body = bodyBuilder.toString();
        }

        return body;
    }

    /**
     * Builds an OR of equality tests on one column: column _id with values 3 and 7 gives (_id = 3
     * or _id = 7). Values are inserted through string concatenation with no quoting or escaping,
     * so they fit numeric ids. An empty list returns null, which the caller has to treat as no
     * clause.
     */
    public static String buildEqualsOr(String column, ArrayList values) {
        if (values.size() > 0) {
            StringBuilder where = new StringBuilder();
            where.append("(");
            where.append(column + " = " + values.get(0));
            for (Integer i = 1; i < values.size(); i++) {
                where.append(" or ");
                where.append(column + " = " + values.get(i));
            }
            where.append(")");
            return where.toString();
        } else {
            return null;
        }
    }


    /**
     * Tries the store app's market: URI first, then the https details page with any handler, and
     * shows the download-failure toast only when neither attempt finds an activity.
     */
    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending"); // only this Market
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setPackage(null); // any package, including browsers
            if (!tryStartActivity(context, intent)) {
                Toast.makeText(context,
                        context.getString(R.string.download_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception from startActivity
     * propagates to the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            success = false;
        }
        return success;
    }

    /**
     * Try to resend sms.
     *
     * @param threadId failed messages in this thread are queued again.
     * @return false if the thread id is invalid or the update failed, else true.
     */
    public static boolean retrySendMessage(Context context, long threadId,
            final int simId) {
        // Returns false when threadId is 0 or negative, or when the update reports a negative
        // count; a count of 0 still yields true.
        boolean isSucceeded = true;
        if (threadId > 0) {
            Uri itemUri = ContentUris.withAppendedId(com.android.internal.telephony.Conversations.CONTENT_URI, threadId);
            int count = 0;
            if (itemUri != null) {
                ContentValues values = new ContentValues(2);
                values.put("type", 6);
                // Only rows of this conversation whose type is 5 are rewritten, to 6. The last
                // argument is the constant 1, and simId is used only in the broadcast below.
                count = SmsMmsDbManager.update2( context, itemUri, values,
                        "(type = 5)", null ,1);
                if (count > 0) {
                    // The broadcast is explicit to SmsReceiver, carries the SIM id extra, and is
                    // sent only when at least one row changed.
                    context.sendBroadcast(new Intent("com.dorverix.transaction.SEND_MESSAGE",
                            null, context, SmsReceiver.class).putExtra(
                                    "sim_id", simId));
                }
            }

            if (count < 0) {
                isSucceeded = false;
            }
        } else {
            isSucceeded = false;
        }
        return isSucceeded;
    }

    /**
     * Opens a chooser to share the given text.
     *
     * @param context the context
     * @param subject the subject
     * @param message the message
     */
    public static void shareText(Context context, String subject,
            String message) {
        // The subject parameter does not set EXTRA_SUBJECT, which comes from a fixed string.
        // Instead, subject and message fill, in that order, the placeholders of the
        // share_text_message format.
        Intent sharingIntent = new Intent(
                Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context
                .getString(R.string.share_text_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(context
                .getString(R.string.share_text_message), subject, message));
        // The new-task flag is placed on the inner send intent; startActivity itself receives the
        // chooser that wraps it.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(sharingIntent, context
                .getResources().getString(R.string.share_intent_title)));
    }

    /**
     * Shares fixed subject and text strings through a chooser; any exception, including a missing
     * handler, is swallowed, so the call does not throw.
     */
    public static void shareApp(Context context) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                    context.getString(R.string.share2_text_subject));
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.share2_text_message));
            context.startActivity(Intent.createChooser(sharingIntent,
                    context.getString(R.string.share_intent_title)));
        } catch (Exception e) {

        }

    }

    /**
     * Removes from list, in place, each entry whose package part matches an installed package, and
     * returns that same list. An entry such as pkg.a__x is compared by the text before the first
     * __, so it is dropped when pkg.a is installed. Null entries are kept, and duplicate entries
     * of one package are all removed.
     */
    public static List removeInstalledPackages(Context context, List list) {
        PackageManager packageManager = context.getPackageManager();
        // Each installed package triggers a full pass over list, so the cost grows with the
        // installed count times the list size.
        List<PackageInfo> packages = packageManager.getInstalledPackages(
                PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packages) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    String str = (String) list.get(i);
                    if (str.contains("__")) {
                        str = str.split("__")[0];
                    }
                    if (str.equals(packageInfo.packageName)) {
                        list.remove(i);
                        // The next entry has moved to this index.
                        i--;
                    }
                }
            }

        }
        return list;
    }

    /**
     * Any exception from getPackageInfo, including NameNotFoundException, counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isPackageInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            isPackageInstalled = false;
        }
        return isPackageInstalled;
    }

    public static boolean isFlagEnabled() {
        return MmsApp.flagEnabled;
    }

    /**
     * Opens the system uninstall screen for pkgName; ActivityNotFoundException is not caught here.
     */
    public static void uninstallPackage(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkgName));
        context.startActivity(intent);
    }

    /**
     * True when at least one activity resolves a bare intent with this action and no data or type.
     */
    public static boolean canHandleAction(Context context, String action) {
        final PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes the popup-duplicate record synchronously with commit. Both branches write
     * key_pref_handle_same_popup, so the type flag does not change where the value goes.
     */
    private static void savePopupSetting(Context context, String s, boolean type) {
        if (type) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("key_pref_handle_same_popup", s)
                    .commit();

        } else {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("key_pref_handle_same_popup", s)
                    .commit();
        }
    }

    /**
     * Reads the same single key for either type and returns null when nothing has been stored yet.
     */
    private static String loadPopupSetting(Context context, boolean type) {
        return type ?
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_pref_handle_same_popup", null)
                :
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_pref_handle_same_popup", null);
    }

    /**
     * Stores the item as name:~:address:~:timestamp, for example N:~:5551234:~:1700.
     */
    private static void savePopupInfo(ContactItem item, boolean type) {
        String name = item.getDisplayName();
        String phone = item.getAddress().toString();
        String time = String.valueOf(item.getTimestamp());
        String s = name + ":~:" + phone + ":~:" + time;
        savePopupSetting(MmsApp.getInstance(), s, true);
    }

    /**
     * Reports whether item matches the last stored popup record, and replaces the record whenever
     * it does not. The first call stores the item and returns false; a second call with the same
     * name, address text and timestamp returns true. isSameMessageAsLast writes the same key, so a
     * call to either method replaces the record the other compares against.
     */
    public static boolean isSamePopupInfo(ContactItem item) {
        boolean isSamePopup = false;
        String saved = loadPopupSetting(MmsApp.getInstance(), true);
        if (saved == null) {
            savePopupInfo(item, true);
        } else {
            String name = item.getDisplayName();
            String phone = item.getAddress().toString();
            String time = String.valueOf(item.getTimestamp());
            // Parsing expects three fields separated by :~:; a stored string with fewer fields
            // throws ArrayIndexOutOfBoundsException on the indexing below.
            String[] s = saved.split(":~:");
            String savedName = s[0];
            String savedPhone = s[1];
            String savedTime = s[2];
            if (savedName.equals(name) && savedPhone.equals(phone) && savedTime.equals(time)) {
                isSamePopup = true;
            } else {
                savePopupInfo(item, true);
            }
        }
        return isSamePopup;
    }

    /**
     * Formats the time of day without the date, so the duplicate check in isSameMessageAsLast
     * treats the same clock time on different days as equal. A formatting exception yields the
     * empty string.
     */
    private static CharSequence formatTimestamp(Context context, long timestampMillis) {
        CharSequence ret = "";
        try {
            ret = DateUtils.formatDateTime(context, timestampMillis, DateUtils.FORMAT_SHOW_TIME);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Stores address:~:body:~:time, with an empty body replaced by the word body, matching how
     * isSameMessageAsLast builds its comparison values.
     */
    private static void savePopupMessage(SmsMessage message, boolean type) {
        String address = message.getDisplayOriginatingAddress();
        String body = TextUtils.isEmpty(message.getMessageBody()) ? "body" : message.getMessageBody().toString();
        String time = String.valueOf(formatTimestamp(MmsApp.getInstance(), message.getTimestampMillis()));
        String s = address + ":~:" + body + ":~:" + time;
        savePopupSetting(MmsApp.getInstance(), s, false);
    }

    /**
     * Treats a null message as a duplicate. Otherwise it returns true when address, body and
     * displayed time all equal the stored record, and false when they do not, in which case the
     * record is replaced by this message.
     */
    public static boolean isSameMessageAsLast(SmsMessage message) {
        if (message == null) {
            return true;
        }
        boolean b = false;
        String s = loadPopupSetting(MmsApp.getInstance(), false);
        if (s == null) {
            savePopupMessage(message, false);
            b = false;
        } else {

            String address = message.getDisplayOriginatingAddress();
            String body = TextUtils.isEmpty(message.getMessageBody()) ? "body" : message.getMessageBody().toString();
            String time = String.valueOf(formatTimestamp(MmsApp.getInstance(), message.getTimestampMillis()));
            String[] lastMessage = s.split(":~:");
            String savedAddress = lastMessage[0];
            String savedBody = lastMessage[1];
            String savedTime = lastMessage[2];
            if (savedAddress.equals(address) && savedBody.equals(body)
                    && savedTime.equals(time)) {
                b = true;
            } else {
                b = false;
                savePopupMessage(message, false);
            }
        }
        return b;
    }

    /**
     * Converts dp to pixels with the display density and rounds to the nearest whole pixel: at
     * density 1.5, 3 dp gives 3 * 1.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dpToPx(Context context, float f) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f); // convert to pixels
    }

    /**
     * Returns the name of the first foreground or service process whose process state is 2 or 7.
     */
    public static String getForegroundProcessName(final Context context) {
        // Looks up the hidden processState field by reflection once, before the loop. If the
        // lookup fails, the field is null, every getInt below throws and is caught, and the method
        // returns null.
        Field processStateField;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (final Exception ignored) {
            ignored.printStackTrace();
            processStateField = null;
        }

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo currentInfo = null;
        // Walks processes in the order ActivityManager returns them and stops at the first one
        // with foreground or service importance whose state passes the check.
        for (final ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
            if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                continue;
            }
            Integer state;
            try {
                state = processStateField.getInt(app);
            } catch (final Exception ignored) {
                ignored.printStackTrace();
                state = null;
            }
            // A null state, from a failed reflective read, skips the process in the same way as
            // any state other than 2 or 7.
            if (state == null || state.intValue() != 2 && state.intValue() != 7) {
                continue;
            }
            currentInfo = app;
            break;
        }

        return (currentInfo != null) ? currentInfo.processName : null;
    }

    /**
     * Scales the view's current pixel size by a factor chosen by name: Huge 1.3, Large 1.1, Normal
     * or empty 1.0, Small 0.8; any other string leaves the size unchanged. Because it starts from
     * the current size, repeated calls compound: 20 px with Huge becomes 26 px, then 33.8 px.
     */
    public static void applyTextSize(TextView textView, String sizeString) {
        if (textView != null) {
            if (TextUtils.isEmpty(sizeString)) {
                sizeString = "Normal";
            }
            float size = textView.getTextSize();
            switch (sizeString) {
                case "Huge":
                    size *= 1.3f;
                    break;
                case "Large":
                    size *= 1.1f;
                    break;
                case "Normal":
                    size *= 1.0f;
                    break;
                case "Small":
                    size *= 0.8f;
                    break;
            }
            // Set in pixels because getTextSize returns pixels; the default unit would reinterpret
            // the number as sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Returns the stored font setting, or the five-field semicolon-separated default shown here
     * when none is set.
     */
    public static String getFontSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_theme_select_font", "DEFAULT;" +
                "NORMAL;" + "system;" + "null;" + "null;");
    }

    /**
     * Leaves the view's typeface untouched when FontManager returns none; otherwise applies that
     * typeface with FontManager's style.
     */
    public static void applyFont(Context context, TextView textView) {
        if (textView != null) {
            Typeface type = FontManager.getTypeface(context);
            if (type != null) {
                textView.setTypeface(type, FontManager.getTypefaceStyle(context));
            }
        }
    }

    /**
     * Compares only the language part of the default locale, ignoring case, against the six
     * Languages constants; country and script are not considered.
     */
    public static boolean isLocaleListed() {
        String lang = Locale.getDefault().getLanguage();
        return (Languages.SIXTH_LISTED.equalsIgnoreCase(lang)
                || Languages.SECOND_LISTED.equalsIgnoreCase(lang)
                || Languages.FIRST_LISTED.equalsIgnoreCase(lang)
                || Languages.FIFTH_LISTED.equalsIgnoreCase(lang)
                || Languages.FOURTH_LISTED.equalsIgnoreCase(lang)
                || Languages.THIRD_LISTED.equalsIgnoreCase(lang)
        );
    }

    /**
     * Checks only the mobile and Wi-Fi network types, and treats connecting as available. A device
     * connected only over another transport reports unavailable.
     */
    public static boolean isNetworkUnavailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean IsGprsConnected = (mobileInfo == null ? false : mobileInfo.isConnectedOrConnecting());
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean IsWifiConnected = (wifiInfo == null ? false : wifiInfo.isConnectedOrConnecting());
        return (!IsGprsConnected && !IsWifiConnected);
    }

    /**
     * Returns a color value: the stored custom color when the color theme is on, otherwise the
     * style-list color at the stored style index. When the index is past the end of that array,
     * the gray resource color is used instead.
     */
    public static int getThemeColor(Context context) {
        int colorResId;
        if (isColorThemeEnabled(context)) {
            colorResId = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                            "pref_color_theme", -14254402);
        } else {
            int[] resColorIds = context.getResources().getIntArray(R.array.style_list_colors);
            int index = getStyleIndex(context);
            if (index < resColorIds.length) {
                colorResId = resColorIds[index];
            } else {
                colorResId = context.getResources().getColor(R.color.gray);
            }
        }
        return colorResId;
    }

    /**
     * Random color defaults to on when it has never been set.
     */
    public static boolean isRandomColorEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_ramdom_color", true);
    }

    public static void setRandomColorEnabled(Context context, boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("use_ramdom_color", b).commit();
    }

    /**
     * The color theme defaults to off; when it is on, getThemeColor and applyThemeBackground use
     * the stored custom color.
     */
    public static boolean isColorThemeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_color_theme", false);
    }

    public static void setColorThemeEnabled(Context context, boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("use_color_theme", b).commit();
    }

    /**
     * Returns the stored mute list text, or the empty string when unset.
     */
    public static String getMuteList(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_pref_mute", "");
    }

    public static void setMuteList(Context context, String s) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_pref_mute", s).commit();
    }

    /**
     * Returns the string written by setMmsApn, or null when it was never set.
     */
    public static String getMmsApn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_mms_apn", null);
    }

    /**
     * Packs the APN as <center>proxy-port; for center c, proxy p and port 80 the stored value is
     * <c>p-80.
     */
    public static void setMmsApn(Context context, String mmsCenterUrl,
            String mmsProxy, int mmsPort) {
        String s = "<" + mmsCenterUrl + ">" + mmsProxy + "-" + mmsPort;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_mms_apn", s).commit();
    }

    /**
     * Asks the settings app to make this package the default SMS app. If no activity handles that
     * request, it logs the device brand and device name and shows a hint toast only for one
     * specific brand value.
     */
    public static void requestDefaultSmsApp(Activity activity) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.setPackage("com.android.settings");
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.traceDebug("Build.BRAND:" + Build.BRAND + "``Build.DEVICE:" + Build.DEVICE);
            String brand = Build.BRAND;
            if (brand != null && brand.equals("smartisan")) {
                Toast.makeText(activity,
                        activity.getString(R.string.already_default_sms_tips), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A height of 0 is ignored, so the stored height can be changed through this method but not
     * cleared.
     */
    public static void setInputViewHeight(Context context, int height) {
        if (height != 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("key_pref_input_view_height", height).commit();
        }
    }

    /**
     * Returns 0 when no height has been stored.
     */
    public static int getInputViewHeight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("key_pref_input_view_height", 0);
    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap, then scales that bitmap to width
     * by height with filtering. An opaque drawable uses RGB_565; any other uses ARGB_8888 so
     * transparency survives. Null, and drawables without a positive intrinsic size such as plain
     * color drawables, are returned unchanged.
     */
    public static Drawable scaleDrawable(Drawable bitmapDraw, int width, int height) {
        if (bitmapDraw == null) {
            return bitmapDraw;
        }
        if (bitmapDraw.getIntrinsicWidth() > 0
                && bitmapDraw.getIntrinsicHeight() > 0) {
            int bmpWidth = bitmapDraw.getIntrinsicWidth();
            int bmpHeight = bitmapDraw.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(bitmapDraw.getIntrinsicWidth(),
                    bitmapDraw.getIntrinsicHeight(), bitmapDraw.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            bitmapDraw.setBounds(0, 0, bitmapDraw.getIntrinsicWidth(),
                    bitmapDraw.getIntrinsicHeight());
            bitmapDraw.draw(canvas);
            Matrix matrix = new Matrix();
            // Scale factors are per axis, so the aspect ratio can change: 48 x 48 scaled to 24 x
            // 36 uses 0.5 horizontally and 0.75 vertically.
            matrix.postScale((float) width / bmpWidth,
                    (float) height / bmpHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            bitmapDraw = new BitmapDrawable(bitmap);
        }
        return bitmapDraw;
    }

    /**
     * Returns the conversation's recipient list as an ArrayList, or null when the conversation is
     * missing or has no recipients.
     */
    private static ArrayList getThreadMessages(Context context, long threadId, int subId) {
        Conversation conversation =
                Conversation.get(context.getApplicationContext(), threadId, subId, true);
        if (conversation != null) {
            ContactList messages = conversation.getRecipients();
            if (messages != null && messages.size() > 0) {
                return messages;
            }
        }
        return null;
    }

    /**
     * Adds the first recipient of the thread to the blacklist unless its number is empty, equals
     * ******, or already appears in BlockerDatabase's blacklist. A toast naming the contact
     * follows when isNeedToast is set. Other recipients of a group thread are not blocked.
     */
    public static void blockThread(Activity activity, long threadId, boolean isNeedToast, int subId) {
        ArrayList messages = getThreadMessages(activity, threadId, subId);
        ArrayList<BlacklistEntry> blockList = BlockerDatabase.getBlacklist();
        if (messages != null && messages.size() > 0) {
            Contact contact = Contact.get(((Contact) messages.get(0)).getNumber(), false);
            if (contact != null) {
                String phoneNumber = contact.getNumber();

                boolean alReadyBlocked = false;
                // Every entry is compared with plain string equality, so a number stored in a
                // different format is not seen as already blocked.
                for (BlacklistEntry blockItem : blockList) {
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(blockItem.phone)) {
                        alReadyBlocked = true;
                    }
                }

                if (!alReadyBlocked &&
                        !TextUtils.isEmpty(phoneNumber) && !"******".equals(phoneNumber)) {

                    String name = contact.getName();

                    BlacklistEntry item = new BlacklistEntry();
                    item.name = name;
                    item.phone = phoneNumber;
                    BlockerDatabase.insertBlacklistEntry(item);
                    if (isNeedToast) {
                        Toast.makeText(activity,
                                activity.getString(R.string.blocking_distrub, name), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Reassigns the thread's SMS rows for the first recipient's number through
     * SmsMmsDbUtils.reassignThread, then starts MoveToPrivateBoxTask with the full recipient list.
     * A failed reassignment is only logged, and the task also starts when the address is empty,
     * null, equal to ******, or the contact is not found.
     */
    public static void moveThreadToPrivateBox(Activity activity, long threadId, int subId,
            PrivateBoxCallback listener) {
        ArrayList messages = getThreadMessages(activity, threadId, subId);
        if (messages != null && messages.size() > 0) {
            Contact contact = Contact.get(((Contact) messages.get(0)).getNumber(), false);
            if (contact != null) {
                String address = contact.getNumber();
                if (address != null && !address.equals("") && !"******".equals(address)
                        && SmsMmsDbUtils.reassignThread(activity, Uri.parse("content://sms"), address, threadId, subId) == -1) {
                    DebugLog.logError("change message thread id on move to private box failed");
                }
            }
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // waiting on the serial default executor.
            new MoveToPrivateBoxTask(activity, messages, true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens a chooser for an image, using ACTION_PICK on API 19 and later and ACTION_GET_CONTENT
     * before. If no activity handles the chooser, it retries with ACTION_GET_CONTENT and gives up
     * silently if that fails too. The result comes back to the activity under requestCode.
     */
    public static void pickImage(Activity activity, final int requestCode) {
        Intent imagePickerIntent = new Intent().setType("image/*");
        if (Build.VERSION.SDK_INT >= 19) {
            imagePickerIntent.setAction(Intent.ACTION_PICK);
        } else {
            imagePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(imagePickerIntent,
                    activity.getString(R.string.choose_attachment_title_image)),
                    requestCode);
        } catch (ActivityNotFoundException e) {
            imagePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                activity.startActivityForResult(Intent.createChooser(imagePickerIntent,
                        activity.getString(R.string.choose_attachment_title_image)),
                        requestCode);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Launches the CROP intent action sized to the display and points its output at a PNG in the
     * wallpaper directory. Only wallpaperType 100 and 101 choose a file name; 101 puts prefix_ in
     * front when prefix is not empty, matching what loadWallpaper looks for. The result returns to
     * the activity with request code 102.
     */
    public static void cropWallpaper(Activity activity, Uri sourceUri, int wallpaperType, String prefix) {
        Point size = ImageUtils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());

        int x, y;
        x = size.x;
        y = size.y;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output both equal the display size, so the crop fills the screen at its
        // native resolution, for example 1080 x 1920.
        intent.putExtra("aspectX", x);
        intent.putExtra("aspectY", y);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);
        intent.putExtra("scale", true);
        String outputFileName = null;
        if (wallpaperType == 100) {
            outputFileName = "inbox_ui.png";
        } else if (wallpaperType == 101) {
            outputFileName = "conversation_ui.png";
            if (!TextUtils.isEmpty(prefix)) {
                outputFileName = prefix + "_" + "conversation_ui.png";
            }
        }
        File out = new File(StoragePaths.getWallpaperDirectory(), outputFileName);
        // The file and its parent directories are created ahead of time so the crop target exists;
        // an IOException is only logged, and the intent is still sent.
        if (!out.exists()) {
            try {
                if (!out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();
                }
                out.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("return-data", false);
        // loadWallpaper reads these two keys from the same preferences file, so it can decode at
        // the size that was cropped.
        SharedPreferences sp = activity.getSharedPreferences("sp_wallpapers_shared_preferences_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_WallpaperX", x);
        editor.putInt("key_WallpaperY", y);
        editor.commit();
        try {
            // Any failure to start the crop activity is swallowed, and the empty file created
            // above is left in place.
            activity.startActivityForResult(intent, 102);
        } catch (Exception e) {

        }
    }

    /**
     * Decodes the wallpaper file for the given type into a drawable, or returns null when the file
     * is missing or decoding yields no bitmap. For type 101 with a prefix, the prefixed file is
     * used when it exists, and the shared conversation_ui.png otherwise.
     */
    public static Drawable loadWallpaper(Activity activity, int wallpaperType, String prefix) {
        Drawable drawable = null;
        SharedPreferences sp = activity.getSharedPreferences("sp_wallpapers_shared_preferences_name", Context.MODE_MULTI_PROCESS);
        Point size = ImageUtils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
        int width = size.x;
        int height = size.y;
        // Zero means cropWallpaper has not saved a size, in which case the current display size is
        // used as the decode target.
        int savedWidth = sp.getInt("key_WallpaperX", 0);
        int savedHeight = sp.getInt("key_WallpaperY", 0);

        File inFile;
        Bitmap bitmap = null;

        String outputFileName = null;
        if (wallpaperType == 100) {
            outputFileName = "inbox_ui.png";
        } else if (wallpaperType == 101) {
            outputFileName = "conversation_ui.png";
            if (!TextUtils.isEmpty(prefix)) {
                outputFileName = prefix + "_" + "conversation_ui.png";
                String totalInputFileName = StoragePaths.getWallpaperDirectory()
                        + "/" + outputFileName;
                inFile = new File(totalInputFileName);
                if (!inFile.exists()) {
                    outputFileName = "conversation_ui.png";
                }
            }
        }

        String totalInputFileName = StoragePaths.getWallpaperDirectory()
                + "/" + outputFileName;
        inFile = new File(totalInputFileName);
        if (inFile.exists()) {
            // The saved crop size wins over the current display size, so a crop taken in another
            // orientation is decoded at its own dimensions.
            if (savedWidth != 0 && savedHeight != 0) {
               bitmap = ImageUtils.decodeSampledFile(totalInputFileName, savedWidth, savedHeight);
            } else {
                bitmap = ImageUtils.decodeSampledFile(totalInputFileName, width, height);
            }

        }
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    /**
     * Sends a multipart text through the sending method configured for the SIM.
     */
    public static void sendMultipartMessage(Context context, String destination, String serviceCenter,
            ArrayList parts, ArrayList deliveryIntents, ArrayList sentIntents, int snapIndex, int simId) {
        // A SIM chosen in SnapMessageSimSelector for snapIndex overrides the simId argument.
        if (SnapMessageSimSelector.isSimSelected(snapIndex)) {
            simId = SnapMessageSimSelector.getSelectedSim(snapIndex);
        }
        // The slot is computed before the -1 check; with simId -1 nothing below runs and the
        // message is not sent.
        int slot = getSimSlot(context, simId);
        if (simId != -1) {
            boolean isDefaultSim = true;
            String defaultSim = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("pref_set_default_sim", "sim1");
            String method;
            // When the mapped slot is the user's default SIM, method 2 is forced and the
            // subscription route below is skipped. For example, default sim2 with slot 2 sends
            // through sendDefaultMultipart.
            if (defaultSim.equals("sim1") && slot == 1 || defaultSim.equals("sim2") && slot == 2) {
                method = "2";
            } else {
                // Other slots use the stored method under pref_sending_method_sim_ plus the slot
                // number, defaulting to 0, which reaches the default branch of the switch.
                method = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("pref_sending_method_sim_" + slot, "0");
                isDefaultSim = false;
            }
            int sendingMethod = Integer.parseInt(method);
            if (!isDefaultSim) {
                // On API 22 and later with exactly two active subscriptions, the message is sent
                // through SmsManager directly and the method returns. Fewer or more subscriptions,
                // or no matching manager, fall through to the stored method.
                if (Build.VERSION.SDK_INT >= 22) {
                    SubscriptionManager subscriptionManager =
                            (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    boolean sent;
                    if (subscriptionManager != null) {
                        List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                        if (activeSubscriptions != null && activeSubscriptions.size() == 2) {
                            SubscriptionInfo firstInfo = activeSubscriptions.get(0);
                            SubscriptionInfo secondInfo = activeSubscriptions.get(1);
                            int firstId = firstInfo.getSubscriptionId();
                            int secondId = secondInfo.getSubscriptionId();
                            SmsManager manager = null;
                            // simId 0 picks the lower subscription id and simId 1 the higher one:
                            // with ids 5 and 3, simId 1 uses subscription 5. Any other simId
                            // leaves manager null.
                            int min = Math.min(firstId, secondId);
                            int max = Math.max(firstId, secondId);
                            if (simId == 0) {
                                if (min == firstId) {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(firstId);
                                } else {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(secondId);
                                }
                            } else if (simId == 1) {
                                if (max == firstId) {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(firstId);
                                } else {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(secondId);
                                }
                            }
                            if (manager != null) {
                                // SmsManager takes sent intents before delivery intents, the
                                // reverse of this method's parameter order.
                                manager.sendMultipartTextMessage(destination, serviceCenter, parts, sentIntents,
                                        deliveryIntents);
                                sent = true;
                            } else {
                                sent = false;
                            }
                        } else {
                            sent = false;
                        }
                    } else {
                        sent = false;
                    }
                    if (sent) {
                        return;
                    }
                }
                // The match is exact against the lowercased brand, so an entry in specialBrands
                // matches only if it is lowercase.
                String brand = Build.BRAND.toLowerCase();
                boolean isSupportedBrand = false;
                for (String supportedBrand : SmsSender.specialBrands) {
                    if (supportedBrand.equals(brand)) {
                        isSupportedBrand = true;
                    }
                }
                // For brands outside SmsSender.specialBrands, stored methods from 3 upward shift
                // by one: 3 becomes 4 (sendMSimMultipart), and 4 becomes 5, which reaches the
                // default branch.
                if (!isSupportedBrand && sendingMethod >= 3) {
                    sendingMethod++;
                }
            }
            try {
                // Method 1 uses sendGeminiMultipart, 2 sendDefaultMultipart, 3
                // sendMultipartByBrand and 4 sendMSimMultipart. Any other value uses the SIM
                // detector when one exists, else a slot-based send for one brand, else sends
                // nothing.
                switch (sendingMethod) {
                    case 1:
                        SmsSender.getInstance().sendGeminiMultipart(simId, destination, serviceCenter, parts,
                                sentIntents, deliveryIntents);
                        break;
                    case 2:
                        SmsSender.getInstance();
                        SmsSender.sendDefaultMultipart(destination, serviceCenter, parts, sentIntents, deliveryIntents);
                        break;
                    case 3:
                        SmsSender.getInstance().sendMultipartByBrand(destination, serviceCenter, parts,
                                sentIntents, deliveryIntents);
                        break;
                    case 4:
                        SmsSender.getInstance();
                        SmsSender.sendMSimMultipart(simId, destination, serviceCenter, parts, sentIntents,
                                deliveryIntents);
                        break;
                    default:
                        String brand = Build.BRAND.toLowerCase();
                        // When a detector is present, it handles the send and the brand check is
                        // skipped.
                        if (SimDetectorFactory.getDetector(context) != null) {
                            SimDetectorFactory.getDetector(context).sendMultipartText(simId, destination,
                                    serviceCenter, parts, sentIntents, deliveryIntents);
                            break;
                        }
                        if ("xiaomi".equals(brand)) {
                            SmsSender.getInstance();
                            SmsSender.sendSlotMultipart(simId, destination, serviceCenter, parts, sentIntents,
                                    deliveryIntents);
                        }
                        break;
                }
            } catch (Exception e) {
                // A sending exception is logged and printed, and the caller receives no failure
                // signal.
                DebugLog.logError("DualSim-sendMessageMethod:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps simId to a slot through the current SIM detector. If the detector throws, simId 0 maps
     * to slot 1, simId 1 to slot 2, and any other value, including -1, to -1.
     */
    private static int getSimSlot(Context context, int simId) {
        int slot = 1;
        try {
            slot = SimDetectorFactory.getCurrentDetector().mapSlot(context, simId);
        } catch (Exception e) {
            if (simId != -1) {
                if (simId == 0) {
                    return slot;
                }
                if (simId == 1) {
                    return 2;
                }
            }
            slot = -1;
        }
        return slot;
    }

    public static String getPinOnTopValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_pin_on_top_value", "");
    }

    public static void setPinOnTopValue(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_pin_on_top_value", value).commit();
    }

    /**
     * Checks for the whole item followed by "~=~"; the text "ba~=~" does not match item "a".
     */
    public static boolean containsWithSeparator(String text, String item) {
        // The leading separator lets the first item match the same pattern as later ones: for text
        // a~=~b~=~ and item a, the check looks for ~=~a~=~ in ~=~a~=~b~=~. An item that is not
        // followed by ~=~ in text never matches.
        return (separator + text).contains(separator + item + separator);
    }

    /**
     * Removes the whole item and its "~=~"; from "ba~=~a~=~" the item "a" leaves "ba~=~".
     */
    public static String removeWithSeparator(String text, String item) {
        // All whole-item occurrences are replaced in one pass, and substring drops the separator
        // that was prepended, so the result never starts with an extra ~=~.
        return (separator + text).replace(separator + item + separator, separator).substring(separator.length());
    }

    /**
     * Counts entries into the main view but stores the count only while it is below 2. From stored
     * 0, the call returns 1 and stores 1; every later call returns 2 without writing. shouldShowAd
     * treats 2 as enough, and resetMainViewEntryTimes starts the count over.
     */
    public static int increaseMainViewEntryTimes(Context context) {
        int times = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_entry_main_view_times", 0) + 1;
        if (times < 2) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("pref_entry_main_view_times", times).commit();
        }
        return times;
    }

    public static void resetMainViewEntryTimes(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_entry_main_view_times", 0).commit();
    }

    /**
     * The ad shows from the second entry onward unless a close time is stored and still in the
     * future; -1 means the ad was never closed.
     */
    public static boolean shouldShowAd(Context context, int entryTimes) {
        long closedUntil = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_close_ad_one_day_time_millis", -1L);
        boolean isClosed = closedUntil != -1L && closedUntil >= System.currentTimeMillis();
        return entryTimes >= 2 && !isClosed;
    }

    public static void closeAdForOneDay(Context context) {
        // 86,400,000 ms is 24 hours; shouldShowAd compares this stored deadline with the current
        // time.
        long closedUntil = System.currentTimeMillis() + 86400000L;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_close_ad_one_day_time_millis", closedUntil).commit();
    }

    /**
     * Returns the sponsored ad source to take now and stores the other one for next time.
     */
    public static String nextSponsoredAdSource(Context context) {
        // Alternates between the two AdSource values on each call, starting with BAT when nothing
        // is stored. A stored value that matches neither returns null and is left as is, so later
        // calls keep returning null.
        String batSource = AdSource.BAT.toString();
        String facebookSource = AdSource.FACEBOOK.toString();
        String current = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_take_ad_sponsored", batSource);
        String result;
        if (current.equals(batSource)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_take_ad_sponsored", facebookSource).commit();
            result = batSource;
        } else if (current.equals(facebookSource)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_take_ad_sponsored", batSource).commit();
            result = facebookSource;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * True until markNetMessageOpened has written false.
     */
    public static boolean isNetMessageNeverOpened(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_net_message_never_open", true);
    }

    /**
     * Returns the commit result, which is false when the write fails.
     */
    public static boolean markNetMessageOpened(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_net_message_never_open", false).commit();
    }

    /**
     * Items are stored as _=item=_ tokens joined into one string, for example _=a=__=b=_ for a and
     * b; the check is a substring search for the wrapped token.
     */
    public static boolean isNetMessageEnabled(Context context, String item) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_net_message_enable_list", "")
                .contains("_=" + item + "=_");
    }

    /**
     * Appends without checking for an existing token, so adding the same item twice stores it
     * twice.
     */
    public static void addNetMessageEnabled(Context context, String item) {
        String enabledList = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_net_message_enable_list", "");
        String entry = "_=" + item + "=_";
        String newList = enabledList + entry;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_net_message_enable_list", newList).commit();
    }

    /**
     * String.replace removes every copy of the token, undoing duplicate adds in one call; nothing
     * is written when the token is absent.
     */
    public static void removeNetMessageEnabled(Context context, String item) {
        String enabledList = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_net_message_enable_list", "");
        String entry = "_=" + item + "=_";
        if (enabledList.contains(entry)) {
            String newList = enabledList.replace(entry, "");
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_net_message_enable_list", newList).commit();
        }
    }

    /**
     * Defaults to true until setFirstOpenDone writes false.
     */
    public static boolean isFirstOpen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_open_kksms", true);
    }

    public static void setFirstOpenDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_first_open_kksms", false).commit();
    }

    public static void setStyleIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_style_index", index).commit();
    }

    /**
     * Index 0 is the default, and applyThemeBackground treats only indexes above 0 as a picked
     * style.
     */
    public static int getStyleIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_style_index", 0);
    }

    /**
     * Picks one of three looks. Random color without the color theme gives a gray background and a
     * dark gray status bar. A style index above 0 without the color theme gives the style drawable
     * and the matching style_picker_colors status bar color. Otherwise the theme color is used
     * with a darkened status bar. Status bar colors are set only on API 21 and later, and a null
     * activity does nothing.
     */
    public static void applyThemeBackground(Activity activity, View view) {
        if (activity != null) {
            boolean isRandomColor = isRandomColorEnabled(activity);
            boolean isColorTheme = isColorThemeEnabled(activity);
            if (isRandomColor && !isColorTheme) {
                view.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                if (Build.VERSION.SDK_INT >= 21) {
                    activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.gray_dark));
                }
            } else {
                int themeColor = getThemeColor(activity);
                int styleIndex = getStyleIndex(activity);
                if (styleIndex > 0 && !isColorTheme) {
                    // The typed array is copied into resource ids and recycled before returning.
                    // The same style index picks from both the drawable array and the status bar
                    // color array, so the two arrays must have the same length and order.
                    TypedArray array = activity.getResources().obtainTypedArray(R.array.style_picker_arrays_backgrounds);
                    int length = array.length();
                    int[] drawableIds = new int[length];
                    for (int i = 0; i < length; i++) {
                        drawableIds[i] = array.getResourceId(i, 0);
                    }
                    if (styleIndex < drawableIds.length && view != null) {
                        Drawable drawable = activity.getResources().getDrawable(drawableIds[styleIndex]);
                        if (drawable != null) {
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                    int[] statusBarColors = activity.getResources().getIntArray(R.array.style_picker_colors);
                    if (Build.VERSION.SDK_INT >= 21) {
                        activity.getWindow().setStatusBarColor(statusBarColors[styleIndex]);
                    }
                    array.recycle();
                    return;
                }
                // Reached when the color theme is on or the style index is 0.
                view.setBackgroundColor(themeColor);
                if (Build.VERSION.SDK_INT >= 21) {
                    setStatusBarColor(activity, themeColor);
                }
            }
        }
    }

    /**
     * Returns true only on the first call, and clears the stored flag in that same call.
     */
    public static boolean shouldShowStylePicker(Context context) {
        boolean isFirstShow = true;
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_show_style_picker", true)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_first_show_style_picker", false).commit();
        } else {
            isFirstShow = false;
        }
        return isFirstShow;
    }

    /**
     * Runs once: the done flag is written whether or not an event was sent, so a device below API
     * 22 or with one active SIM is never checked again.
     */
    public static void reportDualSimInfo(Context context) {
        if (context != null && !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_is_already_get_dual_sim_info", false)) {
            if (Build.VERSION.SDK_INT >= 22
                    && ((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                    .getActiveSubscriptionInfoCount() > 1) {
                EventAgent.onEvent(context, "dual_sim_phone_5.1_para", Build.BRAND + " " + Build.MODEL);
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_is_already_get_dual_sim_info", true).commit();
        }
    }

    /**
     * Keeps the trailing digits of the number that are significant for the given country code.
     */
    public static String trimPhoneNumberByCountry(String countryCode, String number) {
        // Empty countryCode or number returns number unchanged. Otherwise each tier keeps the last
        // N characters when the country is in that tier's list and the number has at least N
        // characters: 11 for cn, jp, gb, kr; 10 for us and the rest of the next list; 9 for nz,
        // es, se; 8 for hk, no, sg, dk; 7 for ca, ae, mx, my; 6 for nl.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(number)) {
            // A listed country with a number too short for its tier falls through to the later
            // tiers: us with 9 characters misses its own tier, matches none below it, and ends in
            // the final branch.
            if (!countryCode.equals("cn") && !countryCode.equals("jp") && !countryCode.equals("gb")
                    && !countryCode.equals("kr") || number.length() < 11) {
                if (!countryCode.equals("us") && !countryCode.equals("de") && !countryCode.equals("in")
                        && !countryCode.equals("au") && !countryCode.equals("tw") && !countryCode.equals("th")
                        && !countryCode.equals("ch") && !countryCode.equals("fr") && !countryCode.equals("be")
                        && !countryCode.equals("ph") && !countryCode.equals("dz") && !countryCode.equals("it")
                        || number.length() < 10) {
                    if (!countryCode.equals("nz") && !countryCode.equals("es") && !countryCode.equals("se")
                            || number.length() < 9) {
                        if (!countryCode.equals("hk") && !countryCode.equals("no") && !countryCode.equals("sg")
                                && !countryCode.equals("dk") || number.length() < 8) {
                            if (!countryCode.equals("ca") && !countryCode.equals("ae") && !countryCode.equals("mx")
                                    && !countryCode.equals("my") || number.length() < 7) {
                                if (countryCode.equals("nl") && number.length() >= 6) {
                                    number = number.substring(number.length() - 6, number.length());
                                } else if (number.length() > 4) {
                                    number = number.substring(4);
                                }
                            } else {
                                number = number.substring(number.length() - 7, number.length());
                            }
                        } else {
                            number = number.substring(number.length() - 8, number.length());
                        }
                    } else {
                        number = number.substring(number.length() - 9, number.length());
                    }
                } else {
                    number = number.substring(number.length() - 10, number.length());
                }
            } else {
                // A 14-character number for cn keeps its last 11 characters.
                number = number.substring(number.length() - 11, number.length());
            }
        }
        return number;
    }

    /**
     * Builds the application label, then v, then the version name: label M with version name X
     * gives M vX. Any exception yields the empty string.
     */
    public static String getAppVersionLabel(Context context) {
        String label;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String applicationLabel = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
            label = applicationLabel + " v" + versionName;
        } catch (Exception e) {
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    /**
     * Uses Window.setStatusBarColor, which exists only from API 21, so callers must check the
     * level first, as applyThemeBackground does.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        int darkColor = darkenColor(color);
        activity.getWindow().setStatusBarColor(darkColor);
    }

    /**
     * Scales each RGB channel to 80 percent, rounding down, and returns an opaque color because
     * Color.rgb sets full alpha: rgb(255, 100, 50) becomes rgb(204, 80, 40).
     */
    public static int darkenColor(int color) {
        return Color.rgb((int) Math.floor(Color.red(color) * 0.8), (int) Math.floor(Color.green(color) * 0.8),
                (int) Math.floor(Color.blue(color) * 0.8));
    }

    /**
     * Returns true when no network is available, after showing a toast; false means a connection
     * exists or is being set up.
     */
    public static boolean checkNetworkAndToast(Context context) {
        boolean isUnavailable = true;
        if (isNetworkUnavailable(context)) {
            Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        } else {
            isUnavailable = false;
        }
        return isUnavailable;
    }

    /**
     * Puts str on the clipboard as plain text with a null label, replacing the current clip.
     */
    public static void copyToClipboard(Context context, String str) {
        ClipboardManager clipboard =
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
        ClipData clip = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clip);
    }
}
