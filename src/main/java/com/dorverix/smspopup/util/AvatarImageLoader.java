package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.os.Build;
import android.util.TypedValue;

import java.io.InputStream;

/**
 * Helpers of the pop-up screens: platform checks and unit conversion.
 */
public final class AvatarImageLoader {

    private AvatarImageLoader() {
    }

    /** Action bars (and their menu items) exist from Honeycomb on. */
    public static boolean hasActionBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Marks one stored SMS as read and seen. */
    public static void markRead(Context context, long messageId) {
        if (messageId <= 0) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        context.getContentResolver().update(
                android.content.ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId),
                values, null, null);
    }

    public static int dipToPixels(Resources res, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                res.getDisplayMetrics());
    }

    /** Opens the app's conversation list (data may name a conversation), in a new task. */
    public static Intent getLaunchIntent(Context context, Uri data, int dbSrc) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, "com.dorverix.ui.MainActivity");
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** The photo of a contact (a ContactsContract.Contacts uri), or null when it has none. */
    public static Bitmap load(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        return decode(ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri));
    }

    /** The picture behind a photo uri, or null when it cannot be read. */
    public static Bitmap loadContactPhoto(Context context, Uri photoUri) {
        if (photoUri == null) {
            return null;
        }
        try {
            return decode(context.getContentResolver().openInputStream(photoUri));
        } catch (java.io.IOException | SecurityException e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
