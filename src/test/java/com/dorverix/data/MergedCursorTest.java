/*
 * Checks that MergedCursor interleaves two cursors by their normalized_date column. Rows come
 * newest first unless the ascending flag is set. A positive limit caps the merged count, and an
 * empty side is simply skipped.
 */
package com.dorverix.data;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergedCursorTest {

    /**
     * Each row's body is the source letter followed by its date, for example "P9", so the read
     * order shows which cursor supplied each row.
     */
    private static MatrixCursor rows(String source, long... dates) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"body", "normalized_date"});
        for (long date : dates) {
            cursor.addRow(new Object[] {source + date, date});
        }
        return cursor;
    }

    private static String read(MergedCursor merged) {
        StringBuilder out = new StringBuilder();
        while (merged.moveToNext()) {
            out.append(merged.getString(0)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void interleavesBothSourcesByDateNewestFirstAndHonoursTheLimit() {
        MergedCursor merged = new MergedCursor(rows("P", 9, 5, 1), rows("S", 7, 5), false, 0, null, null);
        // Dates 9 5 1 and 7 5 merge to 9 7 5 5 1. On the tie at 5, the first cursor's row comes
        // first.
        assertEquals("P9 S7 P5 S5 P1", read(merged));

        MergedCursor limited = new MergedCursor(rows("P", 9, 5, 1), rows("S", 7, 5), false, 2, null, null);
        // A limit of 2 caps the merged count; the other calls pass 0 and leave it uncapped.
        assertEquals(2, limited.getCount());
    }

    @Test
    public void oldestFirstWhenAscendingAndOneSideEmpty() {
        assertEquals("S2 P3 S4", read(new MergedCursor(rows("P", 3), rows("S", 2, 4), true, 0, null, null)));
        assertEquals("S2 S4", read(new MergedCursor(rows("P"), rows("S", 2, 4), true, 0, null, null)));
    }
}
