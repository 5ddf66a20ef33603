/*
 * Speeds up repeated child lookups by remembering each child found under a parent view.
 */
package com.dorverix.store;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolderUtil {
    // Caches child views in a SparseArray kept as the parent's tag
    public static View findViewCached(final View view, final int id) {
        SparseArray sparseArray;
        // The parent's tag must be null or a SparseArray, otherwise the cast throws. A child that
        // findViewById cannot find is stored as null and so read back as a miss, which makes it
        // searched for again on the next call.
        if ((sparseArray = (SparseArray)view.getTag()) == null) {
            sparseArray = new SparseArray();
            view.setTag((Object)sparseArray);
        }
        View child;
        if ((child = (View)sparseArray.get(id)) == null) {
            child = view.findViewById(id);
            sparseArray.put(id, (Object)child);
        }
        return child;
    }
}
