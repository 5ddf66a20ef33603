/*
 * Walks an MMS PDU byte array with a single cursor, pos, which every reader advances past what it
 * consumes. parse loops over header fields until the content type, which hands off to body for a
 * multipart message; headers become MMS table columns and addresses become address rows on a
 * NotificationInd. Any read past the end of the array surfaces as ArrayIndexOutOfBoundsException,
 * which parse turns into null, as it does a PDU without a message type.
 */
package com.dorverix.mms;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;

/**
 * Reads the headers of an MMS PDU in its binary encoding (WSP, OMA MMS encapsulation) into the
 * columns of the MMS tables, and the parts of a multipart body (an m-retrieve-conf).
 */
public final class PduParser {
    private final byte[] data;
    /**
     * Index of the next unread byte.
     */
    private int pos;

    private PduParser(byte[] data) {
        this.data = data;
    }

    /** The message the headers describe, for PduPersister.persist; null if they cannot be read. */
    public static GenericPdu parse(byte[] data) {
        if (data == null) {
            return null;
        }
        PduParser parser = new PduParser(data);
        ContentValues headers = new ContentValues();
        // The headers are wrapped as a NotificationInd whatever m_type turns out to be.
        GenericPdu pdu = new NotificationInd(headers);
        try {
            while (parser.pos < data.length && !parser.header(pdu, headers)) {
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return headers.containsKey("m_type") ? pdu : null;
    }

    /** Reads one header; true after the content type, which is the last and ends in the body. */
    private boolean header(GenericPdu pdu, ContentValues headers) {
        // Header field codes arrive with the high bit set; masking gives the field number, e.g.
        // 0x8C becomes 0x0C, the message type.
        int field = data[pos++] & 0x7f;
        switch (field) {
        case 0x04: {
            ContentValues type = new ContentValues();
            contentType(type);
            headers.put("ct_t", type.getAsString("ct"));
            // Only multipart bodies are split into parts; any other content type leaves the body
            // unread.
            if (type.getAsString("ct").startsWith("application/vnd.wap.multipart.")) {
                body(pdu);
            }
            return true;
        }
        case 0x0b:
            headers.put("m_id", text());
            break;
        case 0x17:
        case 0x02: {
            ContentValues address = new ContentValues();
            // A suffix such as /TYPE=PLMN is cut off, so 12345/TYPE=PLMN is stored as 12345.
            address.put("address", encodedString().replaceAll("/TYPE=.*$", ""));
            // Field 0x17 gets address type 151 and 0x02 gets 130, the values PduPersister.persist
            // compares against TO and CC.
            address.put("type", field == 0x17 ? 151 : 130);
            address.put("charset", 106);
            pdu.addresses.add(address);
            break;
        }
        case 0x0c:
            // The one-byte value is kept whole, e.g. 0x82 gives 130 for a notification.
            headers.put("m_type", data[pos++] & 0xff);
            break;
        case 0x18:
            headers.put("tr_id", text());
            break;
        case 0x0d:
            // The version byte without its high bit, e.g. 0x92 gives 0x12.
            headers.put("v", data[pos++] & 0x7f);
            break;
        case 0x03:
            headers.put("ct_l", text());
            break;
        case 0x0e:
            headers.put("m_size", longInteger());
            break;
        case 0x05:
            headers.put("date", longInteger());
            break;
        case 0x08: { // Value-length (absolute 128 | relative 129) Long-integer
            int end = valueLength() + pos;
            // A relative expiry counts seconds from now and is turned into an absolute time here;
            // pos is then reset to end to skip anything left inside the value.
            boolean relative = (data[pos++] & 0xff) == 129;
            long value = longInteger();
            headers.put("exp", relative ? System.currentTimeMillis() / 1000 + value : value);
            pos = end;
            break;
        }
        case 0x0a:
            if ((data[pos] & 0x80) != 0) {
                // A short token from 128 to 131 picks one of the four class names by its low two
                // bits; anything else is read as text.
                headers.put("m_cls", new String[] {"personal", "advertisement", "informational", "auto"}[data[pos++] & 0x03]);
            } else {
                headers.put("m_cls", text());
            }
            break;
        case 0x16:
            headers.put("sub_cs", 106);
            headers.put("sub", encodedString());
            break;
        case 0x09: { // Value-length (Address-present 128 Encoded-string | Insert-address 129)
            int end = valueLength() + pos;
            // Only a present address makes a sender row; the insert-address form records no
            // sender.
            if ((data[pos++] & 0xff) == 128) {
                ContentValues address = new ContentValues();
                address.put("address", encodedString().replaceAll("/TYPE=.*$", ""));
                address.put("type", 137);
                address.put("charset", 106);
                pdu.addresses.add(address);
            }
            pos = end;
            break;
        }
        default:
            skipValue();
        }
        return false;
    }

    private int uintvar() {
        int value = 0;
        int b;
        do {
            b = data[pos++] & 0xff;
            // Seven bits per byte, most significant first, while the high bit says more bytes
            // follow; e.g. 0x81 0x00 gives 128.
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    private void body(GenericPdu pdu) {
        int count = uintvar();
        for (int i = 0; i < count; i++) {
            int headersLength = uintvar();
            int dataLength = uintvar();
            // The headers length counts from the part's content type, so end marks where the
            // part's data begins.
            int end = pos + headersLength;
            ContentValues part = new ContentValues();
            contentType(part);
            while (pos < end) { // part headers: Content-Location, Content-ID, others skipped
                int field = data[pos] & 0xff;
                // A byte below 128 starts a textual header whose name and value are both
                // null-terminated strings.
                if (field < 128) {
                    text();
                    text();
                    continue;
                }
                pos++;
                if (field == 0x8e) {
                    // These are well-known codes with the high bit set: 0x8e for Content-Location,
                    // 0xc0 for Content-ID.
                    part.put("cl", text());
                } else if (field == 0xc0) {
                    part.put("cid", text());
                } else {
                    skipValue();
                }
            }
            pos = end;
            // A length that is negative or runs past the array is reported like any other overrun,
            // so parse returns null.
            if (dataLength < 0 || dataLength > data.length - pos) {
                throw new ArrayIndexOutOfBoundsException();
            }
            byte[] content = new byte[dataLength];
            System.arraycopy(data, pos, content, 0, dataLength);
            pos += dataLength;
            // Text parts are decoded into the text column with their charset, UTF-8 (106) by
            // default, and get null data, as GenericPdu expects.
            if (part.getAsString("ct").startsWith("text/")) {
                part.put("text", new EncodedStringValue(part.containsKey("chset") ? part.getAsInteger("chset") : 106, content).getString());
                content = null;
            }
            pdu.parts.add(part);
            pdu.partData.add(content);
        }
    }

    /** A Content-type value into ct, and its name and charset parameters into name and chset. */
    private void contentType(ContentValues part) {
        int first = data[pos] & 0xff;
        // A first byte of 32 or more means the short form: a one-byte well-known type or a text
        // type, with no parameters.
        if (first >= 32) {
            part.put("ct", first >= 128 ? mediaType(data[pos++] & 0x7f) : text());
            return;
        }
        int end = valueLength() + pos;
        first = data[pos] & 0xff;
        // The general form's media type is a short integer, a long integer whose first byte is its
        // length, or text.
        part.put("ct", first >= 128 ? mediaType(data[pos++] & 0x7f) : first < 32 ? mediaType((int) longInteger()) : text());
        while (pos < end) {
            int parameter = data[pos++] & 0xff;
            if (parameter == 0x81) {
                // A charset usually comes as a short integer, which longInteger also accepts, e.g.
                // 0xEA gives 106.
                part.put("chset", (int) longInteger());
            } else if (parameter == 0x85 || parameter == 0x97) {
                part.put("name", text());
            } else if (parameter >= 128) {
                skipValue();
            } else {
                // An untyped parameter: step back so its name is read as text, then skip its
                // value.
                pos--;
                text();
                skipValue();
            }
        }
        // Jumping to end drops any parameter bytes the loop did not consume exactly.
        pos = end;
    }

    private static String mediaType(int code) {
        switch (code) {
        case 0x03:
            return "text/plain";
        case 0x1d:
            return "image/gif";
        case 0x1e:
            return "image/jpeg";
        case 0x20:
            return "image/png";
        case 0x23:
            return "application/vnd.wap.multipart.mixed";
        case 0x33:
            return "application/vnd.wap.multipart.related";
        default:
            // Unknown codes fall back to a generic binary type.
            return "application/octet-stream";
        }
    }

    private void skipValue() {
        int first = data[pos] & 0xff;
        // Covers the three value forms: a one-byte short integer, text, or a length-prefixed value
        // that is skipped whole.
        if (first >= 128) {
            pos++;
        } else if (first >= 32) {
            text();
        } else {
            int length = valueLength();
            pos += length;
        }
    }

    private int valueLength() {
        int first = data[pos++] & 0xff;
        // A byte from 0 to 30 is the length itself; 31 is a quote followed by a uintvar length.
        if (first < 31) {
            return first;
        }
        return uintvar();
    }

    private long longInteger() {
        int first = data[pos] & 0xff;
        if (first >= 128) { // a short integer where a long one was expected
            pos++;
            return first & 0x7f;
        }
        // Otherwise a length byte is followed by that many big-endian bytes, e.g. 02 01 00 gives
        // 256.
        int length = data[pos++];
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[pos++] & 0xff);
        }
        return value;
    }

    /** Text-string or Value-length Char-set Text-string; the charset is taken as UTF-8. */
    private String encodedString() {
        if ((data[pos] & 0xff) < 32) {
            // The charset, short or long, is read past and ignored, and pos ends at end whatever
            // the text's length.
            int end = valueLength() + pos;
            if ((data[pos] & 0xff) >= 128) {
                pos++;
            } else {
                longInteger();
            }
            String text = text();
            pos = end;
            return text;
        }
        return text();
    }

    private String text() {
        // A leading 127 is a quote byte, not part of the text.
        if ((data[pos] & 0xff) == 127) {
            pos++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads up to the null terminator; if there is none, the read runs off the array and parse
        // returns null.
        while (data[pos] != 0) {
            out.write(data[pos++]);
        }
        pos++;
        return new EncodedStringValue(106, out.toByteArray()).getString();
    }
}
