package com.dorverix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Presents two cursors as one, interleaved by their normalized_date column. Each row maps to a
 * MergeEntry naming the source cursor and its row, and reads are forwarded to that cursor.
 */
public final class MergedCursor extends AbstractCursor implements Cursor {

    private ContentObserver observer;
    private int limit;
    private int requestedLimit;
    private int count;
    private Context context;
    private Cursor primaryCursor;
    private Cursor secondaryCursor;
    Uri uri;
    private ArrayList positions;
    private boolean descending;

    public MergedCursor(Cursor cursor, Cursor cursor1, boolean flag, int i, Context context1, Uri uri1) {
        context = context1;
        primaryCursor = cursor;
        secondaryCursor = cursor1;
        uri = uri1;
        positions = new ArrayList();
        descending = flag;
        requestedLimit = i;
        merge(cursor, cursor1, flag, i);
    }

    /**
     * Both cursors must expose normalized_date. If either lacks it, or a null cursor meets one
     * with rows, the merge stops with no entries.
     */
    private void merge(Cursor cursor, Cursor cursor1, boolean flag, int i) {
        positions.clear();
        boolean flag1;
        if (cursor != null && cursor.moveToFirst()) {
            flag1 = true;
        } else {
            flag1 = false;
        }
        boolean flag2;
        if (cursor1 != null && cursor1.moveToFirst()) {
            flag2 = true;
        } else {
            flag2 = false;
        }
        if (flag1 || flag2) {
            long l = 0L;
            long l1 = 0L;
            int j;
            int k;
            try {
                j = cursor.getColumnIndexOrThrow("normalized_date");
                k = cursor1.getColumnIndexOrThrow("normalized_date");
            } catch (Exception exception) {
                exception.getMessage();
                return;
            }
            // Example with flag false: primary dates 9,5 and secondary 7 give P9, S7, P5. When one
            // side runs out, the rest of the other is appended in its own order.
            for (; flag1 || flag2; ) {
                // Only primary rows remain here, so they are all appended and the loop ends.
                if (!flag1 || flag2) {
                    if (flag1 && flag2) {
                        l = cursor.getLong(j);
                        l1 = cursor1.getLong(k);
                        while (isInOrder(l, l1, flag)) {
                            MergeEntry mergeentry = new MergeEntry(this, 1, cursor.getPosition());
                            positions.add(mergeentry);
                            flag1 = cursor.moveToNext();
                            if (!flag1) {
                                break;
                            }
                            l = cursor.getLong(j);
                        }
                    }
                    // If primary ran out in the loop above, the else branch drains secondary.
                    if (flag1) {
                        while (!isInOrder(l, l1, flag)) {
                            MergeEntry mergeentry1 = new MergeEntry(this, 2, cursor1.getPosition());
                            positions.add(mergeentry1);
                            flag2 = cursor1.moveToNext();
                            if (!flag2) {
                                break;
                            }
                            l1 = cursor1.getLong(k);
                        }
                    } else {
                        while (flag2) {
                            MergeEntry mergeentry2 = new MergeEntry(this, 2, cursor1.getPosition());
                            positions.add(mergeentry2);
                            flag2 = cursor1.moveToNext();
                        }
                    }
                } else {
                    while (flag1) {
                        MergeEntry mergeentry3 = new MergeEntry(this, 1, cursor.getPosition());
                        positions.add(mergeentry3);
                        flag1 = cursor.moveToNext();
                    }
                    break;
                }
            }

            count = positions.size();
            // A limit of zero or less means no limit. getCount returns the smaller of count and
            // limit, so 30 rows with limit 20 gives 20.
            if (i <= 0) {
                i = count;
            }
            limit = i;
        } else {
            count = 0;
        }
    }

    /**
     * True means the primary row goes next. With flag true the smaller date leads; with false the
     * larger leads. Equal dates always favour primary.
     */
    private static boolean isInOrder(long l, long l1, boolean flag) {
        boolean flag1 = true;
        if (flag) {
            if (l > l1) {
                flag1 = false;
            }
        } else if (l < l1) {
            flag1 = false;
        }
        return flag1;
    }

