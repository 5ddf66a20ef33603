/*
 * Routes content-provider calls for SMS and MMS URIs to one of two stores: SIM 1 goes to a private
 * copy under the kk- authorities with a /private path prefix, and any other SIM value goes to the
 * stock authority. The query, update, delete, insert and stream methods send other URIs straight
 * to the ContentResolver, except queryAcrossSims, which returns null for them. SMS/MMS query
 * results are wrapped in DbSourceMergeCursor together with the SIM each cursor came from. Most
 * methods catch failures and return -1 or null, while insert2 and the SMS/MMS branch of
 * openInputStream2 let exceptions through.
 */
package com.dorverix.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dorverix.MmsApp;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.util.SmsMmsDbUtils;
import com.b.a.b_2;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SmsMmsDbManager {

    /**
     * Matches by authority: any authority containing sms, which covers sms, mms-sms, kk-sms and
     * kk-mms-sms, plus exactly mms or kk-mms.
     */
    public static boolean isSmsMmsUri(Uri uri) {
        String s = uri.getAuthority();
        return (s.contains("sms")) || s.equals("mms") || s.equals("mms-sms") || (s.contains("kk-sms")) || s.equals("kk-mms") || s.equals("kk-mms-sms");
    }


    public static Uri toPrivateUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.toString().contains("private")) {
            return uri;
        }
        String s;
        s = uri.getAuthority();
        String t = uri.toString();
        if (s.equals("sms")) {
            t = t.replaceFirst("sms", "kk-sms/private");
        } else if (s.equals("mms")) {
            t = t.replaceFirst("mms", "kk-mms/private");
        } else if (s.equals("mms-sms")) {
            t = t.replaceFirst("mms-sms", "kk-mms-sms/private");
        }
        uri = Uri.parse(t);
        return uri;
    }


    /**
     * Only SIM 1 is remapped; 0 or any other value keeps the URI as given.
     */
    public static Uri resolveUri(Uri uri, int sim) {
        if (sim == 1) {
            uri = toPrivateUri(uri); // SIM 1 is served by the private store
        }

        return uri;
    }


    /**
     * Returns 1 when the text contains /private/, as URIs remapped by toPrivateUri do, else 0.
     */
    public static int getPrivateFlag(Uri uri) {
        return uri.toString().contains("/private/") ? 1 : 0;
    }


    public static Uri toPublicUri(Uri uri) {
        String s;
        s = uri.getAuthority();
        String t = uri.toString();
        if (s.equals("kk-sms")) {
            t = t.replaceFirst("kk-sms/private", "sms");
        } else if (s.equals("kk-mms")) {
            t = t.replaceFirst("kk-mms/private", "mms");
        } else if (s.equals("kk-mms-sms")) {
            t = t.replaceFirst("kk-mms-sms/private", "mms-sms");
        }
        uri = Uri.parse(t);
        return uri;
    }


    /**
     * The SMS/MMS result is wrapped with the SIM value as its source tag. If anything throws, the
     * partial cursor is closed and the query is tried once more with
     * SmsMmsDbUtils.getConversationColumns(false) as the projection; a second failure returns
     * null. A null context is replaced by MmsApp.getInstance().
     */
    public static Cursor query2(
            Context context,
            Uri uri,
            String[] columns,
            String where,
            String[] selectionArg,
            String sortOrder,
            int sim) {
        if (context == null) {
            context = MmsApp.getInstance();
        }
        Cursor cursor = null;
        try {
            if (!isSmsMmsUri(uri)) {
                cursor = context.getContentResolver().query(
                        uri, columns, where, selectionArg, sortOrder);
            } else {
                cursor = context.getContentResolver().query(
                        resolveUri(uri, sim), columns, where, selectionArg, sortOrder);
                // A null result from the resolver is returned as null, not wrapped.
                if (cursor != null) {
                    cursor = new DbSourceMergeCursor(
                            new Cursor[]{cursor}, new int[]{sim});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            try {
                if (!isSmsMmsUri(uri)) {
                    cursor = context.getContentResolver().query(
                            uri,
                            SmsMmsDbUtils.getConversationColumns(false),
                            where,
                            selectionArg,
                            sortOrder);
                } else {
                    cursor = context.getContentResolver().query(
                            resolveUri(uri, sim),
                            SmsMmsDbUtils.getConversationColumns(false),
                            where,
                            selectionArg,
                            sortOrder);
                    if (cursor != null) {
                        cursor = new DbSourceMergeCursor(
                                new Cursor[]{cursor}, new int[]{sim});
                    }
                }
            } catch (Exception e0) {
                e0.printStackTrace();
                cursor = null;
            }
        }


        return cursor;
    }


    /**
     * Queries the same URI in store 0 and store 1 and wraps the non-null results, tagged 0 and 1,
     * in one DbSourceMergeCursor. Null is returned for non-SMS/MMS URIs, when both queries return
     * null, and on any exception, after closing what was opened.
     */
    public static Cursor queryAcrossSims(
            Context context,
            Uri uri,
            String[] columns,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            int sim1,
            int sim2) {
        Cursor cursor0 = null;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        try {
            if (!isSmsMmsUri(uri)) {
                return null;
            } else {
                // Separate copies let the store-1 projection be rewritten without touching the
                // caller's array or the store-0 projection.
                String[] columns0 = columns == null ? null : columns.clone();
                String[] columns1 = columns == null ? null : columns.clone();
                if (null != SimDetectorFactory
                        .getDetector(context.getApplicationContext())) {
                    String simIdColumn = SimDetectorFactory
                            .getDetector(context.getApplicationContext())
                            .getSimIdColumn();
                    if (simIdColumn != null && columns1 != null) {
                        int size = columns1.length;

                        for (int i = 0; i < size; i++) {
                            // In the store-1 projection, a column equal to the detector's SIM id
                            // column becomes sim_id AS that name, so the private store's sim_id
                            // comes back under the name the store-0 projection uses.
                            if (columns1[i].equals(simIdColumn)) {
                                columns1[i] = "sim_id AS " + simIdColumn;
                            }
                        }
                    }
                }
                cursor1 = context.getContentResolver().query(
                        resolveUri(uri, 0), columns0, selection, selectionArgs, sortOrder);
                cursor2 = context.getContentResolver().query(
                        resolveUri(uri, 1), columns1, selection, selectionArgs, sortOrder);
                if (cursor1 != null && cursor2 != null) {
                    cursor0 = new DbSourceMergeCursor(
                            new Cursor[]{cursor1, cursor2},
                            new int[]{0, 1});
                    return cursor0;
                } else if (cursor1 != null && cursor2 == null) {
                    cursor0 = new DbSourceMergeCursor(
                            new Cursor[]{cursor1}, new int[]{0});
                    return cursor0;
                } else if (cursor1 == null && cursor2 != null) {
                    cursor0 = new DbSourceMergeCursor(
                            new Cursor[]{cursor2}, new int[]{1});
                    return cursor0;
                }
            }
        } catch (Exception e) {
            // If the wrapper was built it is the one closed; otherwise each raw cursor that was
            // opened is closed.
            if (cursor0 != null) {
                cursor0.close();
                cursor0 = null;
            } else {
                if (cursor1 != null) {
                    cursor1.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
            Log.e("SmsMmsDbManager",
                    "Catch a SQLiteException when query: ", e);
        }
        return null;
    }


    /**
     * Returns the provider's row count, or -1 if the update throws.
     */
    public static int update2(
            Context context,
            Uri uri,
            ContentValues values,
            String where,
            String[] selectionArgs,
            int sim) {
        int n = -1;
        try {
            MmsApp.setActive(true);
            if (!isSmsMmsUri(uri)) {
                n = context.getContentResolver().update(uri,
                        values, where, selectionArgs);
            } else {
                n = context.getContentResolver().update(resolveUri(uri, sim),
                        values, where, selectionArgs);
            }
        } catch (Exception e) {
            Log.e("SmsMmsDbManager",
                    "Catch a SQLiteException when update: ", e);
        }
        return n;
    }


    /**
     * Unlike update2, the where clause and selectionArgs are not passed on: the update goes out
     * with a null selection, so it covers every row the URI addresses. Returns -1 on failure.
     */
    public static int updateUnfiltered(
            Context context,
            Uri uri,
            ContentValues values,
            String where,
            String[] selectionArgs,
            int sim,
            boolean unfiltered) {
        int n = -1;
        try {
            MmsApp.setActive(true);
            if (!isSmsMmsUri(uri)) {
                n = context.getContentResolver().update(uri, values, null, null);
            } else {
                n = context.getContentResolver()
                        .update(resolveUri(uri, sim), values, null, null);
            }
        } catch (Exception e) {
            Log.e("SmsMmsDbManager",
                    "Catch a SQLiteException when update: ", e);
            StringBuilder tag = new StringBuilder();
            tag.append("smsmmsdb").append(sim).append(" update");
            StringBuilder desc = new StringBuilder();
            String s = "";
            if (uri != null) {
                desc.append(s).append(" Uri:").append(uri.toString());
                s = desc.toString();
            }
            String whereClause = null;
            if (whereClause != null) {
                StringBuilder w = new StringBuilder();
                if (whereClause.length() > 50) {
                    w.append(s).append(" where:").append(whereClause.substring(0, 50));
                } else {
                    w.append(s).append(" where:").append(whereClause);
                }
            }
        }
        return n;
    }


    /**
     * Returns the deleted row count, or -1 if the delete throws.
     */
    public static int delete2(
            Context context,
            Uri uri,
            String where,
            String[] selectionArgs,
            int sim) {
        int n = -1;
        try {
            MmsApp.setActive(true);
            if (!isSmsMmsUri(uri)) {
                n = context.getContentResolver()
                        .delete(uri, where, selectionArgs);
            } else {
                n = context.getContentResolver()
                        .delete(resolveUri(uri, sim), where, selectionArgs);
            }
        } catch (Exception e) {
            Log.e("SmsMmsDbManager",
                    "Catch a SQLiteException when delete: ", e);
        }
        return n;
    }


    /**
     * Failures reach the caller rather than being caught here.
     */
    public static Uri insert2(
            Context context,
            Uri uri,
            ContentValues values,
            int sim) {
        MmsApp.setActive(true);
        if (!isSmsMmsUri(uri))
            return context.getContentResolver().insert(uri, values);
        else
            return context.getContentResolver().insert(resolveUri(uri, sim), values);
    }


    /**
     * Inserts values into the store chosen by fallbackSim. If that returns null and
     * SimDetectorFactory.hasFallbackDetector() is true, the insert is repeated with
     * fallbackValues. If the first attempt throws, b_2.a is called twice and the fallbackValues
     * insert runs regardless. A null result means the attempts failed or the retry was skipped.
     */
    public static Uri insertWithFallback(
            Context context,
            Uri uri,
            ContentValues values,
            ContentValues fallbackValues,
            int fallbackSim) {
        try {
            MmsApp.setActive(true);
            if (!isSmsMmsUri(uri)) {
                return context.getContentResolver().insert(uri, values);
            } else {
                Uri fallbackUri = context.getContentResolver()
                        .insert(resolveUri(uri, fallbackSim), values);
                // Only a null result leads here; a non-null URI is returned at once.
                if(null == fallbackUri) {
                    if(SimDetectorFactory.hasFallbackDetector()) {
                        // retry with the fallback values
                        fallbackUri = insertRetry(context, uri, fallbackValues, fallbackSim);

                    }
                }
                return fallbackUri;
            }
        } catch (Exception e) {
            b_2.a(context, "recv_sms_insert_db_err");
            b_2.a(context, "recv_sms_insert_db_err", e.toString());
        } // try again with the fallback values
        return insertRetry(context, uri, fallbackValues, fallbackSim);
    }

    // On failure null is returned, as for an insert that the store refuses
    private static Uri insertRetry(
            Context context,
            Uri uri,
            ContentValues values,
            int sim) {
        try {
            MmsApp.setActive(true);
            if (!isSmsMmsUri(uri)) {
                return context.getContentResolver().insert(uri, values);
            } else {
                return context.getContentResolver()
                        .insert(resolveUri(uri, sim), values);
            }
        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * For non-SMS/MMS URIs any exception, FileNotFoundException included, is swallowed and null is
     * returned; for SMS/MMS URIs the resolver's exceptions reach the caller.
     */
    public static InputStream openInputStream2(
            Context context,
            Uri uri,
            int sim)
            throws FileNotFoundException {
        if (context == null) {
            context = MmsApp.getInstance();
        }
        InputStream inputStream = null;
        if (!isSmsMmsUri(uri))
            try {
                return context.getContentResolver().openInputStream(uri);
            } catch (Exception ignored) {
            }
        else
            inputStream =context.getContentResolver().openInputStream(resolveUri(uri, sim));
        return inputStream;
    }
}
