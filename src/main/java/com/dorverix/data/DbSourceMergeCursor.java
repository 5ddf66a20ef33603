/*
 * Presents several child cursors as one continuous cursor and tags each row with an integer source
 * id from a parallel array. onMove maps a global position to one child and a local offset, and the
 * column getters then read from that active child. A pseudo column index of 65535, returned for
 * the name "dbSrc", makes getInt yield the active child's source id instead of a real column.
 * Deactivate, close and observer registration are forwarded to every non-null child, while requery
 * stops at the first child that fails. Null entries are skipped everywhere and count as zero rows.
 */
package com.dorverix.data;

import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.text.TextUtils;

public final class DbSourceMergeCursor extends AbstractCursor {
    /**
     * A single shared observer, registered on every non-null child by the constructor, so a change
     * in any child invalidates this cursor's position.
     */
    private final DataSetObserver observer;
    private Cursor activeCursor;
    /**
     * May contain nulls and is read by index in parallel with sourceIds.
     */
    private Cursor[] cursors;
    /**
     * Index into cursors of the child holding the current row, or -1 when the last onMove found no
     * child covering the position.
     */
    private int activeIndex;
    /**
     * Parallel to cursors: sourceIds[i] is the id reported for rows coming from cursors[i].
     */
    private int[] sourceIds;

    /**
     * Inner class so it can write the host's inherited mPos directly; the next move then
     * recomputes the child and offset from scratch.
     */
    private class CursorChangeObserver extends DataSetObserver {
        private DbSourceMergeCursor hostCursor;

        public CursorChangeObserver(DbSourceMergeCursor hostCursor) {
            this.hostCursor = hostCursor;
        }

        @Override
        public void onChanged() {
            // the underlying data changed, so the current position is no longer valid
            this.hostCursor.mPos = -1;
        }
    }

    /**
     * The array needs at least one element, because cursors[0] is read, but that element may be
     * null. A null first child leaves activeCursor null until a successful onMove.
     */
    public DbSourceMergeCursor(Cursor[] cursors, int[] sourceDbIds) {
        this.observer = new CursorChangeObserver(this);
        this.sourceIds = sourceDbIds;
        this.activeIndex = 0;
        this.cursors = cursors;
        this.activeCursor = cursors[0];
        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] != null) {
                this.cursors[i].registerDataSetObserver(this.observer);
            }
        }
    }

    /**
     * Sums the non-null children, e.g. counts 3, null and 5 give 8.
     */
    public int getCount() {
        int count = 0;
        for (Cursor c : this.cursors) {
            if (c != null) {
                count += c.getCount();
            }
        }
        return count;
    }

    /**
     * Walks the children and accumulates their counts in range until newPosition falls inside one.
     * For example, with counts 3, null and 5 and newPosition 4: the first child fails (4 < 3 is
     * false) and range becomes 3, the null is skipped, and 4 < 5 + 3 succeeds. That gives
     * activeIndex 2 and local position 4 - 3 = 1.
     */
    public boolean onMove(int oldPosition, int newPosition) {
        this.activeIndex = -1;
        int range = 0;
        for (int i = 0; i < this.cursors.length; i++) {
            if (this.cursors[i] != null) {
                if (newPosition < this.cursors[i].getCount() + range) {
                    this.activeCursor = this.cursors[i];
                    this.activeIndex = i;
                    break;
                }
                range += this.cursors[i].getCount();
            }
        }
        // Returns false when no child covers the position or the chosen child is closed.
        // activeCursor may still point at an earlier child here, which is why activeIndex is
        // checked as well.
        if (this.activeIndex == -1 || this.activeCursor == null || this.activeCursor.isClosed()) {
            return false;
        }
        return this.activeCursor.moveToPosition(newPosition - range);
    }

    /**
     * Both "dbSrc" and an empty name map to the pseudo index 65535, which only getInt recognises.
     * Other names are resolved by the superclass against getColumnNames, that is, against the
     * active child's columns.
     */
    public int getColumnIndex(String columnName) {
        if (columnName.contentEquals("dbSrc") || TextUtils.isEmpty(columnName)) {
            return 65535;
        }
        return super.getColumnIndex(columnName);
    }

    /**
     * Unlike getColumnIndex, an empty name goes to the superclass here, so it throws if no such
     * column exists instead of returning the pseudo index.
     */
    public int getColumnIndexOrThrow(String columnName) {
        if (columnName.contentEquals("dbSrc")) {
            return 65535;
        }
        return super.getColumnIndexOrThrow(columnName);
    }

    /**
     * This and the other plain getters read the active child at its own local position, so they
     * are only meaningful after a successful onMove.
     */
    public String getString(int column) {
        return this.activeCursor.getString(column);
    }

    public short getShort(int column) {
        return this.activeCursor.getShort(column);
    }

    /**
     * For 65535 it returns sourceIds[activeIndex], or -1 when no child is active. Any exception
     * from a real column read also becomes -1, so callers cannot tell a stored -1 from a failed
     * read.
     */
    public int getInt(int column) {
        if (column == 65535) {
            return this.activeIndex != -1 ? this.sourceIds[this.activeIndex] : -1;
        } else {
            try {
                return this.activeCursor.getInt(column);
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Only CursorIndexOutOfBoundsException is turned into -1; other exceptions propagate, and
     * 65535 gets no special handling here.
     */
    public long getLong(int column) {
        try {
            return this.activeCursor.getLong(column);
        } catch (CursorIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    public float getFloat(int column) {
        return this.activeCursor.getFloat(column);
    }

    public double getDouble(int column) {
        return this.activeCursor.getDouble(column);
    }

    public boolean isNull(int column) {
        return this.activeCursor.isNull(column);
    }

    public byte[] getBlob(int column) {
        return this.activeCursor.getBlob(column);
    }

    /**
     * Column indexes resolved through these names come from the current child, so they carry
     * across children only when all children share the same column layout.
     */
    public String[] getColumnNames() {
        return this.activeCursor != null ? this.activeCursor.getColumnNames() : new String[0];
    }

    /**
     * Children are deactivated before the superclass runs its own deactivation.
     */
    public void deactivate() {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.deactivate();
            }
        }
        super.deactivate();
    }

    /**
     * After this every child reports closed, so onMove returns false for any position.
     */
    public void close() {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.close();
            }
        }
        super.close();
    }

    /**
     * Registers only on the children, not on this cursor's own observable, so notifications reach
     * the observer straight from whichever child changed.
     */
    public void registerContentObserver(ContentObserver observer) {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.registerContentObserver(observer);
            }
        }
    }

    public void unregisterContentObserver(ContentObserver observer) {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.unregisterContentObserver(observer);
            }
        }
    }

    /**
     * Forwarded to the children rather than kept by this cursor, so the observer hears each
     * child's data set events directly.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.registerDataSetObserver(observer);
            }
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null) {
                c.unregisterDataSetObserver(observer);
            }
        }
    }

    /**
     * Returns false as soon as one child fails; children before it stay requeried and later ones
     * are not touched. Children that signal a change also reset mPos through the internal
     * observer.
     */
    public boolean requery() {
        Cursor[] array = this.cursors;
        int length = array.length;
        for (int i = 0; i < length; i++) {
            Cursor c = array[i];
            if (c != null && !c.requery()) {
                return false;
            }
        }
        return true;
    }

}