    /**
     * Positions outside 0 to getCount()-1 give null.
     */
    private MergeEntry getEntry(int i) {
        MergeEntry mergeentry;
        int j = getCount();
        if (i < 0 || i >= j) {
            mergeentry = null;
        } else {
            mergeentry = (MergeEntry) positions.get(i);
        }
        return mergeentry;
    }

    /**
     * Moves the shared backing cursor, so reads here change that cursor's position.
     */
    private Cursor getCursorFor(MergeEntry mergeentry) {
        Cursor cursor;
        if (mergeentry.source == 1) {
            cursor = primaryCursor;
            cursor.moveToPosition(mergeentry.position);
        } else {
            cursor = secondaryCursor;
            cursor.moveToPosition(mergeentry.position);
        }
        return cursor;
    }

    /**
     * Both sources requery first, then the merge is rebuilt with the stored order and limit.
     */
    public final boolean requery() {
        if (primaryCursor != null) {
            primaryCursor.requery();
        }
        if (secondaryCursor != null) {
            secondaryCursor.requery();
        }
        positions.clear();
        merge(primaryCursor, secondaryCursor, descending, requestedLimit);
        return true;
    }

    /**
     * Column names and indexes come from primary when present and are used on both sources, so
     * both need the same column layout.
     */
    public final String[] getColumnNames() {
        String[] astring;
        if (primaryCursor != null) {
            astring = primaryCursor.getColumnNames();
        } else {
            astring = secondaryCursor.getColumnNames();
        }
        return astring;
    }

    public final int getCount() {
        return count > limit ? limit : count;
    }

    public final double getDouble(int i) {
        return getCursorFor(getEntry(mPos)).getDouble(i);
    }

    public final float getFloat(int i) {
        return getCursorFor(getEntry(mPos)).getFloat(i);
    }

    public final int getInt(int i) {
        return getCursorFor(getEntry(mPos)).getInt(i);
    }

    public final long getLong(int i) {
        return getCursorFor(getEntry(mPos)).getLong(i);
    }

    public final short getShort(int i) {
        return getCursorFor(getEntry(mPos)).getShort(i);
    }

    public final String getString(int i) {
        return getCursorFor(getEntry(mPos)).getString(i);
    }

    public final boolean isNull(int i) {
        return getCursorFor(getEntry(mPos)).isNull(i);
    }

    /**
     * Observes the URI and its descendants. With a null uri nothing is registered.
     */
    public final void registerContentObserver(ContentObserver contentobserver) {
        ContentResolver contentresolver = context.getContentResolver();
        Uri uri1 = uri;
        if (uri == null) {
            observer = null;
        } else {
            contentresolver.registerContentObserver(uri1, true, contentobserver);
            observer = contentobserver;
        }
    }

    /**
     * The resolver is called only if an observer was registered here.
     */
    public final void unregisterContentObserver(ContentObserver contentobserver) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(contentobserver);
        }
        observer = null;
    }

    /**
     * Fields are nulled after closing, so a second close does not close the sources again.
     */
    public final void close() {
        unregisterContentObserver(observer);
        if (primaryCursor != null) {
            primaryCursor.close();
            primaryCursor = null;
        }
        if (secondaryCursor != null) {
            secondaryCursor.close();
            secondaryCursor = null;
        }
        super.close();
    }

    public final int getColumnIndex(String s) {
        int i;
        if (primaryCursor != null) {
            i = primaryCursor.getColumnIndex(s);
        } else if (secondaryCursor != null) {
            i = secondaryCursor.getColumnIndex(s);
        } else {
            i = super.getColumnIndex(s);
        }
        return i;
    }

    public final int getColumnIndexOrThrow(String s) {
        int i;
        if (primaryCursor != null) {
            i = primaryCursor.getColumnIndexOrThrow(s);
        } else if (secondaryCursor != null) {
            i = secondaryCursor.getColumnIndexOrThrow(s);
        } else {
            i = super.getColumnIndexOrThrow(s);
        }
        return i;
    }
}
