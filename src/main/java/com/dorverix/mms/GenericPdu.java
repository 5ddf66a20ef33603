package com.dorverix.mms;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored MMS message as PduPersister reads it from a store: its header row (the columns of
 * content://mms, without _id and thread_id), its address rows and its part rows, each part with
 * its data (null for text parts, which keep theirs in the text column).
 */
public class GenericPdu {
    final ContentValues headers;
    final List<ContentValues> addresses = new ArrayList<ContentValues>();
    final List<ContentValues> parts = new ArrayList<ContentValues>();
    final List<byte[]> partData = new ArrayList<byte[]>();

    GenericPdu(ContentValues headers) {
        this.headers = headers;
    }

    /** The header row, in the columns of content://mms. */
    public ContentValues getHeaders() {
        return headers;
    }

    /** The X-Mms-Message-Type (m_type): 128 send-req, 130 notification-ind, 132 retrieve-conf. */
    public int getMessageType() {
        Integer type = headers.getAsInteger("m_type");
        return type == null ? 0 : type;
    }
}
