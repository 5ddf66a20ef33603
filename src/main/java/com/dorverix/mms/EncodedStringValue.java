package com.dorverix.mms;

import java.io.UnsupportedEncodingException;

/**
 * A header text with the MIBenum number of its character set, as the MMS tables store it.
 */
public class EncodedStringValue {
    private final int charset;
    private final byte[] data;

    public EncodedStringValue(int charset, byte[] data) {
        this.charset = charset;
        this.data = data;
    }

    public String getString() {
        String name;
        switch (charset) {
        case 3:
            name = "US-ASCII";
            break;
        case 4:
            name = "ISO-8859-1";
            break;
        case 1015:
            name = "UTF-16";
            break;
        default: // 106, and 0 (any)
            name = "UTF-8";
        }
        try {
            return new String(data, name);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
