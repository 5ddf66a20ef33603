/*
 * Provides static helpers that inspect content provider tables through ContentQueryRunner and
 * SafeCursor. Each helper opens its own cursor and closes it before returning, and reports its
 * outcome as a small code or a boolean instead of throwing.
 */
package com.dorverix.sim.util;

import android.content.Context;
import android.net.Uri;

public final class CursorQueries {

    /**
     * Formats a parameter list for messages; for example, String.class and int.class give "
     * (java.lang.String int )".
     */
    public static String describeParamTypes(Class[] clsArr) {
        StringBuilder sb = new StringBuilder();
        sb.append(" (");
        for (Class cls : clsArr) {
            sb.append(cls.getName() + " ");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Scans column str across every row of the whole table. A row equal to str2 sets 0, a row
     * equal to str3 sets 1, and a later row overrides an earlier one: rows "a","b" with str2 "a"
     * and str3 "b" give 1. No match, an empty table, no cursor or a read error gives -1.
     */
    public static int matchColumnValue(Context context, Uri uri, String str, String str2, String str3) {
        int i;
        SafeCursor safeCursor = new ContentQueryRunner(context).queryCursor(uri, null, null, null, null);
        if (safeCursor == null || safeCursor.getCount() <= 0) {
            if (safeCursor != null) {
                safeCursor.close();
            }
            i = -1;
        } else {
            safeCursor.moveToFirst();
            int columnIndex = safeCursor.getColumnIndex(str);
            i = -1;
            do {
                try {
                    String string = safeCursor.getString(columnIndex);
                    if (str2.equals(string)) {
                        i = 0;
                    }
                    if (str3.equals(string)) {
                        i = 1;
                    }
                } catch (Exception e) {
                    safeCursor.close();
                    return -1;
                }
            } while (safeCursor.moveToNext());
            safeCursor.close();
        }
        return i;
    }

    public static boolean hasMatchingRow(Context context, Uri uri, String str, String str2, String str3) {
        boolean z = true;
        // Builds the selection "col = ? or col = ? " with str2 and str3 as arguments. The result
        // is true only if a cursor came back with at least one row.
        String str4 = str + " = ? or " + str + " = ? ";
        String[] strArr = new String[]{str2, str3};
        SafeCursor queryCursor = new ContentQueryRunner(context).queryCursor(uri, new String[]{str}, str4, strArr, null);
        if (queryCursor == null) {
            z = false;
        } else if (queryCursor.getCount() > 0) {
            queryCursor.close();
        } else {
            queryCursor.close();
            z = false;
        }
        return z;
    }

    public static int hasColumn(Context context, Uri uri, String str) {
        // Returns 1 if the column exists, 0 if the query gave no cursor, and -1 for a null uri or
        // name, an absent column or any exception. The whole table is queried just to read its
        // column names.
        int i = -1;
        try {
            if (!(uri == null || str == null)) {
                SafeCursor query = new ContentQueryRunner(context).queryCursor(uri, null, null, null, null);
                if (query == null) {
                    i = 0;
                } else {
                    int columnIndex = query.getColumnIndex(str);
                    query.close();
                    if (columnIndex < 0) {
                        i = -1;
                    } else {
                        i = 1;
                    }
                }
            }
        } catch (Exception e) {
        }
        return i;
    }
}
