package com.dorverix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.privatebox.PrivateBoxChecker;

import java.util.ArrayList;

/**
 * Shows a class-0 (flash) message, which is not stored on arrival, in a dialog: Save keeps it in
 * the inbox (the private box's for a private contact), Cancel drops it. Messages that arrive while
 * one shows wait their turn.
 */
public class ClassZeroActivity extends Activity {
    private final ArrayList<SmsMessage[]> pending = new ArrayList<SmsMessage[]>();
    /** The message on show. */
    private SmsMessage[] current;
    private final Handler handler = new ClassZeroHandler(this);
    boolean confirmed;
    boolean dialogShowing;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        queue(intent);
    }

    private void queue(Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts != null && parts.length > 0) {
            pending.add(parts);
        }
        if (!dialogShowing) {
            showNextMessage(this);
        }
        finishActivity(this);
    }

    private static String body(SmsMessage[] parts) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part.getDisplayMessageBody() != null) {
                text.append(part.getDisplayMessageBody());
            }
        }
        return text.toString();
    }

    static void showNextMessage(ClassZeroActivity activity) {
        if (activity.pending.isEmpty()) {
            return;
        }
        final ClassZeroActivity owner = activity;
        activity.current = activity.pending.remove(0);
        activity.confirmed = false;
        activity.dialogShowing = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.current[0].getDisplayOriginatingAddress())
                .setMessage(body(activity.current))
                .setPositiveButton(R.string.menu_save, new ClassZeroConfirmListener(activity))
                .setNegativeButton(R.string.cancel, new ClassZeroDismissListener(activity))
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                owner.onDialogClosed();
            }
        });
        dialog.show();
    }

    /** Nothing on show and nothing waiting: the activity goes. */
    static void finishActivity(ClassZeroActivity activity) {
        if (activity.pending.isEmpty() && !activity.dialogShowing) {
            activity.finish();
        }
    }

    /** Stores the message on show (Save); the handler then moves on to the next one. */
    void confirmMessage() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.class_zero_saving));
        SmsMessage[] parts = current;
        String address = parts[0].getDisplayOriginatingAddress();
        int store = PrivateBoxChecker.isExistPhone(address) ? 1 : 0;
        long threadId = Conversation.getOrCreateThreadId(this, address, store);
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body(parts));
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("thread_id", threadId);
        SmsMmsDbManager.insert2(this, Uri.parse("content://sms/inbox"), values, store);
        Conversation.markThreadChanged(threadId);
        handler.sendEmptyMessage(1);
    }

    /** The dialog went: after Save the handler goes on; a cancelled message is dropped here. */
    void onDialogClosed() {
        if (!confirmed) {
            dialogShowing = false;
            showNextMessage(this);
            finishActivity(this);
        }
    }
}
