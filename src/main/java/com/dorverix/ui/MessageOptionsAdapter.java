/*
 * An icon and text list with two fixed options: reply at position 0 and forward at position 1.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.R;
import java.util.ArrayList;
import java.util.List;

public final class MessageOptionsAdapter extends IconTextListAdapter {
   public MessageOptionsAdapter(Context context) {
      super(context, createItems(context));
   }

   /**
    * Static because the list must be built before the superclass constructor runs, when no
    * instance member can be used.
    */
   private static List createItems(Context context) {
      ArrayList items = new ArrayList(2);
      addItem(items, context.getString(R.string.message_option_reply), R.drawable.ic_option_reply);
      addItem(items, context.getString(R.string.message_option_forward), R.drawable.ic_option_forward);
      return items;
   }

   private static void addItem(List items, String label, int iconResId) {
      items.add(new IconTextItem(label, iconResId));
   }
}
