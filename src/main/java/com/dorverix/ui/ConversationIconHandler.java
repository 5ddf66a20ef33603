/*
 * Applies a message code to the list item's status icon: what 1 shows the popup icon, and any
 * other value hides it.
 */
package com.dorverix.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorverix.R;

final class ConversationIconHandler extends Handler {
   final ConversationListItem item;

   ConversationIconHandler(ConversationListItem conversationListItem) {
      // The no-argument Handler constructor binds to the Looper of the thread that creates this
      // object, so messages are handled there.
      super();
      this.item = conversationListItem;
   }

   @Override
   public final void handleMessage(Message message) {
      if(message.what == 1) {
         Drawable drawable = this.item.getResources().getDrawable(R.drawable.ic_individual_popup);
         if(this.item.themeHelper.isThemeTinted()) {
            // For tinted themes, SRC_IN recolors the icon's pixels with smsCountColor while
            // keeping its alpha shape.
            drawable.setColorFilter(ConversationListItem.smsCountColor, PorterDuff.Mode.SRC_IN);
         }

         this.item.statusIcon.setImageDrawable(drawable);
         this.item.statusIcon.setVisibility(View.VISIBLE);
      } else {
         this.item.statusIcon.setVisibility(View.GONE);
      }
   }
}
