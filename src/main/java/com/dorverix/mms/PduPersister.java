/*
 * Keeps one persister per store number, and each one sends every query, insert, update and stream
 * through SmsMmsDbManager with that number and shares that store's PduCache. load and persist move
 * messages as raw rows: load strips ids, reads file-backed part data into memory and caches the
 * result, and persist inserts header, address and part rows again under new ids, in a thread
 * derived from the addresses. loadPdu rebuilds the PDU library's objects from the rows and caches
 * them as entries, while persistPdu, persistPart, updateHeaders and move write them back; the last
 * two purge the message from the cache so the next load rereads the store.
 */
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
import com.google.android.mms.InvalidHeaderValueException;
import com.google.android.mms.pdu_alt.CharacterSets;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.MultimediaMessagePdu;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.RetrieveConf;
import com.google.android.mms.pdu_alt.SendReq;
import com.google.android.mms.util_alt.PduCacheEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads MMS messages from one message store and writes them into it (0 the phone's, 1 the
 * private box); uris are given in the phone's form (content://mms/...) and mapped by
 * SmsMmsDbManager. load/persist copy stored rows (between stores); loadPdu/persistPdu/persistPart
 * read and write the PDU library's messages (com.google.android.mms.pdu_alt), whose own persister
 * only knows the phone's store.
 */
public final class PduPersister {
    /**
     * Filled on demand under the class lock in getPduPersister, so each store number maps to a
     * single persister.
     */
    private static final SparseArray<PduPersister> INSTANCES = new SparseArray<PduPersister>();
    /** Address types: from, to, cc, bcc. */
    private static final int FROM = 137, TO = 151, CC = 130, BCC = 129;

    /**
     * Store number passed to every SmsMmsDbManager call and to PduCache, e.g. 0 for the phone's
     * store.
     */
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
        // Characters up to U+00FF map to one byte each, e.g. é to 0xE9; persistPart's put decodes
        // the same way, so part header values round-trip byte for byte.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Loads content://mms/<id>: header row, addresses, parts and their data. */
    public GenericPdu load(Uri uri) throws MmsException {
        // A cached message is returned as the same object, so callers share its lists.
        GenericPdu pdu = PduCache.getInstance(store).get(uri);
        if (pdu != null) {
            return pdu;
        }
        Context context = MmsApp.getInstance();
        Cursor cursor = SmsMmsDbManager.query2(context, uri, null, null, null, null, store);
        try {
            // A uri with no header row is reported as a bad uri rather than returned as an empty
            // message.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new MmsException("Bad uri: " + uri);
            }
            ContentValues headers = row(cursor);
            // Only a notification (130) becomes a NotificationInd, so its content location can be
            // read; every other type stays a plain GenericPdu.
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
                // Only parts with a stored file (_data) have bytes to copy; text parts keep null
                // data and their text column.
                if (part.getAsString("_data") != null) {
                    // The data is read through the part's phone-form uri, which SmsMmsDbManager
                    // maps to this store.
                    Uri partUri = Uri.withAppendedPath(Mms.CONTENT_URI, "part/" + cursor.getLong(cursor.getColumnIndex("_id")));
                    data = read(context, partUri);
                }
                // The file path is dropped so the copy does not point at this store's file;
                // persist writes the bytes anew.
                part.remove("_data");
                pdu.parts.add(part);
                pdu.partData.add(data);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Cached only once the whole message is built; a failure above throws before this point
        // and leaves nothing cached.
        PduCache.getInstance(store).put(uri, pdu);
        return pdu;
    }

