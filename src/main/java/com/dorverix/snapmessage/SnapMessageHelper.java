package com.dorverix.snapmessage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorverix.R;

import java.io.File;

/**
 * Snap messages: pictures and videos sent as a web link by SMS. Holds the notice shown before the
 * first snap message, the flag of the drawer entry, the names files get on the server and the
 * failure of an upload.
 */
public final class SnapMessageHelper {

    private SnapMessageHelper() {
    }

    /** The network notice is on until the user picks "don't show again". */
    public static boolean isSnapMessageEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_NET_MESSAGE_NOTICE", true);
    }

    /** True until the drawer entry has opened the notice once. */
    public static boolean hasSnapMessages(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_snap_message_navigation", true);
    }

    public static void consumeNavigationFlag(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_snap_message_navigation", false).apply();
    }

    /** Shows the network notice; its positive button opens the compose screen in snap mode. */
    public static void start(Context context, SnapMessageSource source) {
        new AlertDialog.Builder(context).setTitle(R.string.snap_message_title)
                .setMessage(R.string.snap_message_notice)
                .setPositiveButton(android.R.string.ok, new OpenComposeListener(context))
                .setNeutralButton(R.string.snap_message_dont_show, new DisableNetNoticeListener(context))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .show();
    }

    /**
     * The name a file gets under the server's /snap_message/: its own file name, which carries the
     * message's uuid, so the upload and the link to it name the same file.
     */
    public static String buildRemoteName(MediaType mediaType, String path) {
        return TextUtils.isEmpty(path) ? null : new File(path).getName();
    }

    /**
     * The code's server address with its "http://host:port" part replaced by the setting
     * "pref_snap_message_server" (e.g. "http://127.0.0.1:8000") when that is set.
     */
    public static String serverUrl(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_snap_message_server", null);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server + url.substring(url.indexOf('/', "http://".length()));
    }

    /** Tells the user that a snap message could not be uploaded. */
    public static void handleUploadFailure(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.snap_message_upload_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Moves the message to the failed box (type 5). */
    public static void markMessageFailed(Context context, Uri msg) {
        if (msg == null) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("type", 5);
        context.getContentResolver().update(msg, values, null, null);
    }

    /** length random letters and digits, e.g. to tell apart names that would clash. */
    public static String randomSuffix(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        java.util.Random random = new java.util.Random();
        StringBuilder suffix = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            suffix.append(chars.charAt(random.nextInt(chars.length())));
        }
        return suffix.toString();
    }
}
