package com.dorverix.mms;

import android.content.ContentValues;

/**
 * A stored m-notification-ind: an MMS announced by a WAP push whose content is still on the MMS
 * centre, at its content location.
 */
public class NotificationInd extends GenericPdu {
    NotificationInd(ContentValues headers) {
        super(headers);
    }

    /** The content location (ct_l), as bytes. */
    public byte[] getContentLocation() {
        String location = headers.getAsString("ct_l");
        return location == null ? new byte[0] : PduPersister.getBytes(location);
    }
}
