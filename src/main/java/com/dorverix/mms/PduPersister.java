package com.dorverix.mms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.SparseArray;

import com.android.internal.telephony.Mms;
import com.dorverix.data.Conversation;
import com.dorverix.MmsApp;
import com.dorverix.data.SmsMmsDbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads MMS messages from one message store and writes them into it (0 the phone's, 1 the
 * private box); uris are given in the phone's form (content://mms/...) and mapped by
 * SmsMmsDbManager.
 */
public final class PduPersister {
    private static final SparseArray<PduPersister> INSTANCES = new SparseArray<PduPersister>();
    /** Address types: from, to, cc, bcc. */
    private static final int FROM = 137, TO = 151, CC = 130, BCC = 129;

    private final int store;

    private PduPersister(int store) {
        this.store = store;
    }

    public static synchronized PduPersister getPduPersister(int store) {
        PduPersister persister = INSTANCES.get(store);
        if (persister == null) {
            persister = new PduPersister(store);
            INSTANCES.put(store, persister);
        }
        return persister;
    }

    /** The bytes of a text as stored (ISO-8859-1: one byte per char). */
    public static byte[] getBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Loads content://mms/<id>: header row, addresses, parts and their data. */
    public GenericPdu load(Uri uri) throws MmsException {
        GenericPdu pdu = PduCache.getInstance(store).get(uri);
        if (pdu != null) {
            return pdu;
        }
        Context context = MmsApp.getInstance();
        Cursor cursor = SmsMmsDbManager.query2(context, uri, null, null, null, null, store);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new MmsException("Bad uri: " + uri);
            }
            ContentValues headers = row(cursor);
            pdu = Integer.valueOf(130).equals(headers.getAsInteger("m_type"))
                    ? new NotificationInd(headers) : new GenericPdu(headers);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = SmsMmsDbManager.query2(context, Uri.withAppendedPath(uri, "addr"), null, null, null, null, store);
        try {
            while (cursor != null && cursor.moveToNext()) {
                pdu.addresses.add(row(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = SmsMmsDbManager.query2(context, Uri.withAppendedPath(uri, "part"), null, null, null, "seq", store);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ContentValues part = row(cursor);
                byte[] data = null;
                if (part.getAsString("_data") != null) {
                    Uri partUri = Uri.withAppendedPath(Mms.CONTENT_URI, "part/" + cursor.getLong(cursor.getColumnIndex("_id")));
                    data = read(context, partUri);
                }
                part.remove("_data");
                pdu.parts.add(part);
                pdu.partData.add(data);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        PduCache.getInstance(store).put(uri, pdu);
        return pdu;
    }

    /**
     * Writes a message into a box of this store (content://mms/inbox, sent, drafts or outbox), in
     * the thread of its sender (inbox) or its recipients; returns the new message's uri.
     */
    public Uri persist(GenericPdu pdu, Uri box) throws MmsException {
        Context context = MmsApp.getInstance();
        boolean inbox = box.getLastPathSegment().equals("inbox");
        Set<String> recipients = new HashSet<String>();
        for (ContentValues address : pdu.addresses) {
            int type = address.getAsInteger("type");
            if (inbox ? type == FROM : type == TO || type == CC || type == BCC) {
                recipients.add(address.getAsString("address"));
            }
        }
        ContentValues headers = new ContentValues(pdu.headers);
        if (!recipients.isEmpty()) {
            headers.put("thread_id", Conversation.getOrCreateThreadId(context, recipients, store));
        }
        Uri message = SmsMmsDbManager.insert2(context, box, headers, store);
        if (message == null) {
            throw new MmsException("Failed to persist to " + box);
        }
        Uri id = Uri.withAppendedPath(Mms.CONTENT_URI, message.getLastPathSegment());
        for (ContentValues address : pdu.addresses) {
            SmsMmsDbManager.insert2(context, Uri.withAppendedPath(id, "addr"), address, store);
        }
        for (int i = 0; i < pdu.parts.size(); i++) {
            Uri part = SmsMmsDbManager.insert2(context, Uri.withAppendedPath(id, "part"), pdu.parts.get(i), store);
            if (part == null) {
                throw new MmsException("Failed to persist a part of " + message);
            }
            if (pdu.partData.get(i) != null) {
                write(context, part, pdu.partData.get(i));
            }
        }
        return message;
    }

    /** A row without its own and its owner's ids, which the copy gets anew. */
    private static ContentValues row(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        values.remove("_id");
        values.remove("thread_id");
        values.remove("mid");
        values.remove("msg_id");
        return values;
    }

    private byte[] read(Context context, Uri part) throws MmsException {
        try {
            InputStream in = SmsMmsDbManager.openInputStream2(context, part, store);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new MmsException("Failed to read " + part, e);
        }
    }

    private static void write(Context context, Uri part, byte[] data) throws MmsException {
        try {
            OutputStream out = context.getContentResolver().openOutputStream(part);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new MmsException("Failed to write " + part, e);
        }
    }
}