    /**
     * Writes a message into a box of this store (content://mms/inbox, sent, drafts or outbox), in
     * the thread of its sender (inbox) or its recipients; returns the new message's uri.
     */
    public Uri persist(GenericPdu pdu, Uri box) throws MmsException {
        Context context = MmsApp.getInstance();
        // For the inbox the thread follows the sender; for any other box it follows the to, cc and
        // bcc addresses.
        boolean inbox = box.getLastPathSegment().equals("inbox");
        Set<String> recipients = new HashSet<String>();
        for (ContentValues address : pdu.addresses) {
            int type = address.getAsInteger("type");
            if (inbox ? type == FROM : type == TO || type == CC || type == BCC) {
                recipients.add(address.getAsString("address"));
            }
        }
        // The header row is copied so the thread id added here does not change the loaded or
        // cached message.
        ContentValues headers = new ContentValues(pdu.headers);
        // With no matching address, e.g. a draft without recipients, the row is inserted without a
        // thread id.
        if (!recipients.isEmpty()) {
            headers.put("thread_id", Conversation.getOrCreateThreadId(context, recipients, store));
        }
        Uri message = SmsMmsDbManager.insert2(context, box, headers, store);
        if (message == null) {
            throw new MmsException("Failed to persist to " + box);
        }
        if (headers.containsKey("thread_id")) {
            Conversation.markThreadChanged(headers.getAsLong("thread_id"));
        }
        // Address and part rows go under the phone-form uri of the new id, whatever form insert2
        // returned.
        Uri id = Uri.withAppendedPath(Mms.CONTENT_URI, message.getLastPathSegment());
        for (ContentValues address : pdu.addresses) {
            SmsMmsDbManager.insert2(context, Uri.withAppendedPath(id, "addr"), address, store);
        }
        for (int i = 0; i < pdu.parts.size(); i++) {
            Uri part = SmsMmsDbManager.insert2(context, Uri.withAppendedPath(id, "part"), pdu.parts.get(i), store);
            if (part == null) {
                throw new MmsException("Failed to persist a part of " + message);
            }
            // Part data is written into the file behind the new part uri only after its row
            // exists; parts with null data, the text parts, are skipped.
            if (pdu.partData.get(i) != null) {
                write(context, part, pdu.partData.get(i));
            }
        }
        return message;
    }

