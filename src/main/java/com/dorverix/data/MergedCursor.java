/*
 * Presents two cursors as one, interleaved by their normalized_date column, without copying row
 * data. merge walks both sources once and records, for each merged position, which source holds
 * the row and where. Each getter fetches the entry for the current position, moves that source
 * there and reads from it. getCount caps the rows by a limit, requery re-runs both sources and
 * rebuilds the entries, and close unregisters the observer and closes both sources.
 */
package com.dorverix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class MergedCursor extends AbstractCursor implements Cursor {

    private ContentObserver observer;
    /**
     * Effective cap used by getCount; when the requested limit is 0 or less it becomes the merged
     * count.
     */
    private int limit;
    /**
     * The limit as passed in, kept so requery can work out the cap from the new row count instead
     * of reusing the old one.
     */
    private int requestedLimit;
    private int count;
    private Context context;
    private Cursor primaryCursor;
    private Cursor secondaryCursor;
    Uri uri;
    private ArrayList entries;
    private boolean ascending;

    public MergedCursor(Cursor primary, Cursor secondary, boolean ascending, int limit, Context context, Uri uri) {
        this.context = context;
        primaryCursor = primary;
        secondaryCursor = secondary;
        this.uri = uri;
        entries = new ArrayList();
        this.ascending = ascending;
        requestedLimit = limit;
        merge(primary, secondary, ascending, limit);
    }

    private void merge(Cursor primary, Cursor secondary, boolean ascending, int limit) {
        entries.clear();
        boolean primaryHasRow;
        if (primary != null && primary.moveToFirst()) {
            primaryHasRow = true;
        } else {
            primaryHasRow = false;
        }
        boolean secondaryHasRow;
        if (secondary != null && secondary.moveToFirst()) {
            secondaryHasRow = true;
        } else {
            secondaryHasRow = false;
        }
        if (primaryHasRow || secondaryHasRow) {
            long primaryDate = 0L;
            long secondaryDate = 0L;
            int primaryDateColumn;
            int secondaryDateColumn;
            // Both cursors must be non-null and expose normalized_date; otherwise the lookup
            // throws, the exception is dropped, and merge returns with no entries while count and
            // limit keep their earlier values.
            try {
                primaryDateColumn = primary.getColumnIndexOrThrow("normalized_date");
                secondaryDateColumn = secondary.getColumnIndexOrThrow("normalized_date");
            } catch (Exception exception) {
                exception.getMessage();
                return;
            }
            // Example with ascending false: primary dates 9,5 and secondary 7 give P9, S7, P5. When
            // one side runs out, the rest of the other is appended in its own order.
            for (; primaryHasRow || secondaryHasRow; ) {
                // This branch runs unless only the primary still has rows; that case, in the else
                // branch, appends the rest of the primary and ends the loop.
                if (!primaryHasRow || secondaryHasRow) {
                    // With both sides live, primary rows are taken while they sort before the
                    // current secondary date.
                    if (primaryHasRow && secondaryHasRow) {
                        primaryDate = primary.getLong(primaryDateColumn);
                        secondaryDate = secondary.getLong(secondaryDateColumn);
                        while (isInOrder(primaryDate, secondaryDate, ascending)) {
                            entries.add(new MergeEntry(this, 1, primary.getPosition()));
                            primaryHasRow = primary.moveToNext();
                            if (!primaryHasRow) {
                                break;
                            }
                            primaryDate = primary.getLong(primaryDateColumn);
                        }
                    }
                    // The primary can still have a row here only if the secondary does too, so
                    // secondary rows are taken until the primary's date comes first again.
                    if (primaryHasRow) {
                        while (!isInOrder(primaryDate, secondaryDate, ascending)) {
                            entries.add(new MergeEntry(this, 2, secondary.getPosition()));
                            secondaryHasRow = secondary.moveToNext();
                            if (!secondaryHasRow) {
                                break;
                            }
                            secondaryDate = secondary.getLong(secondaryDateColumn);
                        }
                    } else {
                        while (secondaryHasRow) {
                            entries.add(new MergeEntry(this, 2, secondary.getPosition()));
                            secondaryHasRow = secondary.moveToNext();
                        }
                    }
                } else {
                    while (primaryHasRow) {
                        entries.add(new MergeEntry(this, 1, primary.getPosition()));
                        primaryHasRow = primary.moveToNext();
                    }
                    break;
                }
            }

            count = entries.size();
            // Example: 10 merged rows with limit 3 show 3 rows; limit 0 shows all 10.
            if (limit <= 0) {
                limit = count;
            }
            this.limit = limit;
        } else {
            // With no rows on either side the limit stays as it was; getCount still returns 0,
            // since 0 is never greater than it.
            count = 0;
        }
    }

    /**
     * True means the primary row goes next. With ascending true the smaller date leads; with false
     * the larger leads. Equal dates always favour primary.
     */
    private static boolean isInOrder(long primaryDate, long secondaryDate, boolean ascending) {
        boolean primaryFirst = true;
        if (ascending) {
            if (primaryDate > secondaryDate) {
                primaryFirst = false;
            }
        } else if (primaryDate < secondaryDate) {
            primaryFirst = false;
        }
        return primaryFirst;
    }

    /**
     * Returns null for positions outside 0 to getCount() minus 1, so rows beyond the limit are
     * never reached.
     */
    private MergeEntry getEntry(int position) {
        MergeEntry entry;
        if (position < 0 || position >= getCount()) {
            entry = null;
        } else {
            entry = (MergeEntry) entries.get(position);
        }
        return entry;
    }

    /**
     * Moves the source cursor as a side effect, so every getter call repositions that source and
     * its own position can't be relied on elsewhere.
     */
    private Cursor getCursorFor(MergeEntry entry) {
        Cursor cursor;
        if (entry.source == 1) {
            cursor = primaryCursor;
            cursor.moveToPosition(entry.position);
        } else {
            cursor = secondaryCursor;
            cursor.moveToPosition(entry.position);
        }
        return cursor;
    }

    /**
     * Passes requestedLimit rather than limit, so a request of 0 again means all rows of the new
     * result; returns true whatever the sources report.
     */
    public final boolean requery() {
        if (primaryCursor != null) {
            primaryCursor.requery();
        }
        if (secondaryCursor != null) {
            secondaryCursor.requery();
        }
        entries.clear();
        merge(primaryCursor, secondaryCursor, ascending, requestedLimit);
        return true;
    }

    /**
     * Names come from the primary when present. Column indexes given to the getters are applied to
     * whichever source holds the row, so both sources need the same column layout.
     */
    public final String[] getColumnNames() {
        String[] names;
        if (primaryCursor != null) {
            names = primaryCursor.getColumnNames();
        } else {
            names = secondaryCursor.getColumnNames();
        }
        return names;
    }

    public final int getCount() {
        return count > limit ? limit : count;
    }

    public final double getDouble(int i) {
        // mPos is the merged position kept by AbstractCursor; the entry maps it to a source and
        // row before the read.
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
     * Registers with the context's resolver on the stored URI, descendants included; with a null
     * URI nothing is registered and no observer is remembered.
     */
    public final void registerContentObserver(ContentObserver contentobserver) {
        ContentResolver contentresolver = context.getContentResolver();
        if (uri == null) {
            observer = null;
        } else {
            contentresolver.registerContentObserver(uri, true, contentobserver);
            observer = contentobserver;
        }
    }

    /**
     * Unregisters the passed observer only if one was recorded, then forgets the recorded one.
     */
    public final void unregisterContentObserver(ContentObserver contentobserver) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(contentobserver);
        }
        observer = null;
    }

    /**
     * The source fields are nulled after closing, so a repeated close skips them.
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
