/*
 * Memoizes findViewById for each parent view by keeping a SparseArray of the children it has found
 * in the parent's tag; the tag must hold nothing else.
 */
package com.dorverix.favourite;

import android.util.SparseArray;
import android.view.View;

public final class ViewCache {
    public static View findCachedView(View parent, int id) {

        SparseArray viewTags = (SparseArray) parent.getTag();
        if (viewTags == null) {
            viewTags = new SparseArray();
            parent.setTag(viewTags);
        }

        View view = (View) viewTags.get(id);
        if (view == null) {
            view = parent.findViewById(id);
            // An id that is not found stores null, so the next call looks it up again.
            viewTags.put(id, view);
        }
        return view;
    }
}
