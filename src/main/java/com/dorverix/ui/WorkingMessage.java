package com.dorverix.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.internal.telephony.Sms;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.PduPersister;
import com.dorverix.util.MessageThreads;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.CharacterSets;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The message being written on the compose screen: its text, subject and recipients; it is
 * saved as a draft of its thread, and sent by queueing one text message per recipient, or, with an
 * attachment or a subject, as one multimedia message to all of them (sendMms).
 */
public class WorkingMessage {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri DRAFTS = Uri.parse("content://sms/draft");
    private static final Uri QUEUED = Uri.parse("content://sms/queued");
    private static final Uri MMS_DRAFTS = Uri.parse("content://mms/drafts");

    private final Context context;
    private final int dbSrc;
    private CharSequence text = "";
    private CharSequence subject;
    private List<String> recipients = new ArrayList<String>();
    private boolean multipleRecipients;
    private boolean needsSave;
    private boolean hasEmail;
    /** What the resend dialog shows besides the text; none for a text message. */
    Object content;

    public WorkingMessage(Context context, int dbSrc) {
        this.context = context;
        this.dbSrc = dbSrc;
    }

    public void setText(CharSequence s) {
        setText(s, false);
    }

    public void setText(CharSequence s, boolean save) {
        text = s == null ? "" : s;
        needsSave |= save;
    }

    public CharSequence getText() {
        return text;
    }

    public boolean hasText() {
        return TextUtils.getTrimmedLength(text) > 0;
    }

    public void setSubject(CharSequence s, boolean save) {
        subject = s;
        needsSave |= save;
    }

    public void setRecipientNumbers(List recipients) {
        this.recipients = recipients == null ? new ArrayList<String>() : new ArrayList<String>(recipients);
    }

    public List<String> getRecipientNumbers() {
        return recipients;
    }

    public void setMultipleRecipients(boolean multiple, boolean notify) {
        multipleRecipients = multiple;
    }

    /** Some recipient is an e-mail address. */
    public void setRecipientState(boolean hasEmail, boolean notify) {
        this.hasEmail = hasEmail;
    }

    public void setNeedsSave(boolean b) {
        needsSave = b;
    }

    /** Attachment kinds, numbered as MessageInfo.attachmentType numbers them. */
    public static final int TEXT = 0, IMAGE = 1, VIDEO = 2, AUDIO = 3, SLIDESHOW = 4;
    /** addAttachment's results. */
    public static final int OK = 0, UNKNOWN_ERROR = -1, MESSAGE_SIZE_EXCEEDED = -2, UNSUPPORTED_TYPE = -3;
    /** The largest multimedia message the app sends, in bytes. */
    public static final int MAX_MESSAGE_SIZE = 300 * 1024;

    private int attachmentType = TEXT;
    private Uri attachmentUri;
    /** The multimedia draft (content://mms/<id>) that holds the attachment parts made here. */
    private Uri mmsDraftUri;

    /**
     * Attaches the picture, video or sound at uri in place of any attachment (append asks for a
     * further slide, which a single attachment takes as a replacement); the message becomes a
     * multimedia one. A part larger than a message may be is refused.
     */
    public int addAttachment(int type, Uri uri, boolean append) {
        if (type != IMAGE && type != VIDEO && type != AUDIO) {
            return UNSUPPORTED_TYPE;
        }
        if (uri == null) {
            return UNKNOWN_ERROR;
        }
        if (sizeOf(uri) > MAX_MESSAGE_SIZE) {
            return MESSAGE_SIZE_EXCEEDED;
        }
        if (!uri.equals(attachmentUri)) {
            dropPart(attachmentUri);
        }
        attachmentType = type;
        attachmentUri = uri;
        needsSave = true;
        return OK;
    }

    /** Back to a text message, unless a subject keeps it multimedia; a part made here goes. */
    public void removeAttachment() {
        dropPart(attachmentUri);
        attachmentType = TEXT;
        attachmentUri = null;
        needsSave = true;
    }

    /** Deletes the multimedia draft with its parts; the message is a text one again. */
    public void discardMmsDraft() {
        if (mmsDraftUri != null) {
            SmsMmsDbManager.delete2(context, mmsDraftUri, null, null, dbSrc);
        }
        mmsDraftUri = null;
        attachmentType = TEXT;
        attachmentUri = null;
    }

    /** Deletes uri when it is a part of the multimedia draft (content://mms/part/<id>). */
    private void dropPart(Uri uri) {
        if (uri != null && mmsDraftUri != null && uri.getPathSegments().size() == 2
                && "part".equals(uri.getPathSegments().get(0))
                && uri.getAuthority() != null && uri.getAuthority().contains("mms")) {
            SmsMmsDbManager.delete2(context, uri, null, null, dbSrc);
        }
    }

    public boolean hasAttachment() {
        return attachmentType != TEXT;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    /** The attachment's content, as this message's store serves it. */
    public Uri getAttachmentUri() {
        return SmsMmsDbManager.resolveUri(attachmentUri, dbSrc);
    }

    /** An attachment or a subject makes it a multimedia message. */
    public boolean isMms() {
        return hasAttachment() || (subject != null && TextUtils.getTrimmedLength(subject) > 0);
    }

    /** The size of the content at uri, or 0 when it can't be told. */
    long sizeOf(Uri uri) {
        try {
            android.content.res.AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                long length = fd.getLength();
                fd.close();
                return Math.max(length, 0);
            }
        } catch (Exception e) {
            // unknown size: let it through
        }
        return 0;
    }

