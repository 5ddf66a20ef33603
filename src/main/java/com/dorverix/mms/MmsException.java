package com.dorverix.mms;

/**
 * An MMS message that cannot be read from or written to a message store; the PDU library's
 * MmsException, which callers of either catch.
 */
public class MmsException extends com.google.android.mms.MmsException {
    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
