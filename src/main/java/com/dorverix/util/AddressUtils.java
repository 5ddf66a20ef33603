/*
 * Reads the sender address of a multimedia message, and recognizes and strips a fixed prefix on
 * single phone-number addresses. getAddress queries the addr rows of the Mms content URI for the
 * uri's last path segment and decodes the first matching row with its stored charset. If no such
 * row exists, it falls back to a string resource. isCarrierAddress and stripPrefix share the two
 * public prefixes and the lengths 16 and 19. stripPrefix checks only the length and leaves the
 * prefix match to removePrefix.
 */
package com.dorverix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorverix.R;

public final class AddressUtils {
    /**
     * Both prefixes are public and mutable, and they are read at call time. The fixed lengths 16
     * and 19 used below assume these prefixes are 5 and 8 characters long.
     */
    public static String prefixShort = "12520";
    public static String prefixLong = "12520026";

    /**
     * The uri's last path segment becomes the id in <Mms CONTENT_URI>/<id>/addr, so the uri must
     * end in that id.
     */
    public static String getAddress(Context context, Uri uri) {
        String addressString;
        String lastPathSegment = uri.getLastPathSegment();
        Uri.Builder buildUpon = com.android.internal.telephony.Mms.CONTENT_URI.buildUpon();
        buildUpon.appendPath(lastPathSegment).appendPath("addr");
        // Only rows with type 137 are selected, and only the first is read; the columns come back
        // in the order address, charset.
        Cursor cursor = com.dorverix.data.SqliteWrapper.query(context, context.getContentResolver(), buildUpon.build(), new String[]{"address", "charset"}, "type=137", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    addressString = cursor.getString(0);
                    if (!TextUtils.isEmpty(addressString)) {
                        // The stored text is turned back into bytes and decoded with the row's
                        // charset value, so the result follows that charset rather than the raw
                        // column text.
                        byte[] bytes = com.dorverix.mms.PduPersister.getBytes(addressString);
                        addressString = new com.dorverix.mms.EncodedStringValue(cursor.getInt(1), bytes).getString();
                        return addressString;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when there is no cursor, no row, or an empty address; the caller then gets the
        // string resource messagelist_sender_self.
        addressString = context.getString(R.string.messagelist_sender_self);
        return addressString;
    }

    /**
     * True only for one address without commas that passes Mms.isPhoneNumber. It must be 16 chars starting with
     * the 5-char prefix, or 19 chars starting with the 8-char prefix. Both leave 11 chars.
     */
    public static boolean isCarrierAddress(String address) {
        boolean result = false;
        if (address != null) {
            boolean single;
            // Exactly one piece is required, so an address holding a comma fails before the
            // phone-number check.
            String[] split = TextUtils.split(address, ",");
            if (split == null || split.length != 1) {
                single = false;
            } else {
                single = true;
            }
            if (single && com.android.internal.telephony.Mms.isPhoneNumber(address)) {
                if (address.length() == 16 && prefixShort.equals(address.substring(0, 5))) {
                    return true;
                }
                // Sets result instead of returning at once, which gives the same answer as the
                // early return above.
                if (address.length() == 19 && prefixLong.equals(address.substring(0, 8))) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Looks only at the length: a 16-char address goes to removePrefix with the short prefix, a
     * 19-char one with the long prefix, and any other length comes back as is. A null address
     * throws NullPointerException here.
     */
    public static String stripPrefix(String address) {
        if (address.length() == 16) {
            return removePrefix(address, prefixShort);
        }
        if (address.length() == 19) {
            return removePrefix(address, prefixLong);
        }
        return address;
    }

    /**
     * For stripPrefix's inputs, 16 - 5 and 19 - 8 both give 11, so the length test passes and only
     * the prefix match decides. For example, a 16-char address beginning with 12520 comes back as
     * its last 11 characters. Null or empty arguments return address unchanged.
     */
    private static String removePrefix(String address, String prefix) {
        boolean matches = false;
        if (!(address == null || prefix == null || address.length() == 0 || prefix.length() == 0)) {
            int length = address.length();
            int prefixLength = prefix.length();
            // At least seven characters must remain after the prefix.
            if (length != 0 && length - prefixLength >= 7 && prefix.equals(address.substring(0, prefixLength))) {
                matches = true;
            }
        }
        if (matches) {
            address = address.substring(prefix.length());
        }
        return address;
    }
}