    /**
     * The multimedia draft that attachment parts are stored under (content://mms/<id> of this
     * message's store); with create, an empty one is made in the drafts box when there is none.
     * Null when there is none or it can't be made.
     */
    public Uri getDataUri(boolean create) {
        if (mmsDraftUri == null && create) {
            try {
                mmsDraftUri = PduPersister.getPduPersister(dbSrc).persistPdu(new SendReq(), MMS_DRAFTS);
            } catch (MmsException e) {
                mmsDraftUri = null;
            }
        }
        return mmsDraftUri;
    }

    /** The message's uri in the store: its multimedia draft (see getDataUri). */
    public Uri obtainMessageUri(boolean create) {
        return getDataUri(create);
    }

    /** The thread of the recipients, made when there is none. */
    public long ensureThreadId() {
        return Conversation.getOrCreateThreadId(context, new LinkedHashSet<String>(recipients), dbSrc);
    }

    /**
     * Queues the text for each recipient in the thread and returns the new messages' ids; the
     * transaction receiver sends what is queued.
     */
    public ArrayList<Integer> send(long threadId, int simId, boolean deliveryReport) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        String body = text.toString();
        long now = System.currentTimeMillis();
        for (String address : recipients) {
            Uri uri = Sms.insertMessageInThread(context, QUEUED, address, body, null, now, true,
                    deliveryReport, threadId, simId, dbSrc);
            if (uri != null) {
                ids.add(Integer.parseInt(uri.getLastPathSegment()));
            }
        }
        discardDraft(threadId);
        text = "";
        needsSave = false;
        return ids;
    }

    /**
     * Readies the multimedia message for sending: the text becomes a part of the draft, the
     * recipients and subject go on its send-req, and it moves to the outbox of its store in the
     * recipients' thread. Returns its uri (content://mms/<id>), null when it can't be stored; the
     * message is empty afterwards.
     */
    public Uri sendMms(long threadId) {
        Uri draft = getDataUri(true);
        if (draft == null) {
            return null;
        }
        PduPersister persister = PduPersister.getPduPersister(dbSrc);
        Uri outbox;
        try {
            if (hasText()) {
                PduPart part = new PduPart();
                part.setContentType("text/plain".getBytes());
                part.setCharset(CharacterSets.UTF_8);
                part.setContentLocation("text_0.txt".getBytes());
                part.setContentId("<text_0>".getBytes());
                part.setData(text.toString().getBytes(StandardCharsets.UTF_8));
                persister.persistPart(part, ContentUris.parseId(draft));
            }
            SendReq sendReq = new SendReq();
            sendReq.setTo(EncodedStringValue.encodeStrings(recipients.toArray(new String[recipients.size()])));
            if (subject != null && TextUtils.getTrimmedLength(subject) > 0) {
                sendReq.setSubject(new EncodedStringValue(subject.toString()));
            }
            persister.updateHeaders(draft, sendReq);
            outbox = persister.move(draft, Uri.parse("content://mms/outbox"));
        } catch (MmsException e) {
            return null;
        }
        discardDraft(threadId);
        mmsDraftUri = null;
        attachmentType = TEXT;
        attachmentUri = null;
        subject = null;
        text = "";
        needsSave = false;
        return outbox;
    }

    /**
     * Keeps the text as the thread's one draft; an empty text drops the draft. MessageThreads,
     * which the conversation list reads, hears of each draft kept or dropped.
     */
    public void saveDraft(long threadId) {
        discardDraft(threadId);
        if (threadId <= 0 || !hasText()) {
            return;
        }
        ContentValues values = new ContentValues(3);
        values.put("thread_id", threadId);
        values.put("body", text.toString());
        values.put("date", System.currentTimeMillis());
        SmsMmsDbManager.insert2(context, DRAFTS, values, dbSrc);
        MessageThreads.getInstance(dbSrc).update(threadId, true);
        needsSave = false;
    }

    /**
     * Takes the thread's draft into the text and drops its row, so the thread's messages don't list it;
     * saveDraft keeps the text again when the screen is left.
     */
    public boolean loadDraft(long threadId) {
        if (threadId <= 0) {
            return false;
        }
        Cursor cursor = SmsMmsDbManager.query2(context, SMS, new String[] {"body"},
                "thread_id = ? AND type = 3", new String[] {String.valueOf(threadId)}, null, dbSrc);
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            text = cursor.getString(0) == null ? "" : cursor.getString(0);
        } finally {
            cursor.close();
        }
        discardDraft(threadId);
        return true;
    }

    public void discardDraft(long threadId) {
        if (threadId > 0) {
            SmsMmsDbManager.delete2(context, SMS, "thread_id = ? AND type = 3",
                    new String[] {String.valueOf(threadId)}, dbSrc);
            MessageThreads.getInstance(dbSrc).update(threadId, false);
        }
    }
}
