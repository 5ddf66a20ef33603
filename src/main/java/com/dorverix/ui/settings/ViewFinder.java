package com.dorverix.ui.settings;

import android.util.SparseArray;
import android.view.View;

// Caches child views in the parent's tag to avoid repeated findViewById lookups.
public final class ViewFinder {
    /**
     * The parent's tag must be unused or already hold this SparseArray. Any other tag fails the
     * cast. A null lookup result is cached but looked up again on every call.
     */
    public static View findCachedView(View parent, int id) {
        SparseArray<View> cache = (SparseArray<View>) parent.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            parent.setTag(cache);
        }
        View v = cache.get(id);
        if (v == null) {
            v = parent.findViewById(id);
            cache.put(id, v);
        }
        return v;
    }
}
