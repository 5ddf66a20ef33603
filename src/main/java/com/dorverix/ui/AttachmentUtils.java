package com.dorverix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

/** Address checks for the recipients, and opening a multimedia message. */
public final class AttachmentUtils {
    private AttachmentUtils() {
    }

    /** A phone number or an e-mail address, both of which a multimedia message can go to. */
    public static boolean isValidMmsAddress(String address) {
        return PhoneNumberUtils.isWellFormedSmsAddress(address)
                || (!TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address).matches());
    }

    /** An alias (letters, digits, dot, dash, underscore; 2 to 48, starting with a letter). */
    public static boolean isAlias(String s) {
        return s != null && s.matches("[A-Za-z][A-Za-z0-9._-]{1,47}");
    }

    /**
     * Shows the message (content://mms/<id>) in the app that views it. The slideshow and loader
     * belong to the multimedia side and are not used for this.
     */
    public static void viewAttachment(Activity activity, Uri msgUri, Object slideshow, Object loader, int dbSrc) {
        Intent intent = new Intent(Intent.ACTION_VIEW, msgUri).putExtra("EXTRA_DC_SRC", dbSrc);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Runs then for the threads (null: all). status is the read status their unread multimedia
     * messages would report (129: deleted without being read); no MMS read report is sent, as the
     * build has no MMS transport, so then runs at once.
     */
    public static void runWithProgress(Context context, java.util.Collection threadIds, int status, Runnable then, int box) {
        then.run();
    }
}
