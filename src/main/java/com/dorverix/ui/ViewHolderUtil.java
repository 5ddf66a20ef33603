package com.dorverix.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * The view's tag must be null or a SparseArray, otherwise the cast throws.
 */
public final class ViewHolderUtil {
   // Caches child views by id in a SparseArray stored as the view's tag
   public static View findCachedView(View view, int id) {
      SparseArray cache = (SparseArray)view.getTag();
      if(cache == null) {
         SparseArray newCache = new SparseArray();
         cache = newCache;
         view.setTag(newCache);
      }

      View child = (View)cache.get(id);
      // A null result is stored too, but a null entry still triggers a fresh lookup on the next
      // call.
      if(child == null) {
         child = view.findViewById(id);
         cache.put(id, child);
      }

      return child;
   }
}
