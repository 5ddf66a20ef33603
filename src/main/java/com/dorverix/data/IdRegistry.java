/*
 * Process-wide set of non-zero ids, created on the first add; contains answers false before any
 * add, and clear empties the set but keeps it.
 */
package com.dorverix.data;

import java.util.HashSet;

public final class IdRegistry {

    private static HashSet ids;

    public static void add(long id) {
        // Zero is never stored, so contains(0) is always false.
        if (id != 0L) {
            if (ids == null) {
                ids = new HashSet();
            }
            ids.add(id);
        }
    }

    public static void clear() {
        if (ids != null) {
            ids.clear();
        }
    }

    public static boolean contains(long l) {
        boolean flag;
        if (ids == null) {
            flag = false;
        } else {
            flag = ids.contains(l);
        }
        return flag;
    }
}
