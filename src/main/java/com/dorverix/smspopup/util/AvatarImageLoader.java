package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Telephony;
import android.os.Build;
import android.util.TypedValue;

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

    /** The intent that opens the thread with this address in store box (0 phone, 1 private box). */
    public static android.content.Intent buildConversationIntent(Context context, String address, int box) {
        long threadId = com.dorverix.data.Conversation.getOrCreateThreadId(context, address, box);
        return com.dorverix.ui.ComposeMessageActivity.createComposeIntent(context, threadId, box);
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
}