    /**
     * Loads content://mms/<id> as the PDU library's message: an m-send-req or an m-retrieve-conf
     * with its body, anything else (a notification, a report) as a plain GenericPdu. Text parts
     * carry their text (UTF-8); the others the phone-form uri of their data, content://mms/part/<id>.
     */
    public com.google.android.mms.pdu_alt.GenericPdu loadPdu(Uri uri) throws MmsException {
        PduCache cache = PduCache.getInstance(store);
        PduCacheEntry entry = cache.getEntry(uri);
        // While its message is marked as being written, an entry is ignored and the message is
        // rebuilt from its rows.
        if (entry != null && !cache.isUpdating(uri)) {
            return entry.getPdu();
        }
        Context context = MmsApp.getInstance();
        ContentValues headers = new ContentValues();
        Cursor cursor = SmsMmsDbManager.query2(context, uri, null, null, null, null, store);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new MmsException("Bad uri: " + uri);
            }
            // Unlike row(), this keeps the full row with its ids, because msg_box and thread_id go
            // into the cache entry.
            DatabaseUtils.cursorRowToContentValues(cursor, headers);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Integer type = headers.getAsInteger("m_type");
        com.google.android.mms.pdu_alt.GenericPdu pdu;
        try {
            // A missing type is read as an m-retrieve-conf (132), a kind that carries a body.
            if (type == null || type == 132) {
                pdu = new RetrieveConf();
            } else if (type == 128) {
                pdu = new SendReq();
            } else {
                pdu = new com.google.android.mms.pdu_alt.GenericPdu();
                pdu.setMessageType(type);
            }
        } catch (InvalidHeaderValueException e) {
            throw new MmsException("Bad message type " + type + " of " + uri, e);
        }
        // Rebuilding the phone form from the last segment lets the addr and part queries work
        // whatever form uri came in.
        Uri id = Uri.withAppendedPath(Mms.CONTENT_URI, uri.getLastPathSegment());
        cursor = SmsMmsDbManager.query2(context, Uri.withAppendedPath(id, "addr"), null, null, null, null, store);
        try {
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(cursor.getColumnIndex("address"));
                int addressType = cursor.getInt(cursor.getColumnIndex("type"));
                if (address == null) {
                    continue;
                }
                EncodedStringValue value = new EncodedStringValue(address);
                // Each address type goes only where the message type has a slot for it: from on
                // any message, to on multimedia messages, cc on send and retrieve messages, bcc on
                // send messages; the rest are dropped.
                if (addressType == FROM) {
                    pdu.setFrom(value);
                } else if (addressType == TO && pdu instanceof MultimediaMessagePdu) {
                    ((MultimediaMessagePdu) pdu).addTo(value);
                } else if (addressType == CC && pdu instanceof SendReq) {
                    ((SendReq) pdu).addCc(value);
                } else if (addressType == CC && pdu instanceof RetrieveConf) {
                    ((RetrieveConf) pdu).addCc(value);
                } else if (addressType == BCC && pdu instanceof SendReq) {
                    ((SendReq) pdu).addBcc(value);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Subject, date and body exist only on multimedia messages; other types get just their
        // type and addresses.
        if (pdu instanceof MultimediaMessagePdu) {
            MultimediaMessagePdu message = (MultimediaMessagePdu) pdu;
            String subject = headers.getAsString("sub");
            if (subject != null) {
                message.setSubject(new EncodedStringValue(subject));
            }
            Long date = headers.getAsLong("date");
            if (date != null) {
                message.setDate(date);
            }
            message.setBody(loadBody(context, id));
        }
        Integer box = headers.getAsInteger("msg_box");
        Long threadId = headers.getAsLong("thread_id");
        // A missing box is cached as 0 and a missing thread as -1.
        cache.putEntry(uri, new PduCacheEntry(pdu, box == null ? 0 : box, threadId == null ? -1 : threadId));
        return pdu;
    }

    private PduBody loadBody(Context context, Uri message) {
        PduBody body = new PduBody();
        Cursor cursor = SmsMmsDbManager.query2(context, Uri.withAppendedPath(message, "part"), null, null, null, "seq", store);
        try {
            while (cursor != null && cursor.moveToNext()) {
                PduPart part = new PduPart();
                // Header columns are turned back into bytes with getBytes, mirroring how
                // persistPart stored them.
                byte[] value = bytes(cursor, "ct");
                if (value != null) {
                    part.setContentType(value);
                }
                if ((value = bytes(cursor, "name")) != null) {
                    part.setName(value);
                }
                if ((value = bytes(cursor, "fn")) != null) {
                    part.setFilename(value);
                }
                if ((value = bytes(cursor, "cid")) != null) {
                    part.setContentId(value);
                }
                if ((value = bytes(cursor, "cl")) != null) {
                    part.setContentLocation(value);
                }
                String text = cursor.getString(cursor.getColumnIndex("text"));
                // A part with a text column is handed over as UTF-8 bytes in memory; any other
                // part only gets a uri to its data.
                if (text != null) {
                    part.setCharset(CharacterSets.UTF_8);
                    part.setData(text.getBytes(StandardCharsets.UTF_8));
                } else {
                    int charset = cursor.getInt(cursor.getColumnIndex("chset"));
                    // A charset of 0 is left unset on the part.
                    if (charset != 0) {
                        part.setCharset(charset);
                    }
                    part.setDataUri(Uri.withAppendedPath(Mms.CONTENT_URI, "part/" + cursor.getLong(cursor.getColumnIndex("_id"))));
                }
                body.addPart(part);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    private static byte[] bytes(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        // A null column stays null, so the caller leaves that part field unset.
        return value == null ? null : getBytes(value);
    }

    /**
     * Writes the PDU library's message into a box of this store (content://mms/inbox, sent, drafts
     * or outbox), in the thread of its sender (inbox) or of its recipients (none for a draft
     * without any), with its parts; returns the new message's uri.
     */
    public Uri persistPdu(com.google.android.mms.pdu_alt.GenericPdu pdu, Uri box) throws MmsException {
        Context context = MmsApp.getInstance();
        String boxName = box.getLastPathSegment();
        boolean inbox = "inbox".equals(boxName);
        ContentValues headers = new ContentValues();
        // New rows are marked read and seen, whatever box they go into.
        headers.put("m_type", pdu.getMessageType());
        headers.put("msg_box", boxOf(box));
        headers.put("read", 1);
        headers.put("seen", 1);
        List<ContentValues> addresses = new ArrayList<ContentValues>();
        EncodedStringValue from = pdu.getFrom();
        // The library's insert-address-token placeholder is not stored as a sender address.
        if (from != null && !"insert-address-token".equals(from.getString())) {
            addresses.add(address(from, FROM));
        }
        // Dates are in seconds; the current time is used unless the message carries a positive
        // date.
        long date = System.currentTimeMillis() / 1000;
        PduBody body = null;
        if (pdu instanceof MultimediaMessagePdu) {
            MultimediaMessagePdu message = (MultimediaMessagePdu) pdu;
            if (message.getSubject() != null) {
                headers.put("sub", message.getSubject().getString());
                headers.put("sub_cs", CharacterSets.UTF_8);
            }
            if (message.getDate() > 0) {
                date = message.getDate();
            }
            addAll(addresses, message.getTo(), TO);
            if (pdu instanceof SendReq) {
                addAll(addresses, ((SendReq) pdu).getCc(), CC);
                addAll(addresses, ((SendReq) pdu).getBcc(), BCC);
            } else if (pdu instanceof RetrieveConf) {
                addAll(addresses, ((RetrieveConf) pdu).getCc(), CC);
            }
            // Every multimedia message is stored with the multipart related content type, whatever
            // its body holds.
            headers.put("ct_t", "application/vnd.wap.multipart.related");
            body = message.getBody();
        }
        headers.put("date", date);
        Set<String> recipients = new HashSet<String>();
        for (ContentValues address : addresses) {
            int type = address.getAsInteger("type");
            // For the inbox only the sender decides the thread; elsewhere every to, cc and bcc
            // address does, e.g. a sent message to two numbers gets the thread id for that pair.
            if (inbox ? type == FROM : type != FROM) {
                recipients.add(address.getAsString("address"));
            }
        }
        if (!recipients.isEmpty()) {
            headers.put("thread_id", Conversation.getOrCreateThreadId(context, recipients, store));
        }
        Uri message = SmsMmsDbManager.insert2(context, box, headers, store);
        if (message == null) {
            throw new MmsException("Failed to persist to " + box);
        }
        // The new row's id is the last segment of the insert uri; the addresses and parts below
        // use it in phone form.
        long id = Long.parseLong(message.getLastPathSegment());
        Uri addressUri = Uri.withAppendedPath(Mms.CONTENT_URI, id + "/addr");
        for (ContentValues address : addresses) {
            SmsMmsDbManager.insert2(context, addressUri, address, store);
        }
        // A message that is not multimedia has no body, so no parts are written.
        for (int i = 0; body != null && i < body.getPartsNum(); i++) {
            persistPart(body.getPart(i), id);
        }
        return message;
    }

    /** msg_box of a box uri (content://mms/inbox, sent, drafts, anything else the outbox). */
    private static int boxOf(Uri box) {
        String name = box.getLastPathSegment();
        // For example, sent gives 2, while outbox or any unknown name gives 4.
        return "inbox".equals(name) ? 1 : "sent".equals(name) ? 2 : "drafts".equals(name) ? 3 : 4;
    }

    /**
     * Writes a send-req's subject and recipients (to, cc, bcc) over those of message uri of this
     * store, which goes into the thread of the recipients.
     */
    public void updateHeaders(Uri uri, SendReq sendReq) throws MmsException {
        Context context = MmsApp.getInstance();
        Uri id = Uri.withAppendedPath(Mms.CONTENT_URI, uri.getLastPathSegment());
        List<ContentValues> addresses = new ArrayList<ContentValues>();
        addAll(addresses, sendReq.getTo(), TO);
        addAll(addresses, sendReq.getCc(), CC);
        addAll(addresses, sendReq.getBcc(), BCC);
        ContentValues headers = new ContentValues();
        EncodedStringValue subject = sendReq.getSubject();
        // A missing subject writes null into both columns, which clears any earlier subject.
        headers.put("sub", subject == null ? null : subject.getString());
        headers.put("sub_cs", subject == null ? null : CharacterSets.UTF_8);
        Set<String> recipients = new HashSet<String>();
        for (ContentValues address : addresses) {
            recipients.add(address.getAsString("address"));
        }
        // With no recipients, thread_id is left out of the update and keeps its value.
        if (!recipients.isEmpty()) {
            headers.put("thread_id", Conversation.getOrCreateThreadId(context, recipients, store));
        }
        // The header update runs first, so a uri without a row fails before any address row is
        // deleted.
        if (SmsMmsDbManager.update2(context, id, headers, null, null, store) <= 0) {
            throw new MmsException("Bad uri: " + uri);
        }
        Uri addressUri = Uri.withAppendedPath(id, "addr");
        // Every address row except the sender's is removed, then the new to, cc and bcc rows are
        // written.
        SmsMmsDbManager.delete2(context, addressUri, "type != ?", new String[] {String.valueOf(FROM)}, store);
        for (ContentValues address : addresses) {
            SmsMmsDbManager.insert2(context, addressUri, address, store);
        }
        // The cached message is dropped so the next load reflects the new headers and thread.
        PduCache.getInstance(store).purge(uri);
    }

    /** Moves message uri of this store into a box (content://mms/sent, outbox...); returns content://mms/<id>. */
    public Uri move(Uri uri, Uri box) throws MmsException {
        Uri id = Uri.withAppendedPath(Mms.CONTENT_URI, uri.getLastPathSegment());
        ContentValues values = new ContentValues(1);
        // Only msg_box changes; the thread and the rows under the message stay as they are.
        values.put("msg_box", boxOf(box));
        if (SmsMmsDbManager.update2(MmsApp.getInstance(), id, values, null, null, store) <= 0) {
            throw new MmsException("Bad uri: " + uri);
        }
        // Cached copies still carry the old box, so they are dropped.
        PduCache.getInstance(store).purge(uri);
        return id;
    }

    private static ContentValues address(EncodedStringValue value, int type) {
        ContentValues address = new ContentValues();
        address.put("address", value.getString());
        address.put("type", type);
        // Addresses written here carry charset UTF-8 (106).
        address.put("charset", CharacterSets.UTF_8);
        return address;
    }

    private static void addAll(List<ContentValues> addresses, EncodedStringValue[] values, int type) {
        // A null array adds nothing.
        for (int i = 0; values != null && i < values.length; i++) {
            addresses.add(address(values[i], type));
        }
    }

    /**
     * Adds a part to message msgId of this store: text (text/plain, SMIL, HTML) into its text
     * column, other data (its bytes, or what its data uri holds) into the part's file; returns the
     * part's uri.
     */
    public Uri persistPart(PduPart part, long msgId) throws MmsException {
        Context context = MmsApp.getInstance();
        // The check comes before any insert, so a part without a type writes nothing.
        if (part.getContentType() == null) {
            throw new MmsException("A part needs its content type");
        }
        // One char per byte, matching getBytes when loadBody reads the value back.
        String contentType = new String(part.getContentType(), StandardCharsets.ISO_8859_1);
        ContentValues values = new ContentValues();
        values.put("ct", contentType);
        put(values, "name", part.getName());
        put(values, "fn", part.getFilename());
        put(values, "cid", part.getContentId());
        put(values, "cl", part.getContentLocation());
        if (part.getCharset() != 0) {
            values.put("chset", part.getCharset());
        }
        byte[] data = part.getData();
        // SMIL counts as text, so it goes into the text column rather than a file.
        boolean text = contentType.startsWith("text/") || "application/smil".equals(contentType);
        if (text) {
            if (data == null && part.getDataUri() != null) {
                data = read(context, part.getDataUri());
            }
            // Text is decoded before the insert because it travels in the row; a part with neither
            // bytes nor a data uri stores an empty text.
            values.put("text", decode(data == null ? new byte[0] : data, part.getCharset()));
        }
        Uri partUri = SmsMmsDbManager.insert2(context, Uri.withAppendedPath(Mms.CONTENT_URI, msgId + "/part"), values, store);
        if (partUri == null) {
            throw new MmsException("Failed to persist a part of message " + msgId);
        }
        // Binary data goes into the part's file, which can only be opened once the row exists; a
        // part with no data gets an empty file.
        if (!text) {
            if (data == null && part.getDataUri() != null) {
                data = read(context, part.getDataUri());
            }
            write(context, partUri, data == null ? new byte[0] : data);
        }
        return partUri;
    }

    private static void put(ContentValues values, String column, byte[] value) {
        if (value != null) {
            values.put(column, new String(value, StandardCharsets.ISO_8859_1));
        }
    }

    private static String decode(byte[] data, int charset) {
        try {
            // Charset 0 means none was given and is read as UTF-8; a charset that cannot be named
            // or decoded also falls back to UTF-8.
            return new String(data, charset == 0 ? "UTF-8" : CharacterSets.getMimeName(charset));
        } catch (UnsupportedEncodingException e) {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A row without its own and its owner's ids, which the copy gets anew. */
    private static ContentValues row(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        // mid and msg_id link a part row and an address row to their message; removing them lets
        // the rows be inserted under a new message.
        values.remove("_id");
        values.remove("thread_id");
        values.remove("mid");
        values.remove("msg_id");
        return values;
    }

    private byte[] read(Context context, Uri part) throws MmsException {
        try {
            // Opened through SmsMmsDbManager so that a phone-form part uri reaches this store's
            // file.
            InputStream in = SmsMmsDbManager.openInputStream2(context, part, store);
            if (in == null) {
                throw new MmsException("Cannot open " + part);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read reports the end of the stream.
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
            // The part uri is the one insert2 returned, opened directly through the content
            // resolver.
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
