package com.dorverix.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.dorverix.data.Contact;
import com.dorverix.model.Slideshow;
import com.dorverix.util.PduCache;
import com.dorverix.util.PduResult;
import com.dorverix.util.ResultCallback;


import java.util.regex.Pattern;

/**
 * One row of a thread (the code also calls it MessageEntry): an SMS or MMS read from a cursor
 * with the columns of BubbleResources.projection.
 */
public class MessageInfo {
    /** "sms" or "mms", the row's transport_type. */
    public String msgType;
    public String transport;
    public long msgId;
    public int messageType;
    public int attachmentType;
    public String address, body, text, subject, contact, textContentType, timestamp;
    public Pattern highlight;
    public int boxId, messageSize, simSlot, subId, dbSrc, position, errorCode;
    public boolean locked, readReport;
    public MessageDirection deliveryStatus = MessageDirection.NONE;
    public Uri uri, messageUri;
    public Slideshow slideshow;
    /** The PDU body of an MMS; none for an SMS. */
    public Slideshow payload;
    public long date;

    /** An MMS notification's download state (st): 0x80 not started, 0x81 downloading, 0x82 failed. */
    private int downloadState;
    private CharSequence cachedFormattedMessage;
    private MessageInfoListener pduLoadedListener;

    public MessageInfo(Context context, String type, Cursor cursor, int dbSrc, Pattern highlight) {
        this.msgType = type;
        this.transport = type;
        this.dbSrc = dbSrc;
        this.highlight = highlight;
        msgId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        address = string(cursor, "address");
        body = string(cursor, "body");
        text = body;
        locked = integer(cursor, "locked") != 0;
        errorCode = integer(cursor, "error_code");
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        if (isSms()) {
            boxId = integer(cursor, "type");
            uri = ContentUris.withAppendedId(Uri.parse("content://sms"), msgId);
            int status = integer(cursor, "status");
            // Status -1 is none; 0 complete; 32 pending; 64 and up failed.
            if (status >= 64) {
                deliveryStatus = MessageDirection.FAILED;
            } else if (status >= 32) {
                deliveryStatus = MessageDirection.PENDING;
            } else if (status == 0) {
                deliveryStatus = MessageDirection.RECEIVED;
            }
        } else {
            boxId = integer(cursor, "msg_box");
            messageType = integer(cursor, "m_type");
            subject = string(cursor, "sub");
            messageSize = integer(cursor, "m_size");
            downloadState = integer(cursor, "st");
            uri = ContentUris.withAppendedId(Uri.parse("content://mms"), msgId);
            date *= 1000;
        }
        messageUri = uri;
        if (isMms() && messageType != 130) {
            // The slides (text, pictures) load in the background; onPduLoaded fills them in.
            PduCache.getInstance(context, dbSrc).load(uri, true, new ResultCallback() {
                @Override
                public void onComplete(Object result, Throwable error) {
                    onPduLoaded((PduResult) result);
                }
            });
        }
        int slotColumn = cursor.getColumnIndex("sim_id");
        simSlot = slotColumn < 0 || cursor.isNull(slotColumn) ? 0 : cursor.getInt(slotColumn) + 1;
        if (isOutgoing()) {
            contact = context.getString(com.dorverix.R.string.messagelist_sender_self);
        } else if (address != null) {
            contact = Contact.get(address, false).getName();
        }
        timestamp = DateUtils.formatDateTime(context, date,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public long getId() {
        return msgId;
    }

    public long getMessageId() {
        return msgId;
    }

    public boolean isSms() {
        return "sms".equals(msgType);
    }

    public boolean isMms() {
        return "mms".equals(msgType);
    }

    /** Sent, outbox, failed or queued. */
    public boolean isOutgoing() {
        return boxId == 2 || boxId == 4 || boxId == 5 || boxId == 6;
    }

    public boolean isMe() {
        return isOutgoing();
    }

    /** In the outbox or queued: its send has not ended yet. */
    public boolean isSending() {
        return boxId == 4 || boxId == 6;
    }

    /** In the failed box. */
    public boolean isFailedMessage() {
        return boxId == 5;
    }

    public boolean isFailed() {
        return isFailedMessage() || errorCode > 0 || deliveryStatus == MessageDirection.FAILED;
    }

    /** A message of the store (not one being composed). */
    public boolean isHistoryMessage() {
        return boxId > 0;
    }

    /** A message waiting for its time: its body carries the schedule marks. */
    public boolean isScheduled() {
        return body != null && body.contains("#scs#") && body.contains("#sce#");
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getFullBody() {
        return body;
    }

    public boolean canCopy() {
        return isSms() && text != null;
    }

    public CharSequence getCachedFormattedMessage() {
        return cachedFormattedMessage;
    }

    public void setCachedFormattedMessage(CharSequence formatted) {
        cachedFormattedMessage = formatted;
    }

    /** The text as shown; null has it built again from the body and subject. */
    public void setText(String text) {
        cachedFormattedMessage = text;
    }

    public void setOnPduLoaded(MessageInfoListener listener) {
        pduLoadedListener = listener;
    }

    /** An MMS's slides have loaded: its text is the slides' text, its attachment the first slide's. */
    void onPduLoaded(PduResult result) {
        if (result == null || result.message == null) {
            return;
        }
        slideshow = result.message;
        payload = slideshow;
        String slidesText = slideshow.getText();
        if (slidesText != null) {
            body = slidesText;
            text = slidesText;
        }
        attachmentType = slideshow.getAttachmentType();
        cachedFormattedMessage = null;
        if (pduLoadedListener != null) {
            pduLoadedListener.onEntryChanged(this);
        }
    }
}
