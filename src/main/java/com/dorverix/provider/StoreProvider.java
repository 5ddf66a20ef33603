package com.dorverix.provider;

import android.content.ContentProvider;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the private box's three providers share: the store's database and the path under
 * /private/, so that content://kk-sms/private/inbox is served as content://sms/inbox is.
 */
abstract class StoreProvider extends ContentProvider {
    SmsDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = SmsDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows a uri names: a selection with its arguments. */
    static class Rows {
        String where;
        String[] args;

        Rows(String where, String... args) {
            this.where = where;
            this.args = args;
        }

        /** The caller's selection and these rows. */
        String where(String selection) {
            return and(selection, where);
        }

        String[] args(String[] selectionArgs) {
            if (selectionArgs == null) {
                return args.length == 0 ? null : args;
            }
            String[] out = Arrays.copyOf(selectionArgs, selectionArgs.length + args.length);
            System.arraycopy(args, 0, out, selectionArgs.length, args.length);
            return out;
        }
    }

    /** "(a) AND (b)", leaving out what is empty. */
    static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    static List<String> path(Uri uri) {
        List<String> path = new ArrayList<String>(uri.getPathSegments());
        if (!path.isEmpty() && "private".equals(path.get(0))) {
            path.remove(0);
        }
        return path;
    }

    /** Tells observers of the uri and of the store's threads. */
    void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse(uri.getAuthority().startsWith("kk-")
                ? "content://kk-mms-sms/private/conversations" : "content://mms-sms/conversations"), null);
    }
}
