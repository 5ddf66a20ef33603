/*
 * Wraps a Cursor so that closing, counting, column lookup and positioning never throw. Each of
 * these calls returns a neutral value instead: nothing for close, 0 for getCount, -1 for
 * getColumnIndex, and false for the move methods. Reads such as getString and getInt are not
 * overridden and can still throw, which is why callers in this package wrap them.
 */
package com.dorverix.sim.util;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class SafeCursor extends CursorWrapper {
    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public final void close() {
        try {
            super.close();
        } catch (Throwable th) {
        }
    }

    @Override
    public final int getColumnIndex(String str) {
        int i = -1;
        try {
            i = super.getColumnIndex(str);
        } catch (Exception e) {
        }
        return i;
    }

    @Override
    public final int getCount() {
        int i = 0;
        try {
            i = super.getCount();
        } catch (Throwable th) {
        }
        return i;
    }

    @Override
    public final boolean moveToFirst() {
        boolean z = false;
        try {
            z = super.moveToFirst();
        } catch (Exception e) {
        }
        return z;
    }

    @Override
    public final boolean moveToNext() {
        boolean z = false;
        try {
            z = super.moveToNext();
        } catch (Exception e) {
        }
        return z;
    }

    @Override
    public final boolean moveToPosition(int i) {
        boolean z = false;
        try {
            z = super.moveToPosition(i);
        } catch (Exception e) {
        }
        return z;
    }
}
