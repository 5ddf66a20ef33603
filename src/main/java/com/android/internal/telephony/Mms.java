package com.android.internal.telephony;

import android.net.Uri;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Constants and address helpers for the MMS provider.
 */
public final class Mms implements MmsColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://mms");

    /**
     * The delivery and read report requests of one message: content://mms/report-request/<id>
     */
    public static final Uri REPORT_REQUEST_URI = Uri.withAppendedPath(CONTENT_URI, "report-request");

    /**
     * The delivery and read report status of one message: content://mms/report-status/<id>
     */
    public static final Uri REPORT_STATUS_URI = Uri.withAppendedPath(CONTENT_URI, "report-status");

    /** "Name <addr-spec>": the part between the angle brackets. */
    private static final Pattern NAME_ADDR = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Returns the addr-spec of a "Name <addr-spec>" address, else the address as given.
     */
    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR.matcher(address);
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

    public static boolean isEmailAddress(String address) {
        if (address == null || address.length() == 0) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(extractAddrSpec(address)).matches();
    }

    public static boolean isPhoneNumber(String number) {
        if (number == null || number.length() == 0) {
            return false;
        }
        return Patterns.PHONE.matcher(number).matches();
    }
}
