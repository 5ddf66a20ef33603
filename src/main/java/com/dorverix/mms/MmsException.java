package com.dorverix.mms;

/**
 * An MMS message that cannot be read from or written to a message store.
 */
public class MmsException extends Exception {
    public MmsException(String message) {
        super(message);
    }

    public MmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
